package uk.ac.le.cs.moment2.examples;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.emf.common.util.URI;
import org.osgi.framework.Bundle;

import uk.ac.le.cs.moment2.bridge.compiler.Moment2CompilerTypedObjectsJob;
import uk.ac.le.cs.moment2.bridge.module.Moment2MetamodelModuleJob;
import uk.ac.le.cs.moment2.bridge.parser.Moment2MomentBuilderJob;
import uk.ac.le.cs.moment2.bridge.simplifier.CleanModel;
import uk.ac.le.cs.moment2.bridge.simplifier.MetamodelSimplifier;
import uk.ac.le.cs.moment2.mt.LaunchConfigArgumentsProcess;
import uk.ac.le.cs.moment2.mt.LaunchConfigurationConstants;
import uk.ac.le.cs.moment2.mt.Moment2FrontEndQueries;
import uk.ac.le.cs.moment2.mt.TransfArgument;
import uk.ac.le.cs.moment2.mt.dsl.resource.Moment2TransformationResource;
import uk.ac.le.cs.moment2.registry.Moment2Registry;
import uk.ac.le.cs.moment2.standalone.Moment2CmdLauncher;
import uk.ac.le.cs.moment2transformation.Moment2Root;

/**
 * Does what the Eclipse IDE does with the plug-ins, in the Eclipse platform started with
 * the bundles of target/bundles. Arguments: a folder, made a workspace project, then one of
 * <pre>
 *   launch file.moment2 inputs outputs           (one model per parameter, comma-separated, "none" for none)
 *   compile|module|build|clean|simplify file
 * </pre>
 * with files relative to the folder. Run from the project root, as the kernel is stubs/kernel.
 */
public class Moment2Host {

	public static void main(String[] args) throws Exception {
		try {
			String status = call(startPlatform(), args);
			if (status != null)
				System.out.println(status);
		} finally {
			EclipseStarter.shutdown();
		}
		// As Eclipse's launcher does, which also ends the Maude process that the kernel keeps.
		System.exit(0);
	}

	/**
	 * Starts the platform over a new workspace in target and returns this example's bundle.
	 */
	public static Bundle startPlatform() throws Exception {
		File area = Files.createTempDirectory(Paths.get("target"), "platform").toFile();
		String bundles = "";
		File[] jars = new File("target/bundles").listFiles();
		// The framework stops them in the reverse order: in name order the debug plug-in, which
		// needs the workspace at its stop, stops before the resources plug-in.
		Arrays.sort(jars);
		for (File jar : jars) {
			String name = jar.getName();
			if (name.startsWith("org.eclipse.osgi-"))
				continue;
			// The services these need must be up before the resources plug-in starts.
			boolean early = name.matches("(org\\.apache\\.felix\\.scr|org\\.osgi\\.|org\\.eclipse\\.equinox\\.(common|registry|preferences)|org\\.eclipse\\.core\\.contenttype).*");
			bundles += (bundles.isEmpty() ? "" : ",") + "reference:file:" + jar.getAbsolutePath() + (early ? "@1:start" : "@start");
		}
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.bundles", bundles);
		properties.put("osgi.instance.area", new File(area, "workspace").toURI().toString());
		properties.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
		properties.put("osgi.install.area", area.toURI().toString());
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.noShutdown", "true");
		properties.put("osgi.clean", "true");
		EclipseStarter.setInitialProperties(properties);
		for (Bundle bundle : EclipseStarter.startup(new String[] {"-consoleLog"}, null).getBundles())
			if ("uk.ac.le.cs.moment2.examples".equals(bundle.getSymbolicName()))
				return bundle;
		return null;
	}

	/**
	 * Runs the arguments with this class as the bundle loads it, where the plug-ins' classes are.
	 */
	public static String call(Bundle host, String... args) throws Exception {
		return (String) host.loadClass(Moment2Host.class.getName()).getMethod("run", String[].class).invoke(null, (Object) args);
	}

