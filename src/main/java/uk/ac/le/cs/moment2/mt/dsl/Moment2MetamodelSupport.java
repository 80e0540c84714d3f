package uk.ac.le.cs.moment2.mt.dsl;

import org.eclipse.emf.ecore.EClassifier;

import uk.ac.le.cs.moment2.bridge.compiler.Moment2CompilerUtils;

/**
 * Metamodel queries for the transformation code generators.
 */
public class Moment2MetamodelSupport {

	/**
	 * The Maude sort of a variable of the given type, as the bridge tags it: Oid for a class.
	 */
	public static String getMaudeType(EClassifier ec) {
		return Moment2CompilerUtils.obtainTypeTag(ec);
	}
}
