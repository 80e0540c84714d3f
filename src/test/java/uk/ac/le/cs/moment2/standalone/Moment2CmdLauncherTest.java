package uk.ac.le.cs.moment2.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Test;

public class Moment2CmdLauncherTest {

	private static final String DATA = "src/test/resources/cli/";

	@Test
	public void runsATransformationAndWritesItsOutputModels() throws Exception {
		new File("target/cli").mkdirs();
		Moment2CmdLauncher.main(new String[] { "--os", "linux", "--maude", "/usr/bin/maude", "--kernelPath", "stubs/kernel",
				"--logPath", "target/cli", "--logName", "maude.log", "--transformationName", "copy", "--t", DATA + "copy.gt",
				"--domainNames", "in,out", "--nsPrefixes", "fam,fam", "--mm", DATA + "fam.ecore," + DATA + "fam.ecore",
				"--i", DATA + "in.xmi,none", "--o", "target/cli/in.xmi,target/cli/out.xmi" });

		ResourceSet rs = new ResourceSetImpl();
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		EPackage fam = (EPackage) rs.getResource(URI.createFileURI(DATA + "fam.ecore"), true).getContents().get(0);
		rs.getPackageRegistry().put(fam.getNsURI(), fam);
		assertTrue(EcoreUtil.equals(rs.getResource(URI.createFileURI(DATA + "in.xmi"), true).getContents(),
				rs.getResource(URI.createFileURI("target/cli/in.xmi"), true).getContents()));
		assertEquals(0, rs.getResource(URI.createFileURI("target/cli/out.xmi"), true).getContents().size());
		String log = new String(Files.readAllBytes(Paths.get("target/cli/maude.log")));
		assertTrue(log.contains("getOutputModel( \"target/cli/out.xmi\""));
		assertTrue(log.endsWith("Process killed ==============================\n"));
	}

	@Test
	public void printsTheUsageAndExitsWhenAnOptionIsMissing() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Moment2CmdLauncher.class.getName(), "--os", "linux")
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(1, p.waitFor());
		assertTrue(out.contains("Error: Parameter 'maude' is required."));
		assertTrue(out.contains("Usage: java " + Moment2CmdLauncher.class.getName()));
	}
}
