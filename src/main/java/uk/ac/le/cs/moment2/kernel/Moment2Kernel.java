package uk.ac.le.cs.moment2.kernel;

import uk.ac.le.cs.moment2.kernel.init.KernelConfiguration;

/**
 * Holds the one kernel configuration that every transformation job shares, so the Maude process
 * it starts is kept between jobs.
 */
public class Moment2Kernel {

	private static KernelConfiguration configuration_ = new KernelConfiguration();

	public static KernelConfiguration getConfiguration() {
		return configuration_;
	}
}
