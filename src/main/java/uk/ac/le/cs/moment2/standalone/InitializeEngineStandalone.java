/*
 * Starts a Maude process, builds one kernel file and loads it into that process. The launch
 * command is chosen from the OS code passed to the constructor. The kernel files named in
 * KernelConfiguration.kernelFiles are joined into COMPACT_KERNEL.maude inside the kernel
 * directory, and that file is run as jobs on the process. initializeMaudeProcess keeps the process
 * in a field for getMaudeProcessBatch and also returns it. If the launch fails, a RuntimeException
 * is thrown; on a parse or I/O error, Maude is killed first.
 */
package uk.ac.le.cs.moment2.standalone;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.IMaudeProcessBatch;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.internal.SimpleMaudeProcessBatch;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.messages.Messages;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.parser.ParseException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.Path;

import uk.ac.le.cs.moment2.kernel.init.KernelConfiguration;

public class InitializeEngineStandalone {

	private SimpleMaudeProcessBatch  maudeProcessBatch;
	private String maudePath_;
	private String fullMaudePath_;
	private int os; 
	private String kernelPath_;
	private String logPath_;
	private String logName_;
	
	public InitializeEngineStandalone(String maudePath, String fullMaudePath, int os, String kernelPath, String logPath, String logName) {
		this.maudePath_ = maudePath;
		this.fullMaudePath_ = fullMaudePath;
		this.os = os;
		this.kernelPath_ = kernelPath;
		this.logPath_ = logPath;
		this.logName_ = logName;
	}
	
	
	public SimpleMaudeProcessBatch initializeMaudeProcess() {
		
		maudeProcessBatch = new SimpleMaudeProcessBatch();
		String commandFromPref = "";

		// The cases use the OS constants from Moment2CmdLauncher. Any other value, such as the -1
		// that getMaudeOSConstant returns for an unknown name, leaves commandFromPref empty.
		switch(this.os) {
			case Moment2CmdLauncher.OS_WIN9X: 
				commandFromPref = Messages.getString("MaudeDaemon.PREF_WIN9X_COMMAND");
				break;
			case Moment2CmdLauncher.OS_WINNT: 
				commandFromPref = Messages.getString("MaudeDaemon.PREF_WINNT_COMMAND");
				break;
			case Moment2CmdLauncher.OS_LINUX: 
				commandFromPref = Messages.getString("MaudeDaemon.PREF_LINUX_COMMAND");
				break;
			case Moment2CmdLauncher.OS_MACOSX: 
				commandFromPref = Messages.getString("MaudeDaemon.PREF_MACOSX_COMMAND");
				break;
		};	
		maudeProcessBatch.setConfigurationParameters(maudePath_, fullMaudePath_, logPath_, logName_, true, true, true, 10, Messages.getString("MaudeDaemon.PREF_RUNCORE_VALUE"),commandFromPref);

		// run maude
		try{
			boolean result = maudeProcessBatch.execMaude();
			if(!result) {
				// This RuntimeException is not one of the types caught below, so no killMaude call
				// is made for a failed launch.
				throw new RuntimeException("Maude could not be launched.");
			} else {
				System.out.println("Running Maude...");
				
				// run kernel 
				Path filePath = new Path(kernelPath_+"/"+"COMPACT_KERNEL.maude");
				// Opening the stream replaces any COMPACT_KERNEL.maude already there. The kernel
				// files are appended in the order of the kernelFiles array, and the first element
				// of each entry is a file name relative to kernelPath_.
				try (FileOutputStream fileOS = new FileOutputStream(filePath.toOSString())) {
					BufferedOutputStream bufferedOS = new BufferedOutputStream(fileOS);

					for (String[] kernelEntry: KernelConfiguration.kernelFiles){
						File f = new File(kernelPath_+"/"+kernelEntry[0]);
						FileInputStream fin = new FileInputStream(f);
						KernelConfiguration.copyStream(fin, bufferedOS);
					}
					// Try-with-resources closes only fileOS, not the buffer wrapped around it.
					// Without this flush, the bytes still in the buffer would never reach the
					// file.
					bufferedOS.flush();
				}
				// The file is reopened only after the writing stream has closed, so the whole
				// joined kernel is read.
				try (FileInputStream fIS = new FileInputStream(filePath.toOSString())) {
					maudeProcessBatch.createAndRunJobs(fIS);
					// Blocks until the kernel jobs finish, so the caller gets a process that has
					// already been given the kernel.
					maudeProcessBatch.waitUntilFinish();
				}
			}
		}catch (ParseException | IOException e) {
			// Maude is killed, and the caller gets the error instead of a process without the
			// kernel.
			maudeProcessBatch.killMaude();
			throw new RuntimeException(e);
		}

		return maudeProcessBatch;
	}

	/**
	 * Returns null until initializeMaudeProcess has run.
	 */
	public IMaudeProcessBatch getMaudeProcessBatch(){
		
		return maudeProcessBatch;
	}
}
