package es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.internal;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.IMaudeProcess;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.messages.Messages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

/**
 * Maude Process
 * 
 */
public abstract class SimpleMaudeProcessBase implements IMaudeProcess {

	/**
	 * Maude process
	 */
	private java.lang.Process maudeProcess = null;

	/**
	 * Runtime class
	 */
	protected Runtime runTime;

	/**
	 * Pid of the Maude process
	 */
	protected Integer pidMaude;

	/**
	 * Writes into stdin
	 */
	protected BufferedWriter buffStdin;

	/**
	 * Writes into the log file
	 */
	protected BufferedWriter buffLogFile;

	/**
	 * Reads from stderr
	 */
	protected BufferedReader buffStderr;

	/**
	 * Reads from stdout
	 */
	protected BufferedReader buffStdout;

	/**
	 * Path to the Maude binary
	 */
	private String pathMaudeBin = "";

	/**
	 * Path to the FM binary
	 */
	private String pathFMaude = "";

	/**
	 * Log file
	 */
	private String logFile = "";

	/**
	 * Shows the Maude banner
	 */
	private boolean showBanner = true;

	/**
	 * Runs the core Maude interpreter
	 */
	private boolean runCoreMaude = true;
	
	
	/**
	 * Automatic configuration
	 */
	private boolean autoConfig = true;

	/**
	 * Command to run
	 */
	private String[] commandString;

	/**
	 * Process exit value
	 */
	private int exitValue = 0;

	/**
	 * Command in the preferences
	 */
	private String commandFromPref = "";

	/**
	 * Settings filled by setConfigurationParameters. flushInterval is in seconds.
	 */
	private String runType = "";
	private String logPath = "";
	private String logName = "";
	private boolean clearOnLaunch = false;
	private boolean enableLogging = false;
	private boolean enableConsole = false;
	private int flushInterval = 0;

	/**
	 * Indicates whether Maude is running
	 */
	protected boolean running;

	/**
	 * Thread for flushing the log file
	 */
	private FlushLogFileThread thFlushLogfile;

	/**
	 * Class constructor
	 */
	public SimpleMaudeProcessBase() {

		this.runTime = Runtime.getRuntime();
		this.running = false;

	}

	/**
	 * Class constructor
	 * 
	 * @param commandString
	 *            Command to make maude excecute <code>String[]</code>
	 */
	public SimpleMaudeProcessBase(String[] commandString) {

		// Runs the default constructor first so runTime is set.
		this();
		this.setCommandString(commandString);

	}

