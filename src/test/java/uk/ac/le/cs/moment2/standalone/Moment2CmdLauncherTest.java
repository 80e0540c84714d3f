/*
 * Tests for Moment2CmdLauncher. One test runs it in-process to perform a copy transformation, then
 * checks the output models and the Maude log. The other tests start it as a separate JVM so its
 * exit status and printed text can be checked. failingRun builds a complete, valid command line,
 * replaces the value of one option, and waits for the launcher to exit with status 1 after the log
 * records that Maude was killed.
 */
package uk.ac.le.cs.moment2.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.Test;

public class Moment2CmdLauncherTest {

	/**
	 * This is a relative path, so the tests assume the working directory is the project root.
	 */
	private static final String DATA = "src/test/resources/cli/";

	@Test
	public void runsATransformationAndWritesItsOutputModels() throws Exception {
		// The log and output models are written into target/cli, so the directory must exist
		// before the launcher runs.
		new File("target/cli").mkdirs();
		// The comma-separated lists pair up by position. Domain in uses prefix fam, fam.ecore,
		// input in.xmi and output target/cli/in.xmi. Domain out uses prefix fam, fam.ecore, input
		// none and output target/cli/out.xmi.
		Moment2CmdLauncher.main(new String[] { "--os", "linux", "--maude", "/usr/bin/maude", "--kernelPath", "stubs/kernel",
				"--logPath", "target/cli", "--logName", "maude.log", "--transformationName", "copy", "--t", DATA + "copy.gt",
				"--domainNames", "in,out", "--nsPrefixes", "fam,fam", "--mm", DATA + "fam.ecore," + DATA + "fam.ecore",
				"--i", DATA + "in.xmi,none", "--o", "target/cli/in.xmi,target/cli/out.xmi" });

		ResourceSet rs = new ResourceSetImpl();
		// The "*" key maps every file extension to the XMI factory, so both .ecore and .xmi files
		// are parsed.
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		EPackage fam = (EPackage) rs.getResource(URI.createFileURI(DATA + "fam.ecore"), true).getContents().get(0);
		// Registering fam under its nsURI lets the model files resolve their types when they are
		// loaded.
		rs.getPackageRegistry().put(fam.getNsURI(), fam);
		// EcoreUtil.equals compares the two content lists structurally, so the copy must leave
		// domain in unchanged.
		assertTrue(EcoreUtil.equals(rs.getResource(URI.createFileURI(DATA + "in.xmi"), true).getContents(),
				rs.getResource(URI.createFileURI("target/cli/in.xmi"), true).getContents()));
		assertEquals(0, rs.getResource(URI.createFileURI("target/cli/out.xmi"), true).getContents().size());
		String log = new String(Files.readAllBytes(Paths.get("target/cli/maude.log")));
		assertTrue(log.contains("getOutputModel( \"target/cli/out.xmi\""));
		// The log must end with the kill marker, which shows the Maude process was stopped after
		// the run.
		assertTrue(log.endsWith("Process killed ==============================\n"));
	}

	@Test
	public void printsTheUsageAndExitsWhenAnOptionIsMissing() throws Exception {
		// The launcher exits the JVM, so it runs as a child process on the same classpath. Merging
		// stderr into stdout captures the error and usage text.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Moment2CmdLauncher.class.getName(), "--os", "linux")
				.redirectErrorStream(true).start();
		// Reading to end of stream before waitFor keeps the child from blocking on a full output
		// pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(1, p.waitFor());
		assertTrue(out.contains("Error: Parameter 'maude' is required."));
		assertTrue(out.contains("Usage: java " + Moment2CmdLauncher.class.getName()));
	}

	/**
	 * Runs the launcher on the first test's files with one option changed, and returns what it
	 * printed once it has exited with status 1 and killed Maude.
	 */
	private static String failingRun(String option, String value) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Moment2CmdLauncher.class.getName(), "--os", "linux", "--maude", "/usr/bin/maude",
				"--kernelPath", "stubs/kernel", "--logPath", "target/cli", "--logName", "failed.log", "--transformationName", "copy",
				"--t", DATA + "copy.gt", "--domainNames", "in,out", "--nsPrefixes", "fam,fam", "--mm", DATA + "fam.ecore," + DATA + "fam.ecore",
				"--i", DATA + "in.xmi,none", "--o", "target/cli/failed.xmi,none"));
		// The option must be one of those in the list. Its value is the next element, so indexOf
		// plus one selects it.
		command.set(command.indexOf(option) + 1, value);
		File out = new File("target/cli/failed.out");
		// Output goes to a file, so nothing needs to be read while waiting for the child.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
		try {
			// The wait is bounded at 60 seconds. destroyForcibly runs in finally, so a hung child
			// is killed even if the assertion fails.
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		} finally {
			p.destroyForcibly();
		}
		// exitValue is only valid after the child has ended, which the successful waitFor
		// guarantees.
		assertEquals(1, p.exitValue());
		assertTrue(new String(Files.readAllBytes(Paths.get("target/cli/failed.log"))).endsWith("Process killed ==============================\n"));
		return new String(Files.readAllBytes(out.toPath()));
	}

	@Test
	public void stopsWithTheErrorWhenTheKernelMetamodelOrTransformationCannotBeLoaded() throws Exception {
		new File("target/cli").mkdirs();
		// target/cli has no moment2-gt.maude, so the kernel cannot load and the run must stop
		// before compiling.
		String out = failingRun("--kernelPath", "target/cli");
		assertTrue(out.contains("target/cli/moment2-gt.maude (No such file or directory)"));
		assertFalse(out.contains("Compiling..."));
		// The error names the prefix fam rather than the missing file, and must not surface as a
		// NullPointerException.
		out = failingRun("--mm", "missing.ecore,missing.ecore");
		assertTrue(out.contains("java.lang.Exception: The metamodel for fam could not be loaded"));
		assertFalse(out.contains("NullPointerException"));
		// String.replace changes every "rhs" into "rhz", which makes the copied transformation
		// unparseable.
		Files.write(Paths.get("target/cli/bad.gt"), new String(Files.readAllBytes(Paths.get(DATA + "copy.gt"))).replace("rhs", "rhz").getBytes());
		assertTrue(failingRun("--t", "target/cli/bad.gt").contains("The transformation definition could not be parsed"));
	}
}
