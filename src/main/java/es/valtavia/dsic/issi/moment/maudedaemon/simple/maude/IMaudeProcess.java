package es.valtavia.dsic.issi.moment.maudedaemon.simple.maude;

import java.io.IOException;

/**
 * Maude Process
 * 
 */
public interface IMaudeProcess {

	/**
	 * Sets the Maude binary path
	 * 
	 * @param pathMaudeBin
	 *            Maude binary path <code>String</code>
	 */
	public void setPathMaudeBin(String pathMaudeBin);

	/**
	 * Sets the FM binary path
	 * 
	 * @param pathFMaude
	 *            FM binary path <code>String</code>
	 */
	public void setPathFMaude(String pathFMaude);

	/**
	 * Sets the log file
	 * 
	 * @param logFile
	 *            Log file <code>String</code>
	 */
	public void setLogFile(String logFile);

	/**
	 * Checks whether the core Maude interpreter is used
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean isCoreMaude();

	/**
	 * Checks whether the interpreter is Full Maude
	 * 
	 * @return <code>true</code> when it runs Full Maude, <code>false</code>
	 *         otherwise
	 */
	public boolean isFullMaude();

	/**
	 * Makes the interpreter run the core Maude
	 */
	public void setCoreMaude();

	/**
	 * Makes the interpreter run full Maude
	 */
	public void setFullMaude();

	/**
	 * Sets the automatic-configuration flag. The base implementation only stores it and reports it
	 * through its own isAutoConfig, starting as true.
	 */
	public void setAutoConfig(boolean value);

	/**
	 * Indicates whether the interpreter can show the maude banner when running
	 * Full Maude
	 * 
	 * @param value
	 *            <code>true</code> shows the banner , <code>false<code> otherwise
	 */
	public void setShowBanner(boolean value);

	/**
	 * Checks whether the interpreter is running
	 * 
	 * @return <code>true</code> is running , <code>false<code> otherwise
	 */
	public boolean isRunning();

	/**
	 * Returns the exit value of the Maude interpreter
	 * 
	 * @return <code>Integer</code>
	 */
	public int getExitValue();

	/**
	 * Configure the Maude interpreter
	 * 
	 * @return <code>boolean</code>
	 */
	
	public boolean configMaudeFromPrefs();
	
	/**
	 * Runs the Maude interpreter
	 * 
	 * @return <code>true</code> when the interpreter is up and <code>false</code>
	 *         otherwise
	 * @throws java.io.IOException
	 *             Runtime.exec failure
	 */
	public boolean execMaude() throws IOException;

	/**
	 * Finishes the Maude interpreter
	 */
	public void quitMaude();

	/**
	 * Finish the Maude interpreter
	 */
	public void killMaude();
	
	
	/**
	 * Returns the command for running the interpreter
	 * @return
	 */
	public String[] getCommandString();

	

}
