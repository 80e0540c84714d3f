package uk.ac.le.cs.moment2.kernel.init;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.IMaudeProcessBatch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

import uk.ac.le.cs.moment2.standalone.InitializeEngineStandalone;
import uk.ac.le.cs.moment2.standalone.Moment2CmdLauncher;

/**
 * Describes the kernel: the Maude files that are loaded, in order, into a new Maude process.
 */
public class KernelConfiguration {

	/**
	 * Kernel files in load order. Entry 0 of each row is the file name relative to the kernel path.
	 */
	public static final String[][] kernelFiles = {
		{"moment2-gt.maude"},
		{"moment2-syntax.maude"},
		{"moment2-engine.maude"}
	};

	/**
	 * Maude with the kernel loaded, started by the first getMaudeProcess and returned to the later
	 * ones.
	 */
	private IMaudeProcessBatch maudeProcess_;

	/**
	 * Copies the input stream to the end of the output stream, closes the input and returns the output stream.
	 */
	public static OutputStream copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
		in.close();
		return out;
	}

	/**
	 * Starts Maude the first time with the settings of the plug-in's preference store: keys
	 * "maude", "os" (a Moment2CmdLauncher OS_* constant), "kernelPath", "logPath" and "logName".
	 */
	public synchronized IMaudeProcessBatch getMaudeProcess(IProgressMonitor monitor) {
		if (maudeProcess_ == null) {
			IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("uk.ac.le.cs.moment2.mt");
			String maudePath = prefs.get("maude", "maude");
			maudeProcess_ = new InitializeEngineStandalone(maudePath, maudePath,
					prefs.getInt("os", Moment2CmdLauncher.OS_LINUX), prefs.get("kernelPath", "kernel"),
					prefs.get("logPath", System.getProperty("java.io.tmpdir")), prefs.get("logName", "moment2.log"))
					.initializeMaudeProcess();
		}
		return maudeProcess_;
	}
}
