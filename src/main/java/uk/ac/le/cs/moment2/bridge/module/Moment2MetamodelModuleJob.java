/*
 * Eclipse background job that turns a workspace model file into a .maude file next to it. run
 * checks the source path, loads the model through the registry, feeds its top-level contents to a
 * Moment2MetamodelModule and writes toModule("MOMENT2-GT") to the target, reporting three units of
 * progress. Cancellation is checked after each step; performCancel deletes the target file and
 * needs the target file that run sets before its first check.
 */
package uk.ac.le.cs.moment2.bridge.module;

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

public class Moment2MetamodelModuleJob extends Job {
	
	protected IPath sourcePath_;
	private IFile sourceFile_;
	protected IPath targetPath_;
	private IFile targetFile_;

	public Moment2MetamodelModuleJob(String name, IPath source) {
		super(name);
		this.sourcePath_ = source;
	}
	
	protected IStatus run(IProgressMonitor monitor) {
		Resource model = null;
		monitor.beginTask("Generating Term", 3);
		monitor.subTask("Validating the input file...");
		if (sourcePath_ == null) 
			return new Status(IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", IStatus.OK, "Source model path invalid.", null);
		sourceFile_ = ResourcesPlugin.getWorkspace().getRoot().getFile(sourcePath_);
		// The target keeps the source's folder and name with the extension swapped, e.g.
		// /proj/m/fam.ecore becomes /proj/m/fam.maude.
		targetPath_ = sourcePath_.removeFileExtension().addFileExtension("maude");
		targetFile_ = ResourcesPlugin.getWorkspace().getRoot().getFile(targetPath_);
			
		if (sourceFile_ == null || !sourceFile_.exists())
			return new Status(IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", IStatus.OK, "Source model file does not exist.", null);
			
		if (monitor.isCanceled())
			return performCancel(monitor);
				
		monitor.worked(1);	
		monitor.subTask("Generating MOMENT representation for the model...");
		try { 
			// Any exception while loading becomes an error status, and no target file is written.
			model = Moment2Registry.getDefault().loadModel(sourceFile_.getFullPath().toString(), false);
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", IStatus.OK, "The corresponding model has not been found.", null);
		}
			
		if (monitor.isCanceled())
			return performCancel(monitor);
				
		monitor.worked(1);
		monitor.subTask("Saving the output file...");
		try {
			Moment2MetamodelModule mod = new Moment2MetamodelModule();
			// Every top-level object is cast to EPackage, so a non-package root throws and is
			// reported as a write error.
			mod.addMetamodel(model.getContents());
			setFileContents(mod.toModule("MOMENT2-GT"), monitor);
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", IStatus.OK, "An error has ocurred while writing the output term.", null);
		}
			
		if (monitor.isCanceled()) 
			return performCancel(monitor);
				
		monitor.worked(1);
		monitor.done();
		return new Status(IStatus.OK, "uk.ac.le.cs.moment2.mt.bridge", IStatus.OK, "Transformation performed succesfully", null);	
	}
	
	/**
	 * A missing file is created; an existing one is overwritten with force and local history kept.
	 * Bytes use the platform default charset.
	 */
	private void setFileContents(String outputTerm, IProgressMonitor monitor) throws CoreException, IOException {
		if (!targetFile_.exists())
			targetFile_.create(new ByteArrayInputStream(outputTerm.getBytes()), true, monitor);
		else
			targetFile_.setContents(new ByteArrayInputStream(outputTerm.getBytes()), true, true, monitor);	
	}
	
	/**
	 * Deletes the target if it exists, so cancelling at the first check also removes a file left
	 * by an earlier run, and cancelling after the write removes the new output. A failed delete
	 * returns ERROR instead of CANCEL.
	 */
	private IStatus performCancel(IProgressMonitor monitor) {
		if (targetFile_.exists())
			try {
				targetFile_.delete(true, monitor);
			} catch (CoreException e) {
				e.printStackTrace();
				return new Status(IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", IStatus.OK, "Unable to restore the workspace. An error has ocurred while removing the result file.", null);
			}
		return new Status(IStatus.CANCEL, "uk.ac.le.cs.moment2.mt.bridge", IStatus.OK, "Transformation canceled by the user", null);
	}

}
