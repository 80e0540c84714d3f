/*
 * Checks SecureMaudeProcessBatch against a real Maude process, started once for the class and
 * killed after all tests, so every test sends jobs to the same process. A result is accepted only
 * in the sort given with the job. A result of another sort, or a term Maude cannot parse, makes
 * createAndRunSecureJobs throw a MaudeException whose message carries the reason.
 */
package uk.ac.le.cs.moment2.extendedmdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.internal.SimpleMaudeProcessBatch;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.messages.Messages;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SecureMaudeProcessBatchTest {

	private static SimpleMaudeProcessBatch maude;
	private static SecureMaudeProcessBatch secure;

	@BeforeClass
	public static void startMaude() throws Exception {
		maude = new SimpleMaudeProcessBatch();
		maude.setConfigurationParameters("/usr/bin/maude", "/usr/bin/maude", "target", "secure.log", true, true, false, 1,
				Messages.getString("MaudeDaemon.PREF_RUNCORE_VALUE"), Messages.getString("MaudeDaemon.PREF_LINUX_COMMAND"));
		assertTrue(maude.execMaude());
		secure = new SecureMaudeProcessBatch(maude);
	}

	@AfterClass
	public static void killMaude() {
		maude.killMaude();
	}

	@Test
	public void returnsTheResultOfTheExpectedSort() throws Exception {
		// A command over two lines is still one job: 3 + 4 reduces to 7, of sort NzNat.
		assertEquals("7", secure.createAndRunSecureJobs("red 3 +\n 4 .", "NzNat").get(0).getResult());
		assertEquals("true", SecureMaudeProcessBatch.execute(secure, "1 < 2"));
	}

	@Test
	public void refusesAResultOfAnotherSort() throws Exception {
		try {
			secure.createAndRunSecureJobs("red 1 + 2 .", "Bool");
			fail();
		} catch (MaudeException e) {
			assertTrue(e.getMessage().contains("Bool"));
		}
	}

	@Test
	public void refusesATermMaudeCannotParse() throws Exception {
		try {
			secure.createAndRunSecureJobs("red 1 + foo .", "NzNat");
			fail();
		} catch (MaudeException e) {
			assertTrue(e.getMessage().contains("no parse for term"));
		}
	}
}
