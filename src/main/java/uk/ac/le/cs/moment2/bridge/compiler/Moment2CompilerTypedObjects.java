/*
 * Writes every object of an EMF resource as a term. The output has an nsUri header taken from the
 * first root's package, then one "< oid : Class | ... >" block per object in tree order, all
 * wrapped in << and >>. A resource with no contents gives "<< (none).ObjCol >>".
 */
package uk.ac.le.cs.moment2.bridge.compiler;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class Moment2CompilerTypedObjects {
	
	public static String compileModel(Resource r) throws Exception{
		String term = "";
		String uriInfo = "";
		
		// Proxies are resolved before traversal so that references point to loaded objects when
		// their oids are built.
		EcoreUtil.resolveAll(r);
		
		if (r.getContents().size() > 0)
			uriInfo += "***$* nsUri(\"" + r.getContents().get(0).eClass().getEPackage().getNsURI().toString() + "\")\n\n";
		
		TreeIterator<EObject> iter = r.getAllContents();
		
		while (iter.hasNext()){			
			EObject obj = iter.next();
			term += compileObject(obj);
		}
		if (r.getContents().size() > 0)
			term = "<<\n " + term + ">>\n\n";
		else
			term = "<< (none).ObjCol >>\n\n";
		
		
		
		return uriInfo + term;
	}
	
	public static String compileObject(EObject obj) throws Exception{
		String term = "";
		
		// The block header pairs the object's metaOid with its package-qualified class name.
		term += "	< " + Moment2CompilerUtils.buildMetaOid(obj)  + " : " + Moment2CompilerUtils.buildStructuredName(obj.eClass())+" | \n";
		term += "		(class : \"" + Moment2CompilerUtils.buildStructuredName(obj.eClass()) + "\")";

		// The comma is added only when feature fragments follow the class property.
		if (obj.eClass().getEAllStructuralFeatures().size() > 0)
			term += ",\n";
		else
			term += "\n";
		
		term += Moment2CompilerFeatures.compileFeatures(obj);
		
		term += "	>\n";
				
		return term;
	}

}
