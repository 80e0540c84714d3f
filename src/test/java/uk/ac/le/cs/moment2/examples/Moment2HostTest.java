package uk.ac.le.cs.moment2.examples;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;

public class Moment2HostTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static Bundle host;

	@BeforeClass
	public static void startPlatform() throws Exception {
		for (String file : new String[] { "cli/fam.ecore", "cli/in.xmi", "host/annex.ecore" })
			Files.copy(Paths.get("src/test/resources", file), folder.getRoot().toPath().resolve(Paths.get(file).getFileName()));
		host = Moment2Host.startPlatform();
	}

	@AfterClass
	public static void stopPlatform() throws Exception {
		EclipseStarter.shutdown();
	}

	private static String run(String... args) throws Exception {
		String[] hostArgs = new String[args.length + 1];
		hostArgs[0] = folder.getRoot().getPath();
		System.arraycopy(args, 0, hostArgs, 1, args.length);
		return Moment2Host.call(host, hostArgs);
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(folder.getRoot().toPath().resolve(file)));
	}

	@Test
	public void metamodelGivesItsModule() throws Exception {
		assertTrue(run("module", "fam.ecore").startsWith("Status OK"));
		assertTrue(read("fam.maude").contains("eq metaEObjectRef(\"fam/Member\", \"ecore/EClass\") . getString(\"name\", MM) = \"Member\" ."));
	}

	@Test
	public void modelGivesItsTermAndTheTermGivesTheModelBack() throws Exception {
		assertTrue(run("compile", "in.xmi").startsWith("Status OK"));
		assertTrue(read("in.maude").contains("(property : \"firstName\" = \"Bob\")"));
		Path model = folder.getRoot().toPath().resolve("in.xmi");
		Files.delete(model);
		assertTrue(run("build", "in.maude").startsWith("Status OK"));
		assertTrue(read("in.xmi").contains("<members firstName=\"Bob\" age=\"12\"/>"));
	}

	@Test
	public void cleanModelAndSimplifyWriteCleanCopies() throws Exception {
		run("clean", "annex.ecore");
		assertTrue(read("annex_clean.ecore").contains("\"Customer\""));
		assertFalse(read("annex_clean.ecore").contains("\"PortRef\""));
		run("simplify", "annex.ecore");
		assertTrue(read("annex_clean.ecore").contains("\"PortRef\""));
		assertFalse(read("annex_clean.ecore").contains("\"Customer\""));
	}

	@Test
	public void jobOnAMissingFileReturnsItsError() throws Exception {
		assertTrue(run("module", "missing.ecore").contains("ERROR: uk.ac.le.cs.moment2.mt.bridge code=0 Source model file does not exist."));
	}
}
