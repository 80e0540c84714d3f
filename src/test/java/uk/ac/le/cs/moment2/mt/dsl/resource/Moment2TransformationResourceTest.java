/*
 * Checks the Moment2 transformation language from text to Maude. Files under DATA are parsed and
 * linked, then compiled by three code generators, and the output is compared with expected text.
 * The same output is also run through Maude with the kernel loaded. Syntax and name errors must
 * surface as IOExceptions that name their line.
 */
package uk.ac.le.cs.moment2.mt.dsl.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.emf.common.util.URI;
import org.junit.Test;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.internal.SimpleMaudeProcessBatch;

import uk.ac.le.cs.moment2.compiler.Moment2MCCodeGenerator;
import uk.ac.le.cs.moment2.compiler.Moment2SearchCodeGenerator;
import uk.ac.le.cs.moment2.compiler.Moment2TransformationCodeGenerator;
import uk.ac.le.cs.moment2.extendedmdt.SecureMaudeProcessBatch;
import uk.ac.le.cs.moment2.mt.Moment2Interpreter;
import uk.ac.le.cs.moment2.standalone.InitializeEngineStandalone;
import uk.ac.le.cs.moment2.standalone.Moment2CmdLauncher;
import uk.ac.le.cs.moment2transformation.Moment2Root;
import uk.ac.le.cs.moment2transformation.ObjectTemplateExp;
import uk.ac.le.cs.moment2transformation.OperationCallExp;
import uk.ac.le.cs.moment2transformation.Rule;
import uk.ac.le.cs.moment2transformation.VariableExp;

public class Moment2TransformationResourceTest {

	private static final String DATA = "src/test/resources/dsl/";

	/**
	 * Loading only parses. doLinking must then run on the same resource's parser to resolve class
	 * and variable names before the root is used.
	 */
	private static Moment2Root load(String file) throws IOException {
		Moment2TransformationResource r = new Moment2TransformationResource(URI.createFileURI(DATA + file));
		r.load(null);
		r.getParser().doLinking();
		return (Moment2Root) r.getContents().get(0);
	}

	/**
	 * Both load and doLinking sit inside the try, so the message may come from parsing or from
	 * linking; the test fails if neither throws.
	 */
	private static void assertRefused(String text, String message) {
		Moment2TransformationResource r = new Moment2TransformationResource(URI.createFileURI(DATA + "x.moment2"));
		try {
			// Loading from a stream means the file named by the URI is never read.
			r.load(new ByteArrayInputStream(text.getBytes()), null);
			r.getParser().doLinking();
			fail();
		} catch (IOException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void loadsLinksAndCompilesTwoRules() throws Exception {
		Moment2Root root = load("rules.moment2");
		Rule copy = root.getTransformation().getRules().get(0);
		ObjectTemplateExp p = copy.getLhs().get(0).getObjectTemplateList().get(0);
		// Linking must resolve Person to the very classifier of the parameter's model type, and p
		// on both sides to one variable object. assertSame therefore checks identity, not
		// equality.
		assertSame(root.getTransformation().getParameters().get(0).getModelType().getEClassifier("Person"), p.getReferredClass());
		assertSame(p.getVariable(), copy.getRhs().get(0).getObjectTemplateList().get(0).getVariable());
		// The when expression is two nested operation calls whose innermost source must refer to
		// the variable bound by p's first property.
		VariableExp n = (VariableExp) ((OperationCallExp) ((OperationCallExp) copy.getWhenExp()).getSource()).getSource();
		assertSame(((VariableExp) p.getPropertyTemplates().get(0).getValue()).getReferredVariable(), n.getReferredVariable());
		// The generated text must equal rules.gt exactly, spacing included.
		assertEquals(new String(Files.readAllBytes(Paths.get(DATA + "rules.gt"))),
				Moment2TransformationCodeGenerator.compileTransformation(root.getTransformation()));
	}

	@Test
	public void compilesASearchCommand() throws Exception {
		assertEquals("search [0 , 10] =>*\n\tdomain 'src {\n\t\t'p : 'people/Person {\n\t\t\t'age #= 'a:Int\n\t\t}\n\t}\n\n"
				+ "such that 'a:Int > # 20", Moment2SearchCodeGenerator.compileSearchCommand(load("search.moment2").getSearchCommand()));
	}

	@Test
	public void compilesModelPredicatesAndAFormula() throws Exception {
		Moment2Root root = load("mc.moment2");
		String predicates = Moment2MCCodeGenerator.compileModelPredicates(root.getModelPredicates());
		assertEquals("domain 'src {\n\t'p : 'people/Person {\n\t\t'name #= 'n:String,\n\t\t'age #= 'a:Int\n\t}\n}\n"
				+ "|= prop 'ageOf('n:String #, 'a:Int) = \n'a:Int > # 20 ;\n\n", predicates.substring(0, predicates.indexOf("domain", 1)));
		assertEquals("# false [owise]  ;\n\n", predicates.substring(predicates.lastIndexOf("#")));
		assertEquals(" []  ~  prop 'ageOf(# \"Ann\" #, # 30) \\/  <>  prop 'ageOf(# \"Bob\" #, # 18) U  True\n",
				Moment2MCCodeGenerator.compileMCCommand(root.getMcCommand()));
	}

	@Test
	public void maudeWithTheKernelAcceptsTheGeneratedText() throws Exception {
		SimpleMaudeProcessBatch maude = new InitializeEngineStandalone("/usr/bin/maude", "/usr/bin/maude",
				Moment2CmdLauncher.OS_LINUX, "stubs/kernel", "target", "dsl.log").initializeMaudeProcess();
		SecureMaudeProcessBatch secure = new SecureMaudeProcessBatch(maude);
		Moment2Root mc = load("mc.moment2");
		try {
			// Each generated text is wrapped as red ( ... ) . and must reduce to the named sort.
			// finally kills Maude even when a check throws.
			secure.createAndRunSecureJobs("red (" + Moment2TransformationCodeGenerator.compileTransformation(
					load("rules.moment2").getTransformation()) + ") .", "GT-Transformation");
			secure.createAndRunSecureJobs("red (" + Moment2SearchCodeGenerator.compileSearchCommand(
					load("search.moment2").getSearchCommand()) + ") .", "Moment2SearchCommand");
			secure.createAndRunSecureJobs("red (" + Moment2MCCodeGenerator.compileModelPredicates(mc.getModelPredicates())
					+ ") .", "ModelPredicates");
			secure.createAndRunSecureJobs("red (" + Moment2MCCodeGenerator.compileMCCommand(mc.getMcCommand()) + ") .", "Formula");
		} finally {
			maude.killMaude();
		}
	}

	@Test
	public void refusesASyntaxErrorWithItsLine() {
		assertRefused("transformation t (src : people) {\n\trl r {\n\t\tlhs src { p Person { } };\n\t}\n}",
				"line 3: : expected, found Person");
	}

	@Test
	public void anInterpreterOnAMissingFileGivesItsError() {
		try {
			// A missing transformation file must make the constructor fail with a message naming
			// that file.
			new Moment2Interpreter(null, DATA + "missing.moment2", null, null, null, true, true, true, false, false);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("missing.moment2"));
		}
	}

	@Test
	public void refusesAnUnknownNameWithItsLine() {
		assertRefused("import \"people.ecore\"\ntransformation t (src : people) {\n\trl r {\n\t\tlhs src { p : Person { nme = n } };\n\t}\n}",
				"line 4: unknown name nme");
	}
}
