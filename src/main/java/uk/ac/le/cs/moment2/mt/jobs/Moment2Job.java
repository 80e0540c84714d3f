/*
 * Runs one model-transformation task as an Eclipse background job with four units of progress. It
 * gets a running Maude process from the kernel configuration, wraps it and gives it to the task,
 * then calls the task's compile, execute and processOutputs in that order, each passing its string
 * to the next. It returns OK when the steps finish, ERROR when no running process is available or
 * compilation throws, and CANCEL when the job is cancelled before setup.
 */
package uk.ac.le.cs.moment2.mt.jobs;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.IMaudeProcessBatch;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import uk.ac.le.cs.moment2.extendedmdt.SecureMaudeProcessBatch;
import uk.ac.le.cs.moment2.kernel.Moment2Kernel;
import uk.ac.le.cs.moment2.mt.Moment2;

public class Moment2Job extends Job
{
	/**
	 * Wrapper around the kernel's Maude process, created anew on each run and shared with the
	 * task; it stays null until run reaches setup.
	 */
	protected SecureMaudeProcessBatch smaudeProcessBatch;
	protected Moment2Task task;
	
	public Moment2Job(String name, Moment2Task task)
	{
		super(name);
		this.task = task;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		monitor.beginTask("Executing Model Transformation", 4);
		monitor.subTask("Initializing Maude process...");
		IMaudeProcessBatch maudeProcessBatch = Moment2Kernel.getConfiguration().getMaudeProcess(monitor);
		// A null or stopped process skips every step and falls through to the ERROR status at the
		// end.
		if (maudeProcessBatch != null && maudeProcessBatch.isRunning())
		{
		    // Cancellation is checked only here, before the task gets a process; the later steps
		    // run to the end even if the monitor is cancelled.
		    if (monitor.isCanceled())
		    {
		        return performCancel(monitor);
		    }

		    smaudeProcessBatch = new SecureMaudeProcessBatch(maudeProcessBatch);
		    // Must come before compile, because the task sends all its Maude commands through this
		    // batch.
		    task.setSmaudeProcessBatch(smaudeProcessBatch);
		    monitor.worked(1);
		    
		    monitor.subTask("Compiling...");
		    String module;
		    try
		    {
		        module = task.compile();
		    }
		    catch (Exception e)
		    {
		        // Only compilation failures become an ERROR status carrying the exception; execute
		        // and processOutputs are not wrapped here.
		        return new Status(IStatus.ERROR, Moment2.PLUGIN_ID, 0, e.getMessage(), e);
		    }
		    monitor.worked(1);
		    
		    monitor.subTask("Executing...");
		    String result = task.execute(module);
		    monitor.worked(1);
		    
		    monitor.subTask("Post-process...");
		    task.processOutputs(result);		    
		    monitor.worked(1);			
			return new Status(IStatus.OK, Moment2.PLUGIN_ID, 0,"Transformation executed.",null);
		}
        return new Status(IStatus.ERROR, Moment2.PLUGIN_ID, 0,"Unable to access to the transformations engine",null);
	}

	private IStatus performCancel(IProgressMonitor monitor)
	{
		return new Status(IStatus.CANCEL, Moment2.PLUGIN_ID, 0,"Transformation canceled by the user",null);
	}

}
