/*
 * Checks how SimpleMaudeProcessBatch splits Maude text into jobs, and that starting a Maude
 * process whose binary does not exist fails quietly.
 */
package es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.IMaudeJob;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.messages.Messages;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.parser.ParseException;

import java.util.List;

import org.junit.Test;

public class SimpleMaudeProcessBatchTest {

	@Test
	public void splitsModulesAndCommandsByMaudesEndRules() throws Exception {
		// Five jobs come out of this input, so the three-star comment line, the blank line and the
		// four-dash line produce none. A module runs to its endfm or endm. A command runs to its
		// final period, even when a period appears inside a term, as in g(a . a, a). A comment
		// after that period on the same line stays in the job.
		List<IMaudeJob> jobs = new SimpleMaudeProcessBatch().createJobs(
				"*** kernel\nload model-checker.maude\n\nfmod A is\n  sort S .\n  op a : -> S .\nendfm\n"
				+ "red f(a) . *** one line\n"
				+ "---- a comment\n"
				+ "red g(a . a,\n a) .\n"
				+ "mod B is inc A . endm\n");
		assertEquals(5, jobs.size());
		assertEquals("load model-checker.maude\n", jobs.get(0).getCommand());
		assertEquals("fmod A is\n  sort S .\n  op a : -> S .\nendfm\n", jobs.get(1).getCommand());
		assertEquals("red f(a) . *** one line\n", jobs.get(2).getCommand());
		assertEquals("red g(a . a,\n a) .\n", jobs.get(3).getCommand());
		assertEquals("mod B is inc A . endm\n", jobs.get(4).getCommand());
	}

	@Test(expected = ParseException.class)
	public void refusesAnUnfinishedCommand() throws Exception {
		// The second command's only period follows a three-star comment, so the command never ends
		// and createJobs throws.
		new SimpleMaudeProcessBatch().createJobs("red 1 + 2 .\nred 3 +\n 4 *** .\n");
	}

	@Test
	public void doesNotRunAMaudeBinaryThatIsMissing() throws Exception {
		SimpleMaudeProcessBatch maude = new SimpleMaudeProcessBatch();
		// Both binary paths name a file under target that the test expects to be absent, so
		// execMaude must return false; it must not throw, or the test fails.
		maude.setConfigurationParameters("target/no-maude", "target/no-maude", "target", "missing.log", true, true, false, 1,
				Messages.getString("MaudeDaemon.PREF_RUNCORE_VALUE"), Messages.getString("MaudeDaemon.PREF_LINUX_COMMAND"));
		assertFalse(maude.execMaude());
	}
}
