/*
 * Eclipse background Job that loads the workspace model at the source path through
 * Moment2Registry, compiles it with Moment2CompilerTypedObjects, and writes the term to a sibling
 * file with the "maude" extension. Progress is reported in three units: validating, loading, and
 * writing. A cancel is checked after each step and removes the target file. Failures return ERROR
 * statuses rather than throwing.
 */
package uk.ac.le.cs.moment2.bridge.compiler;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.resource.Resource;

import uk.ac.le.cs.moment2.registry.Moment2Registry;

public class Moment2CompilerTypedObjectsJob  extends Job
{

	/**
	 * The path given at construction; the three file fields are derived from it in run.
	 */
	protected IPath sourcePath_;
	private IFile sourceFile_;
	protected IPath targetPath_;
	private IFile targetFile_;
	
	public Moment2CompilerTypedObjectsJob(String name, IPath source)
	{
		super(name);
		sourcePath_ = source;
	}
	
	protected IStatus run(IProgressMonitor monitor) 
	{
		Resource model = null;
		monitor.beginTask("Generating Term", 3);
		monitor.subTask("Validating the input file...");
		
		if (sourcePath_ == null)
			return new Status(IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", 0, "Source model path invalid.", null);
		
		sourceFile_ = ResourcesPlugin.getWorkspace().getRoot().getFile(sourcePath_);
		// The target replaces the source extension, e.g. /p/m.xmi becomes /p/m.maude.
		targetPath_ = sourcePath_.removeFileExtension().addFileExtension("maude");
		targetFile_ = ResourcesPlugin.getWorkspace().getRoot().getFile(targetPath_);
		
		if (sourceFile_ == null || !sourceFile_.exists())
			return new Status(IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", 0, "Source model file does not exist.", null);
		
		// targetFile_ is already assigned here, so performCancel can always check it.
		if (monitor.isCanceled())
			return performCancel(monitor);	 

		monitor.worked(1);
		
		monitor.subTask("Generating MOMENT representation for the model...");
		try
		{
			// Any exception from loading is reported as a missing model, and the original cause is
			// discarded.
			model = Moment2Registry.getDefault().loadModel(sourceFile_.getFullPath().toString(), false);
		}
		catch(Exception e)
		{
			return new Status(IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", 0, "The corresponding model has not been found.", null);
		}
		
		if (monitor.isCanceled())
			return performCancel(monitor);	 

		monitor.worked(1);
		monitor.subTask("Saving the output file...");
		
		try
		{
			// Compilation and writing share one try, so an exception from either one gives the
			// same write-error status.
			setFileContents(Moment2CompilerTypedObjects.compileModel(model), monitor);
		}
		catch (Exception e)
		{
			return new Status(IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", 0, "An error has ocurred while writing the output term.", null);
		}
		
		// A cancel at this point deletes the file that was just written.
		if (monitor.isCanceled())
			return performCancel(monitor);	 

		monitor.worked(1);
		monitor.done();
		
		return new Status(IStatus.OK, "uk.ac.le.cs.moment2.mt.bridge", 0, "Transformation performed succesfully", null);
		
	}

	/**
	 * Creates the file if it is absent and replaces its contents otherwise. In both cases force is
	 * true and the bytes use the platform default charset.
	 */
	private void setFileContents(String outputTerm, IProgressMonitor monitor) throws CoreException, IOException
	{
		if (!targetFile_.exists())
			targetFile_.create(new ByteArrayInputStream(outputTerm.getBytes()), true, monitor); 
		else
			targetFile_.setContents(new ByteArrayInputStream(outputTerm.getBytes()), true, true, monitor);
		

	}

	/**
	 * Deleting the output restores the workspace; if deletion fails, the result is an ERROR status
	 * instead of CANCEL.
	 */
	private IStatus performCancel(IProgressMonitor monitor)
	{
		if (targetFile_.exists())
		{
			try 
			{
				targetFile_.delete(true, monitor);
			} 
			catch (CoreException e) 
			{
				e.printStackTrace();
				return new Status(IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", 0, "Unable to restore the workspace. An error has ocurred while removing the result file.", null);
			}
		}
		return new Status(IStatus.CANCEL, "uk.ac.le.cs.moment2.mt.bridge", 0, "Transformation canceled by the user", null);		
	}

	
	
}
