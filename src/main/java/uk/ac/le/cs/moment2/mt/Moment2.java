/*
 * Eclipse plug-in activator that keeps a static instance, set when the bundle starts and cleared
 * when it stops. Its helper builds a Moment2Interpreter with the default registry and returns the
 * job that interpreter creates.
 */
package uk.ac.le.cs.moment2.mt;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

import uk.ac.le.cs.moment2.registry.Moment2Registry;

public class Moment2 extends Plugin {

	// The shared instance
	private static Moment2 plugin;
	
	// The plug-in ID
	public static final String PLUGIN_ID = "uk.ac.le.cs.moment2.mt";

	
	
	/**
	 * The constructor
	 */
	public Moment2() {}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned after super.start, so getDefault returns null until the plug-in has started.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null again while and after the plug-in
		// shuts down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Moment2 getDefault() {
		return plugin;
	}
	
	public Job getMoment2Job(String trafoFullPath, ArrayList<String> filePaths, 
			ArrayList<String> inputModelNames, ArrayList<String> outputModelNames, 
			boolean consistentDestroy, boolean consistentRemove, boolean consistentUpdate, 
			boolean basicTimeSamplingStrategy, boolean maximalTimeSamplingStrategy) throws IOException {
		// filePaths become the metamodel paths and the two name lists become the input and output
		// model paths, all in parameter order. The constructor parses the file and may throw
		// IOException, and the returned job has already been scheduled.
		Moment2Interpreter interpreter = new Moment2Interpreter(Moment2Registry.getDefault(), trafoFullPath, 
																filePaths, inputModelNames, outputModelNames, 
																consistentDestroy, consistentRemove, consistentUpdate,
																basicTimeSamplingStrategy, maximalTimeSamplingStrategy);
		return interpreter.getMoment2Job();
	}

}
