package uk.ac.le.cs.moment2.bridge.compiler;

import org.eclipse.emf.ecore.EObject;

/**
 * Compiles the features of one object of a model; references into other models are compiled
 * as metaOid terms like any other.
 */
public class Moment2CompilerFeatures {

	public static String compileFeatures(EObject obj) throws Exception {
		return Moment2CompilerFeaturesExternalObjects.compileFeatures(new Moment2CompilerExternalObjects(), obj);
	}
}
