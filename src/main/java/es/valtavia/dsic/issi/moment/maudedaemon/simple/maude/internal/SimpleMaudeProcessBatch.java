package es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.internal;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.IMaudeJob;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.IMaudeProcessBatch;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.messages.Messages;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.parser.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import uk.ac.le.cs.moment2.registry.utils.StreamProcessing;

/**
 * Maude process running batches of jobs. A job is one module or command; jobs are sent in order
 * by one thread, and each one is answered by what Maude prints up to its next prompt.
 * 
 */
public class SimpleMaudeProcessBatch extends SimpleMaudeProcessBase implements IMaudeProcessBatch {

	private static final String PROMPT = "Maude> ";

	/**
	 * Modules end at the keyword that matches the one they start with
	 */
	private static final Map<String, String> MODULE_ENDS = new HashMap<String, String>();
	static {
		MODULE_ENDS.put("fmod", "endfm");
		MODULE_ENDS.put("mod", "endm");
		MODULE_ENDS.put("fth", "endfth");
		MODULE_ENDS.put("th", "endth");
		MODULE_ENDS.put("view", "endv");
	}

	/**
	 * Commands that end at the end of their line
	 */
	private static final List<String> LINE_COMMANDS = Arrays.asList("load", "sload", "in");

	/**
	 * Jobs not yet answered; the first one is being run
	 */
	private LinkedList<SimpleMaudeJob> jobs = new LinkedList<SimpleMaudeJob>();

	private IMaudeJob lastError;

	private Thread jobLoop;

	/**
	 * Runs Maude, reads its banner up to the first prompt and starts the job loop
	 */
	public boolean execMaude() throws IOException {
		if (super.execMaude()) {
			readAnswer();
			loopInit();
		}
		return running;
	}

	/**
	 * With automatic configuration on, takes the command for this operating system from the
	 * preference defaults
	 */
	public boolean configMaudeFromPrefs() {
		if (!isAutoConfig())
			return false;
		String os = System.getProperty("os.name").toLowerCase();
		if (os.startsWith("windows"))
			setCommandFromPref(Messages.getString("MaudeDaemon.PREF_WINNT_COMMAND"));
		else if (os.startsWith("mac"))
			setCommandFromPref(Messages.getString("MaudeDaemon.PREF_MACOSX_COMMAND"));
		else
			setCommandFromPref(Messages.getString("MaudeDaemon.PREF_LINUX_COMMAND"));
		return true;
	}

	public void addJob(IMaudeJob maudeJob) {
		synchronized (jobs) {
			jobs.add((SimpleMaudeJob) maudeJob);
			jobs.notifyAll();
		}
	}

	/**
	 * Splits the text into one job per module or command. A module ends at its end keyword, a
	 * load command at the end of its line and any other command at a line whose last token is a
	 * period. Comment and blank lines between jobs are dropped.
	 */
	public List<IMaudeJob> createJobs(String cmd) throws ParseException {
		List<IMaudeJob> result = new ArrayList<IMaudeJob>();
		StringBuilder job = new StringBuilder();
		String endKeyword = null;
		boolean lineCommand = false;
		for (String line : cmd.split("\r?\n")) {
			String code = withoutComment(line).trim();
			if (job.length() == 0 && code.length() == 0)
				continue;
			if (job.length() == 0) {
				String keyword = code.split("\\s+")[0];
				endKeyword = MODULE_ENDS.get(keyword);
				lineCommand = LINE_COMMANDS.contains(keyword);
			}
			job.append(line).append('\n');
			if (code.length() == 0)
				continue;
			boolean ends;
			if (lineCommand)
				ends = true;
			else if (endKeyword == null)
				ends = code.endsWith(".") && (code.length() == 1 || " \t()[]{},\"".indexOf(code.charAt(code.length() - 2)) >= 0);
			else
				ends = code.equals(endKeyword) || code.endsWith(" " + endKeyword);
			if (ends) {
				result.add(new SimpleMaudeJob(job.toString()));
				job.setLength(0);
			}
		}
		if (job.length() > 0)
			throw new ParseException("Unfinished Maude command or module: " + job);
		return result;
	}

	public List<IMaudeJob> createJobs(InputStream myStream) throws ParseException {
		try {
			return createJobs(StreamProcessing.inputStreamAsString(myStream));
		} catch (IOException e) {
			throw new ParseException(e.getMessage());
		}
	}

	public List<IMaudeJob> createAndRunJobs(InputStream myStream) throws ParseException {
		return runJobs(createJobs(myStream));
	}

	public List<IMaudeJob> createAndRunJobs(String cmd) throws ParseException {
		return runJobs(createJobs(cmd));
	}

	private List<IMaudeJob> runJobs(List<IMaudeJob> list) {
		for (IMaudeJob job : list)
			addJob(job);
		return list;
	}

	public void waitUntilFinish() {
		synchronized (jobs) {
			while (!jobs.isEmpty()) {
				try {
					jobs.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	public boolean isErrorClean() {
		return lastError == null;
	}

	/**
	 * Empties the list and the last error, and starts the thread that runs the jobs if it is not
	 * running yet
	 */
	public void loopInit() {
		synchronized (jobs) {
			for (SimpleMaudeJob job : jobs)
				job.fail("Job removed before it was run");
			jobs.clear();
			lastError = null;
			jobs.notifyAll();
		}
		if (jobLoop == null) {
			jobLoop = new Thread("MaudeJobLoop") {
				public void run() {
					runLoop();
				}
			};
			jobLoop.setDaemon(true);
			jobLoop.start();
		}
	}

	public IMaudeJob getLastError() {
		return lastError;
	}

	/**
	 * Sends each job in turn and gives it Maude's answer
	 */
	private void runLoop() {
		while (true) {
			SimpleMaudeJob job;
			synchronized (jobs) {
				while (jobs.isEmpty()) {
					try {
						jobs.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				job = jobs.getFirst();
			}
			try {
				sendToLog(job.getCommand());
				buffStdin.write(job.getCommand());
				buffStdin.flush();
				String answer = readAnswer();
				if (isEnableConsole())
					System.out.println(answer);
				job.finish(answer);
			} catch (IOException e) {
				job.fail("Maude did not answer: " + e.getMessage());
			}
			synchronized (jobs) {
				if (job.getError().length() > 0)
					lastError = job;
				jobs.remove(job);
				jobs.notifyAll();
			}
		}
	}

	/**
	 * Reads what Maude prints up to its next prompt, without the prompt
	 */
	private String readAnswer() throws IOException {
		StringBuilder answer = new StringBuilder();
		while (answer.length() < PROMPT.length()
				|| !answer.substring(answer.length() - PROMPT.length()).equals(PROMPT)) {
			int c = buffStdout.read();
			if (c == -1)
				throw new IOException("Maude closed its output");
			answer.append((char) c);
		}
		return answer.substring(0, answer.length() - PROMPT.length());
	}

	/**
	 * Returns the line without its *** or --- comment, which starts a token outside a string
	 */
	private static String withoutComment(String line) {
		boolean inString = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"' && (i == 0 || line.charAt(i - 1) != '\\'))
				inString = !inString;
			else if (!inString && (i == 0 || Character.isWhitespace(line.charAt(i - 1)))
					&& (line.startsWith("***", i) || line.startsWith("---", i)))
				return line.substring(0, i);
		}
		return line;
	}
}
