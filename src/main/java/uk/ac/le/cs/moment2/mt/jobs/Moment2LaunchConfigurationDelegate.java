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

import uk.ac.le.cs.moment2.mt.Moment2;

public class Moment2LaunchConfigurationDelegate extends
		LaunchConfigurationDelegate {
	
	

	/**
	 * getAttribute returns a raw List, so the casts to ArrayList are unchecked.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void launch(ILaunchConfiguration launchConfig, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		Job job;
		try {
			// Missing attributes fall back to an empty name, empty lists, all three consistency
			// checks on and both time sampling strategies off.
			job = 
				Moment2.getDefault().getMoment2Job(
						launchConfig.getAttribute("TransformationName", ""),
						(ArrayList<String>) launchConfig.getAttribute("MetamodelFilePath", new ArrayList<String>()), 
						(ArrayList<String>) launchConfig.getAttribute("InputModelName", new ArrayList<String>()), 
						(ArrayList<String>) launchConfig.getAttribute("OutputModelName", new ArrayList<String>()),
						launchConfig.getAttribute("ConsistentDestroy", true), 
						launchConfig.getAttribute("ConsistentRemove", true),
						launchConfig.getAttribute("ConsistentUpdate", true), 
						launchConfig.getAttribute("BasicTimeSamplingStrategy", false), 
						launchConfig.getAttribute("MaximalTimeSamplingStrategy", false));
			// Waits for the job before returning; a job that did not end OK, or an exception, fails
			// the launch with its status.
			job.join();
			if (!job.getResult().isOK())
				throw new CoreException(job.getResult());
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, Moment2.PLUGIN_ID, 0, e.getMessage(), e));
		}
		
	}
}
