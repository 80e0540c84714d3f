/*
 * Starts a Moment2 transformation from an Eclipse launch configuration. It reads the
 * transformation name, the metamodel paths, the input and output model names and five boolean
 * options, asks the plugin for a job built from them, and blocks until that job ends. Missing
 * attributes take defaults: an empty name, empty lists, the three consistency flags on and the two
 * simulation flags off.
 */
package uk.ac.le.cs.moment2.mt.jobs;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

import uk.ac.le.cs.moment2.mt.LaunchConfigurationConstants;
import uk.ac.le.cs.moment2.mt.Moment2;

public class Moment2LaunchConfigurationDelegate extends
		LaunchConfigurationDelegate {
	
	

	/**
	 * The unchecked casts assume that each list attribute was stored as a list of strings.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void launch(ILaunchConfiguration launchConfig, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		Job job;
		try {
			// The arguments are passed by position, so their order must follow the parameters of
			// getMoment2Job.
			job = 
				Moment2.getDefault().getMoment2Job(
						launchConfig.getAttribute(LaunchConfigurationConstants.TRANSFORMATION_NAME, ""),
						(ArrayList<String>) launchConfig.getAttribute(LaunchConfigurationConstants.METAMODEL_FILE_PATH, new ArrayList<String>()), 
						(ArrayList<String>) launchConfig.getAttribute(LaunchConfigurationConstants.INPUT_MODEL_NAME, new ArrayList<String>()), 
						(ArrayList<String>) launchConfig.getAttribute(LaunchConfigurationConstants.OUTPUT_MODEL_NAME, new ArrayList<String>()),
						launchConfig.getAttribute(LaunchConfigurationConstants.CONSISTENT_DESTROY, true), 
						launchConfig.getAttribute(LaunchConfigurationConstants.CONSISTENT_REMOVE, true),
						launchConfig.getAttribute(LaunchConfigurationConstants.CONSISTENT_UPDATE, true), 
						launchConfig.getAttribute(LaunchConfigurationConstants.BASIC_TIME_SAMPLING, false), 
						launchConfig.getAttribute(LaunchConfigurationConstants.EVENT_DRIVEN_SIMULATION, false));
			// Waits for the job before returning; a job that did not end OK, or an exception, fails
			// the launch with its status.
			job.join();
			if (!job.getResult().isOK())
				throw new CoreException(job.getResult());
		} catch (InterruptedException e) {
			// An interrupted wait is only printed, so the launch returns normally without checking
			// the job's result.
			e.printStackTrace();
		} catch (CoreException e) {
			// Rethrown unchanged, so a failed job status reaches the caller as it is and is not
			// wrapped again below.
			throw e;
		} catch (Exception e) {
			// Any other exception, such as one raised while building the job, becomes an ERROR
			// status with the plugin id and the original exception as its cause.
			throw new CoreException(new Status(IStatus.ERROR, Moment2.PLUGIN_ID, 0, e.getMessage(), e));
		}
		
	}
}
