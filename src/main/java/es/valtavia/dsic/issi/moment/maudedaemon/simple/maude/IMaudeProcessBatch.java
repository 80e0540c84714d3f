package es.valtavia.dsic.issi.moment.maudedaemon.simple.maude;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.parser.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Maude process running batches of jobs
 * 
 */

public interface IMaudeProcessBatch extends IMaudeProcess{

	/**
	 * Runs the Maude interpreter
	 * 
	 * @return <code>true<code> when the interpreter is up, <code>false<code>	otherwise
	 * @throws IOException Runtime.exec failure
	 */
	public boolean execMaude() throws IOException;

	/**
	 * Adds a Maude job to the queue
	 * 
	 * @param maudeJob
	 *            Maude job <code>MaudeJob</code>
	 */
	public void addJob(IMaudeJob maudeJob);

	/**
	 * Creates a list of Maude jobs from a string
	 * 
	 * @param cmd
	 *            String with the commands <code>String</code>
	 * @return the list with the jobs <code>List <MaudeJob></code>
	 * @throws ParseException
	 */
	public List<IMaudeJob> createJobs(String cmd) throws ParseException;

	/**
	 * Creates a list of Maude jobs from a stream
	 * 
	 * @param myStream
	 *            Input stream <code>InputStream</code>
	 * @return the list with the jobs <code>List <MaudeJob></code>
	 * @throws ParseException
	 */
	public List<IMaudeJob> createJobs(InputStream myStream) throws ParseException;

	/**
	 * Creates and runs a list of Maude job from a stream
	 * 
	 * @param myStream
	 *            String with the commands <code>InputStream</code>
	 * @return the list with the jobs <code>List <MaudeJob></code>
	 * @throws ParseException 
	 */
	public List<IMaudeJob> createAndRunJobs(InputStream myStream) throws ParseException;

	/**
	 * Creates and runs a list of Maude job from a string
	 * 
	 * @param cmd
	 *            String with the commands <code>String</code>
	 * @return the list with the jobs <code>List <MaudeJob></code>
	 * @throws ParseException 
	 */
	public List<IMaudeJob> createAndRunJobs(String cmd) throws ParseException;

	/**
	 * Waits until the list is finished
	 */
	public void waitUntilFinish();

	/**
	 * Checks that everything goes fine when running the list of jobs
	 * 
	 * @return <code>true</code> nothing goes wrong, <code>false<code> otherwise
	 */
	public boolean isErrorClean();

	/**
	 * Initializes the list
	 */
	public void loopInit();

	/**
	 * Returns the last thrown error
	 * 
	 * @return
	 */
	public IMaudeJob getLastError();

	
	/**
	 * Finishes the Maude interpreter
	 */
	public void killMaude();

}
