package uk.ac.le.cs.moment2.extendedmdt;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.IMaudeJob;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.IMaudeProcessBatch;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.parser.ParseException;

import java.util.List;

/**
 * Runs jobs through a Maude process shared by several users, one batch at a time, and returns
 * them once Maude has answered them all.
 */
public class SecureMaudeProcessBatch {

	private IMaudeProcessBatch maudeProcessBatch_;

	public SecureMaudeProcessBatch(IMaudeProcessBatch maudeProcessBatch) {
		maudeProcessBatch_ = maudeProcessBatch;
	}

	public List<IMaudeJob> createAndRunJobs(String command) throws ParseException {
		synchronized (maudeProcessBatch_) {
			List<IMaudeJob> jobs = maudeProcessBatch_.createAndRunJobs(command);
			maudeProcessBatch_.waitUntilFinish();
			return jobs;
		}
	}

	/**
	 * Runs the jobs and throws a MaudeException when one of them gives a warning or a result that
	 * is not of the given sort.
	 */
	public List<IMaudeJob> createAndRunSecureJobs(String command, String sort) throws ParseException, MaudeException {
		List<IMaudeJob> jobs = createAndRunJobs(command);
		for (IMaudeJob job : jobs)
			if (job.getError().length() > 0 || !job.getResultSort().equals(sort))
				throw new MaudeException("No result of sort " + sort + " for: " + job.getCommand() + job.getError());
		return jobs;
	}

	/**
	 * Reduces the term and returns the result.
	 */
	public static String execute(SecureMaudeProcessBatch maudeProcessBatch, String term) throws ParseException {
		return maudeProcessBatch.createAndRunJobs("red " + term + " .").get(0).getResult();
	}
}
