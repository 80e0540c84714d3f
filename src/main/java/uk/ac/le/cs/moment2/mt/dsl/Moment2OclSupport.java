package uk.ac.le.cs.moment2.mt.dsl;

import org.eclipse.emf.ecore.EClassifier;

import uk.ac.le.cs.moment2transformation.InfixOperator;
import uk.ac.le.cs.moment2transformation.Variable;
import uk.ac.le.cs.moment2transformation.VariableExp;

/**
 * Type and operator queries on the expressions of a linked transformation.
 */
public class Moment2OclSupport {

	/**
	 * The type of the variable the expression refers to.
	 */
	public static EClassifier getType(VariableExp ve) {
		return getType(ve.getReferredVariable());
	}

	/**
	 * The class of the object template that declares the variable, or the type of the property
	 * whose value first binds it.
	 */
	public static EClassifier getType(Variable v) {
		return v.getType();
	}

	/**
	 * The operator's literal is the Maude operator it is written as.
	 */
	public static String getMaudeInfixOperator(InfixOperator op) {
		return op.getLiteral();
	}
}