	/**
	 * Copies the array so later changes to the caller's array do not alter the stored command.
	 */
	private void setCommandString(String[] commandString) {

		this.commandString = new String[commandString.length];
		System.arraycopy(commandString, 0, this.commandString, 0,
				commandString.length);
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getCommandString() {
		return this.commandString;
	}

	public void setPathMaudeBin(String pathMaudeBin) {
		this.pathMaudeBin = pathMaudeBin;
	}

	public void setPathFMaude(String pathFMaude) {
		this.pathFMaude = pathFMaude;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	public boolean isCoreMaude() {
		return runCoreMaude;
	}

	public boolean isFullMaude() {
		return !runCoreMaude;
	}

	public void setCoreMaude() {
		runCoreMaude = true;
	}

	public void setFullMaude() {
		runCoreMaude = false;
	}

	public void setAutoConfig(boolean value) {
		this.autoConfig = value;
	}

	public void setShowBanner(boolean showBanner) {
		this.showBanner = showBanner;
	}

	public boolean isRunning() {

		return running;

	}

	/**
	 * On an invalid binary path this prints an error and returns false with commandString
	 * unchanged.
	 */
	private boolean createCommandToRun() {

		File fileMaudeBin = new File(pathMaudeBin);

		/* Checks if the command exists and it is not a directory */
		if (!fileMaudeBin.exists() || fileMaudeBin.isDirectory()) {

			System.out.println(Messages.getString("MaudeDaemon.E_TITLE")
					+ " : " + Messages.getString("MaudeDaemon.E_CHECK_PREFS"));
			return false;
		}

		/* If it runs the full Maude, the FM binary path is checked */
		if (isFullMaude()) {

			File fileFullMaude = new File(pathFMaude);

			if (!fileFullMaude.exists() || fileFullMaude.isDirectory()) {

				System.out
						.println(Messages.getString("MaudeDaemon.E_TITLE")
								+ " : "
								+ Messages
										.getString("MaudeDaemon.E_CHECK_PREFS"));
				return false;
			}

		}

		String maude = pathMaudeBin;
		String fmaude = pathFMaude;

		/* Paths not starting with '/' are converted to the Cygwin style */
		if (maude.charAt(0) !='/')
			maude=getPathCygwin(maude);
		if (fmaude.charAt(0) !='/')
			fmaude=getPathCygwin(fmaude);

		String commandFromPref = getCommandFromPref();

		// The preference command is split on " , " into separate argv entries, then %maudebin% is
		// replaced by the quoted Maude path in every entry.
		String[] commandToRun = commandFromPref.split(" , ");

		for (int x = 0; x < commandToRun.length; x++)
			commandToRun[x] = commandToRun[x].replaceAll("%maudebin%", "'"
					+ maude  + "'");

		// For core Maude, %fullmaude% becomes only the -no-banner option or nothing. For Full
		// Maude it becomes the quoted FM path followed by that option.
		for (int x = 0; x < commandToRun.length; x++)
			if (isCoreMaude())
				commandToRun[x] = commandToRun[x].replaceAll("%fullmaude%",
						(!showBanner ? " -no-banner " : ""));
			else
				commandToRun[x] = commandToRun[x].replaceAll("%fullmaude%",
						"'" + fmaude + "'"
								+ (!showBanner ? " -no-banner " : ""));

		setCommandString(commandToRun);
		return true;
	}

	
	
	/**
	 * Turns a drive-letter Windows path into Cygwin form, e.g. "C:\maude\bin\maude" becomes
	 * "/cygdrive/C/maude/bin/maude". The drive letter keeps its case, and the trailing slash is
	 * removed, so "C:\" becomes "/cygdrive/C".
	 */
	private String getPathCygwin(String path) {
			
			String result=new String("/cygdrive/"+path.charAt(0)+"/");
			StringTokenizer stok=new StringTokenizer(path,"\\");
			
			/*
			 * The first token contains the drive
			 */
			
			stok.nextToken();
			while(stok.hasMoreTokens())
				result+=stok.nextToken()+"/";
			result=result.substring(0,result.length()-1);
			
			return result;
		
	}
	
	/*
	 * Returns the exit value of the Maude interpreter
	 */
	public int getExitValue() {

		return exitValue;

	}

	/**
	 * All values are stored before validation, so a rejected configuration is still kept. Any run
	 * type other than the core value selects Full Maude.
	 */
	public boolean setConfigurationParameters(String pathMaudeBin,
			String pathFM, String logPath, String logName,
			boolean clearOnLaunch, boolean enableLogging, boolean enableConsole, int flushInterval,
			String runType, String commandFromPref) {



		setPathMaudeBin(pathMaudeBin);
		setPathFMaude(pathFM);
		setLogPath(logPath);
		setLogName(logName);
		// Log file is logPath + "//" + logName, e.g. "/tmp" and "m.log" give "/tmp//m.log".
		setLogFile(logPath + "//" + logName);
		setClearOnLaunch(clearOnLaunch);
		setEnableLogging(enableLogging);
		setEnableConsole(enableConsole);
		setFlushInterval(flushInterval);
		setRunType(runType);
		setCommandFromPref(commandFromPref);

		/* If some of the parameters is missing, the configuration is rejected */
		if ((pathMaudeBin.length() <= 0) || (pathFM.length() <= 0)
				|| (runType.length() <= 0) || (logPath.length() <= 0)
				|| (logName.length() <= 0))
			return false;
		
		/*
		 * Sets the run type
		 */
		if (Messages.getString("MaudeDaemon.PREF_RUNCORE_VALUE").equals(runType))
			setCoreMaude();
		else
			setFullMaude();
		
		return true;
	}

	/**
	 * The log writer and flush thread are set up before the pid is read. Running is set true
	 * before that read.
	 */
	public boolean execMaude() throws IOException {

		if (!isConfigured()) {
			System.out.println(Messages.getString("MaudeDaemon.E_TITLE")
					+ " : " + Messages.getString("MaudeDaemon.E_CHECK_PREFS"));
			return false;
		}
		
		/*
		 * Command to run is created
		 */
		if (!createCommandToRun())
			return false;
		
		/*
		 * Maude is run
		 */
		try {
			maudeProcess = runTime.exec(commandString);

			/* Buffer for the log file */
			if (logFile == null || logFile.length() <= 0)
				buffLogFile = new BufferedWriter(new StringWriter());
			else {
				// Clear on launch truncates the log; otherwise new output is appended.
				if (isClearOnLaunch())
					buffLogFile = new BufferedWriter(
							new FileWriter(logFile, false));
				else
					buffLogFile = new BufferedWriter(
							new FileWriter(logFile, true));
			}

			thFlushLogfile = new FlushLogFileThread(getFlushInterval());
			thFlushLogfile.start();

			buffStdin = new BufferedWriter(new OutputStreamWriter(maudeProcess
					.getOutputStream()));
			buffStdout = new BufferedReader(new InputStreamReader(maudeProcess
					.getInputStream()));
			buffStderr = new BufferedReader(new InputStreamReader(maudeProcess
					.getErrorStream()));

		} catch (IOException e) {
			if (maudeProcess != null)
				maudeProcess.destroy();
			throw new IOException(
					Messages.getString("MaudeProcess.E_FAIL_EXEC") + " - "
							+ e.getMessage());
		}

		this.running = true;
		// The command must print the process id as its first stdout line. This call blocks until
		// that line arrives, and a missing or non-numeric line throws NumberFormatException.
		pidMaude = Integer.valueOf(buffStdout.readLine());

		return running;
	}

	/**
	 * Checks if Maude can run
	 */
	private boolean isConfigured() {

		if (pathMaudeBin.length() <= 0 || pathFMaude.length() <= 0)
			return false;
		return true;
	}

	public void quitMaude() {

		if (!isRunning())
			return;

		try {
			try {
				// The quit text is not flushed here; closing buffStdin on the next line flushes it
				// to Maude.
				buffStdin.write(Messages.getString("MaudeDaemon.MAUDE_QUIT"));
				buffStdin.close();
				buffStdout.close();
				buffStderr.close();
				// Blocks until Maude exits. An exception is printed after the log is closed and the
				// flush thread stopped, and leaves Maude marked as running.
				maudeProcess.waitFor();
				exitValue = maudeProcess.exitValue();
				running = false;

				sendToLog("Bye.\n");
			} finally {
				buffLogFile.flush();
				buffLogFile.close();
				buffLogFile = null;

				thFlushLogfile.finishThread();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void killMaude() {

		if (!isRunning())
			return;

		try {
			try {
				buffStdin.close();
				buffStdout.close();
				buffStderr.close();
			} finally {
				// A killed process always reports exit value 1, even when a stream fails to close.
				exitValue = 1;
				running = false;
				// Kills the pid Maude reported, then destroys the directly launched process as well.
				runTime.exec("kill -9 " + pidMaude);
				maudeProcess.destroy();

				sendToLog("\n============================== Process killed ==============================\n");
				buffLogFile.flush();
				buffLogFile.close();
				buffLogFile = null;

				thFlushLogfile.finishThread();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Writes into the log file.
	 * 
	 * @param txt
	 *            <code>String</code>
	 */
	protected void sendToLog(String txt) {

		// Nothing is written when logging is disabled, and write errors are ignored.
		try {
			if(this.isEnableLogging())
				buffLogFile.write(txt);
		} catch (IOException e) {

		}
	}

	/**
	 * Kills Maude if it is still running when the object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {

		killMaude();
		super.finalize();
	}

	/**
	 * Avoids buffering
	 * 
	 */
	private class FlushLogFileThread extends Thread {

		private volatile boolean finish = false;
		private int flushInterval = 0;

		public FlushLogFileThread(int flushInterval) {

			super("FlushLogFileThread");
			this.flushInterval = flushInterval;
		}

		@Override
		public void run() {

			while (!finish) {

				try {
					// Quit and kill set buffLogFile to null before stopping this thread, so the
					// check avoids flushing a closed writer.
					if (buffLogFile != null)
						buffLogFile.flush();
					// The interval is in seconds, e.g. 5 gives 5000 ms between flushes.
					sleep(this.flushInterval * 1000); // seconds

				} catch (Exception e) {

				}
			}
		}

		/**
		 * Only sets the flag without interrupting, so the thread ends after its current sleep.
		 */
		private void finishThread() {

			finish = true;
		}
	}

	public String getCommandFromPref() {
		return commandFromPref;
	}

	public void setCommandFromPref(String commandFromPref) {
		this.commandFromPref = commandFromPref;
	}

	public String getRunType() {
		return runType;
	}

	public void setRunType(String runType) {
		this.runType = runType;
	}

	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	public String getLogName() {
		return logName;
	}

	public void setLogName(String logName) {
		this.logName = logName;
	}

	public boolean isClearOnLaunch() {
		return clearOnLaunch;
	}

	public void setClearOnLaunch(boolean clearOnLaunch) {
		this.clearOnLaunch = clearOnLaunch;
	}

	public boolean isEnableLogging() {
		return enableLogging;
	}

	public void setEnableLogging(boolean enableLogging) {
		this.enableLogging = enableLogging;
	}

	public boolean isEnableConsole() {
		return enableConsole;
	}

	public void setEnableConsole(boolean enableConsole) {
		this.enableConsole = enableConsole;
	}

	public int getFlushInterval() {
		return flushInterval;
	}

	public void setFlushInterval(int flushInterval) {
		this.flushInterval = flushInterval;
	}

	public boolean isAutoConfig() {
		return autoConfig;
	}

}