	/**
	 * Returns the status of the job that ran or of a launch that failed, or null.
	 */
	public static String run(String[] args) throws Exception {
		File folder = new File(args[0]).getAbsoluteFile();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(folder.getName());
		if (!project.exists()) {
			IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(folder.getName());
			description.setLocation(new Path(folder.getPath()));
			project.create(description, null);
		}
		project.open(null);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);

		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("uk.ac.le.cs.moment2.mt");
		preferences.put("maude", "/usr/bin/maude");
		preferences.putInt("os", Moment2CmdLauncher.OS_LINUX);
		preferences.put("kernelPath", new File("stubs/kernel").getAbsolutePath());
		preferences.put("logPath", new File("target").getAbsolutePath());
		preferences.put("logName", "moment2-host.log");
		// The project's metamodels are known to the registry, as in an IDE that has used them.
		for (IResource member : project.members())
			if ("ecore".equals(member.getFileExtension()))
				Moment2Registry.getDefault().loadMetamodel(member.getLocation().toString());

		IFile file = project.getFile(args[2]);
		Job job;
		switch (args[1]) {
			case "launch":
				try {
					launch(file, args[3].split(","), args[4].split(","));
				} catch (CoreException e) {
					// As the IDE shows a launch that failed
					return e.getStatus().toString();
				}
				return null;
			case "compile":
				job = new Moment2CompilerTypedObjectsJob("Generating Term", file.getFullPath());
				break;
			case "module":
				job = new Moment2MetamodelModuleJob("Generating Module", file.getFullPath());
				break;
			case "build":
				job = new Moment2MomentBuilderJob("Building Model", file.getFullPath());
				break;
			case "clean":
				CleanModel.cleanModel(file);
				return null;
			case "simplify":
				MetamodelSimplifier.simplify(file);
				return null;
			default:
				throw new IllegalArgumentException("Unknown command " + args[1]);
		}
		job.schedule();
		job.join();
		return job.getResult().toString();
	}

	/**
	 * Launches the file through a launch configuration filled in as the launch tab does, with the
	 * model files for the transformation's parameters. The launch returns when the job is done.
	 */
	private static void launch(IFile file, String[] inputs, String[] outputs) throws Exception {
		Moment2TransformationResource resource = new Moment2TransformationResource(URI.createPlatformResourceURI(file.getFullPath().toString(), true));
		resource.load(null);
		resource.getParser().doLinking();
		ArrayList<TransfArgument> transfArgs = Moment2FrontEndQueries.getTransfArguments(((Moment2Root) resource.getContents().get(0)).getTransformation());
		for (int i = 0; i < transfArgs.size(); i++) {
			if (!inputs[i].equals("none"))
				transfArgs.get(i).setSourcePath(file.getProject().getFile(inputs[i]).getLocation());
			if (!outputs[i].equals("none"))
				transfArgs.get(i).setTargetPath(file.getProject().getFile(outputs[i]).getLocation());
		}
		LaunchConfigArgumentsProcess arguments = new LaunchConfigArgumentsProcess(transfArgs);
		ILaunchConfigurationWorkingCopy configuration = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("uk.ac.le.cs.moment2.mt.launchConfigurationType").newInstance(null, file.getName());
		configuration.setAttribute(LaunchConfigurationConstants.TRANSFORMATION_NAME, file.getLocation().toString());
		configuration.setAttribute(LaunchConfigurationConstants.METAMODEL_NSPREFIX, arguments.getNsPrefixes());
		configuration.setAttribute(LaunchConfigurationConstants.METAMODEL_DOMAIN_NAME, arguments.getDomainNames());
		configuration.setAttribute(LaunchConfigurationConstants.METAMODEL_FILE_PATH, arguments.getMetamodelPaths());
		configuration.setAttribute(LaunchConfigurationConstants.INPUT_MODEL_NAME, arguments.getInputModelPaths());
		configuration.setAttribute(LaunchConfigurationConstants.OUTPUT_MODEL_NAME, arguments.getOutputModelPaths());
		configuration.launch(ILaunchManager.RUN_MODE, null);
	}
}
