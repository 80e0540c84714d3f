/*
 * Runs Moment2Host commands end to end inside an OSGi platform, on copies of test resources in a
 * temporary folder. Each command goes through run, and the test then reads the files that the
 * command wrote into that folder. The platform and folder are set up once for the class and shut
 * down after all tests, so every test shares one host bundle and one folder.
 */
package uk.ac.le.cs.moment2.examples;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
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
		// Files are copied flat, by file name only, so commands find them at the folder root
		// without their cli or host subdirectory.
		for (String file : new String[] { "cli/fam.ecore", "cli/in.xmi", "host/annex.ecore", "host/copy.moment2",
				"host/search.moment2", "host/safety.moment2", "host/liveness.moment2" })
			Files.copy(Paths.get("src/test/resources", file), folder.getRoot().toPath().resolve(Paths.get(file).getFileName()));
		host = Moment2Host.startPlatform();
	}

	@AfterClass
	public static void stopPlatform() throws Exception {
		EclipseStarter.shutdown();
	}

	private static String run(String... args) throws Exception {
		// The host takes the folder first, e.g. run("module", "fam.ecore") passes [folder,
		// "module", "fam.ecore"].
		String[] hostArgs = new String[args.length + 1];
		hostArgs[0] = folder.getRoot().getPath();
		System.arraycopy(args, 0, hostArgs, 1, args.length);
		return Moment2Host.call(host, hostArgs);
	}

	private static String launchPrinting(String file) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The model-checking verdict is read from standard output, so System.out is swapped for a
		// buffer and restored in finally, even if the launch throws.
		System.setOut(new PrintStream(printed, true));
		try {
			// As launchWritesTheOutputModels shows, the third argument lists input models and the
			// fourth lists output files; none fills a slot with no file.
			run("launch", file, "in.xmi,none", "none,none");
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(folder.getRoot().toPath().resolve(file)));
	}

	@Test
	public void metamodelGivesItsModule() throws Exception {
		assertTrue(run("module", "fam.ecore").startsWith("Status OK"));
		assertTrue(read("fam.maude").contains("eq metaEObjectRef(\"fam/Member\", \"ecore/EClass\") . getString(\"name\", MM) = \"Member\" ."));
		assertTrue(run("module", "annex.ecore").startsWith("Status OK"));
		assertTrue(read("annex.maude").contains("eq metaEObjectRef(\"annex/IntConstant/value\", \"ecore/EStructuralFeature\") . getString(\"defaultValueLiteral\", MM) = \"0\" ."));
	}

	@Test
	public void modelGivesItsTermAndTheTermGivesTheModelBack() throws Exception {
		assertTrue(run("compile", "in.xmi").startsWith("Status OK"));
		assertTrue(read("in.maude").contains("(property : \"firstName\" = \"Bob\")"));
		// The term is copied under a new name, so build writes back.xmi rather than in.xmi.
		Files.copy(folder.getRoot().toPath().resolve("in.maude"), folder.getRoot().toPath().resolve("back.maude"));
		assertTrue(run("build", "back.maude").startsWith("Status OK"));
		assertTrue(read("back.xmi").contains("<members firstName=\"Bob\" age=\"12\"/>"));
		// A term whose object collection is empty must also build.
		Files.write(folder.getRoot().toPath().resolve("empty.maude"), "<< (none).ObjCol >>\n".getBytes());
		assertTrue(run("build", "empty.maude").startsWith("Status OK"));
	}

	@Test
	public void cleanModelAndSimplifyWriteCleanCopies() throws Exception {
		// Both clean and simplify write annex_clean.ecore, so the second run replaces the first.
		// clean keeps Customer and drops PortRef, and simplify does the reverse.
		run("clean", "annex.ecore");
		assertTrue(read("annex_clean.ecore").contains("\"Customer\""));
		assertTrue(read("annex_clean.ecore").contains("<eUpperBound"));
		assertFalse(read("annex_clean.ecore").contains("\"PortRef\""));
		run("simplify", "annex.ecore");
		assertTrue(read("annex_clean.ecore").contains("\"PortRef\""));
		assertTrue(read("annex_clean.ecore").contains("name=\"leaving\""));
		assertTrue(read("annex_clean.ecore").contains("name=\"refname\""));
		assertFalse(read("annex_clean.ecore").contains("\"Customer\""));
	}

	@Test
	public void jobOnAMissingFileReturnsItsError() throws Exception {
		// A missing input does not throw; the error comes back in the result string.
		assertTrue(run("module", "missing.ecore").contains("ERROR: uk.ac.le.cs.moment2.mt.bridge code=0 Source model file does not exist."));
	}

	@Test
	public void launchWritesTheOutputModels() throws Exception {
		run("launch", "copy.moment2", "in.xmi,none", "in-out.xmi,out.xmi");
		assertTrue(read("in-out.xmi").contains("<members firstName=\"Bob\" age=\"12\"/>"));
		assertFalse(read("out.xmi").contains("Family"));
	}

	@Test
	public void searchWritesItsTrace() throws Exception {
		run("launch", "search.moment2", "in.xmi,none", "none,none");
		// Only the existence of the trace file, named after the transformation, is checked.
		assertTrue(Files.exists(folder.getRoot().toPath().resolve("search.trace")));
	}

	@Test
	public void modelCheckingPrintsItsVerdict() throws Exception {
		assertTrue(launchPrinting("safety.moment2").contains("The property is satisfied."));
		assertTrue(launchPrinting("liveness.moment2").contains("A counterexample was found."));
	}
}
