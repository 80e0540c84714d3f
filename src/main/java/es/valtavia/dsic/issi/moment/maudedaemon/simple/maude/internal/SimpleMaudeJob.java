package es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.internal;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.IMaudeJob;

import java.util.concurrent.CountDownLatch;

/**
 * Maude job holding the text sent to Maude and, once answered, its result and warnings
 * 
 */
public class SimpleMaudeJob implements IMaudeJob {

	private String command_;
	private String result_ = "";
	private String resultSort_ = "";
	private String error_ = "";
	private CountDownLatch finished_ = new CountDownLatch(1);

	public SimpleMaudeJob(String command) {
		command_ = command;
	}

	public String getCommand() {
		return command_;
	}

	public void waitUntilFinish() {
		try {
			finished_.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public String getResult() {
		return result_;
	}

	public String getResultSort() {
		return resultSort_;
	}

	public String getError() {
		return error_;
	}

	/**
	 * Reads Maude's answer to the job and releases its waiters. The result is the text after
	 * "result <Sort>: " with the following lines joined by spaces; the error is the text from the
	 * first warning or advisory up to the result.
	 */
	void finish(String answer) {
		StringBuilder result = null;
		StringBuilder error = new StringBuilder();
		for (String line : answer.split("\r?\n")) {
			if (result != null)
				result.append(' ').append(line.trim());
			else if (line.startsWith("result ") && line.indexOf(": ") > 0) {
				resultSort_ = line.substring("result ".length(), line.indexOf(": "));
				result = new StringBuilder(line.substring(line.indexOf(": ") + 2).trim());
			}
			else if (error.length() > 0 || line.startsWith("Warning:") || line.startsWith("Advisory:"))
				error.append(line).append('\n');
		}
		if (result != null)
			result_ = result.toString().trim();
		error_ = error.toString();
		finished_.countDown();
	}

	/**
	 * Ends the job without an answer from Maude.
	 */
	void fail(String error) {
		error_ = error;
		finished_.countDown();
	}
}
