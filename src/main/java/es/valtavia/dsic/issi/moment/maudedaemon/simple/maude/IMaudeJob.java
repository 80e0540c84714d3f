package es.valtavia.dsic.issi.moment.maudedaemon.simple.maude;

/**
 * Maude job: one module or command sent to the Maude process
 * 
 */
public interface IMaudeJob {

	/**
	 * Returns the text sent to Maude
	 * 
	 * @return <code>String</code>
	 */
	public String getCommand();

	/**
	 * Waits until Maude has answered the job
	 */
	public void waitUntilFinish();

	/**
	 * Returns the result of the job: the term after "result <Sort>: " for a
	 * reduction, or "" when Maude gave none
	 * 
	 * @return <code>String</code>
	 */
	public String getResult();

	/**
	 * Returns the sort of the result, or "" when Maude gave none
	 * 
	 * @return <code>String</code>
	 */
	public String getResultSort();

	/**
	 * Returns the warnings Maude gave for the job, or "" when there were none
	 * 
	 * @return <code>String</code>
	 */
	public String getError();

}
