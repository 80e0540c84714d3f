/*
 * Static queries that read a parsed Transformation's parameters, in order, into namespace prefixes
 * or TransfArgument objects.
 */
package uk.ac.le.cs.moment2.mt;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import uk.ac.le.cs.moment2transformation.Transformation;
import uk.ac.le.cs.moment2transformation.TypedModel;

public class Moment2FrontEndQueries {

	/**
	 * The value argument is not read; the result holds one namespace prefix per parameter, in
	 * parameter order.
	 */
	public static ArrayList<String> readTransformationArguments(Transformation t, int value) 
			throws Exception {
		ArrayList<String> nsPrefixList = new ArrayList<String>();
		for(TypedModel tm : t.getParameters()) {
			nsPrefixList.add(tm.getModelType().getNsPrefix());
		}
		return nsPrefixList;
	}
	
	public static ArrayList<TransfArgument> getTransfArguments(Transformation t)
			throws Exception {
		ArrayList<TransfArgument> transfArgs = new ArrayList<TransfArgument>(); 
		for(TypedModel tm : t.getParameters()) {
			TransfArgument arg = new TransfArgument(tm.getModelType().getNsPrefix());
			arg.setDomainName(tm.getName());
			// Metamodels loaded from a platform plug-in URI get no metamodel path; the others are
			// resolved through the workspace root to an IFile, and its file-system location is
			// stored.
			if(!tm.getModelType().eResource().getURI().isPlatformPlugin()) {
				IFile f = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(tm.getModelType().eResource().getURI().toPlatformString(true)));
				IPath mmPath = f.getLocation();
				arg.setMetamodelPath(mmPath);
			}
			transfArgs.add(arg);
		}
		return transfArgs;
	}	
}
