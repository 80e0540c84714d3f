package uk.ac.le.cs.moment2.bridge.compiler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Collects the objects that the compiled features reference in other models.
 */
public class Moment2CompilerExternalObjects {

	public List<EObject> externalEObjects = new ArrayList<EObject>();
}
