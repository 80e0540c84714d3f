/*
 * Walks an Ecore package tree and emits Maude-style equation text that describes it.
 * ProcessEPackage writes the package's own equations, then recurses into each classifier and each
 * subpackage. ProcessEClassifier dispatches on the metaclass to the class, enum or plain data-type
 * branch, and ProcessEClass goes on to emit equations for each feature the class declares. Every
 * line comes from an equation helper in MetamodelModuleUtils, prefixed by a tab (two for enum
 * literals), and the pieces are concatenated into one string with no state shared between calls.
 */
package uk.ac.le.cs.moment2.bridge.module;

import static uk.ac.le.cs.moment2.bridge.module.MetamodelModuleUtils.getGetBoolOp;
import static uk.ac.le.cs.moment2.bridge.module.MetamodelModuleUtils.getGetIntOp;
import static uk.ac.le.cs.moment2.bridge.module.MetamodelModuleUtils.getGetMetaEObjectOp;
import static uk.ac.le.cs.moment2.bridge.module.MetamodelModuleUtils.getGetOrderedSetMetaEObjectOp;
import static uk.ac.le.cs.moment2.bridge.module.MetamodelModuleUtils.getGetStringOp;
import static uk.ac.le.cs.moment2.bridge.module.MetamodelModuleUtils.getIsDefinedOp;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;

public class MetamodelModuleCompiler {
	
	/**
	 * Output order is the package's own equations, then each classifier's text, then each
	 * subpackage depth-first, so a nested package's text always follows its parent's.
	 */
	public static String ProcessEPackage(EPackage pk) {
		String result = "\t" + getIsDefinedOp(pk) + "\n" +
	                    "\t" + getGetStringOp(pk, "name", pk.getName()) + "\n" +
	                    "\t" + getGetStringOp(pk, "nsPrefix", pk.getNsPrefix()) + "\n" +
	                    "\t" + getGetStringOp(pk, "nsUri", pk.getNsURI()) + "\n" +
	                    "\t" + getGetOrderedSetMetaEObjectOp(pk, "eClassifiers", pk.getEClassifiers()) + "\n";
		for (EClassifier c : pk.getEClassifiers()) 
			result += ProcessEClassifier(c);
		for (EPackage subp : pk.getESubpackages())
			result += ProcessEPackage(subp);
		return result;
	}
	
	public static String ProcessEClassifier(EClassifier o) {
		String result = "";		
	    // Dispatching on the metaclass ID picks the EEnum branch for enums even though an EEnum is
	    // also an EDataType, so the default branch handles plain data types and any other
	    // classifier kind.
	    switch (o.eClass().getClassifierID()) {
	      case EcorePackage.EENUM:
	    	result += ProcessEEnum((EEnum) o);
	    	break;
	      case EcorePackage.ECLASS:
	    	result += ProcessEClass((EClass) o);
	    	break;
	      default:
	    	result += "\t" + getIsDefinedOp(o) + "\n" +
	    			  "\t" + getGetStringOp(o, "name", o.getName()) + "\n" +
	    			  "\t" + getGetStringOp(o, "instanceClassName", o.getInstanceClassName()) + "\n";
	    }
	    return result;
	}
	
	public static String ProcessEClass(EClass o) {
		String result = "";
		// A class named EObject produces no text at all, not even an isDefined equation; every
		// other class starts with its own sort declaration.
		if (!o.getName().equals("EObject")) {
			result += "\tsort " + MetamodelModuleUtils.qualifiedName(o) + " .\n";
			// Only supertypes held in the same resource become subsort targets; with none, the
			// sort goes under ecore/EObject. Example: class B in package prefix "p" extending A
			// and C, both local, gives "subsorts p/B < p/A p/C .".
			if (MetamodelModuleUtils.superTypesWithinModel(o).size() > 0) {
				result += "\tsubsorts " + MetamodelModuleUtils.qualifiedName(o) + " < ";
				EList<EClass> l = MetamodelModuleUtils.superTypesWithinModel(o);
				// Every supertype but the last is followed by a space, and the last one closes the
				// declaration with " .".
				for (EClass sc : l) 
					if (l.indexOf(sc) < l.size() - 1) 
						result += MetamodelModuleUtils.qualifiedName(sc) + " ";
					else
						result += MetamodelModuleUtils.qualifiedName(sc) + " .\n";
			}
			else
			    result += "\tsubsort " + MetamodelModuleUtils.qualifiedName(o) + " < ecore/EObject .\n";
			// Abstract classes get no constant constructor, so only concrete classes can be built
			// as terms.
			if (!o.isAbstract()) 
				result += "\top " + MetamodelModuleUtils.qualifiedName(o) + " : -> " + MetamodelModuleUtils.qualifiedName(o) + " [ctor] .\n";
			// The eAll* lists are emitted already flattened, so inherited supertypes and features
			// appear directly in the equations.
			result += "\t" + getIsDefinedOp(o) + "\n" +
			          "\t" + getGetStringOp(o, "name", o.getName()) + "\n" +
			          "\t" + getGetBoolOp(o, "abstract", o.isAbstract()) + "\n" +
			          "\t" + getGetMetaEObjectOp(o, "ePackage", o.getEPackage()) + "\n" +
			          "\t" + getGetOrderedSetMetaEObjectOp(o, "eSuperTypes", o.getESuperTypes()) + "\n" +
			          "\t" + getGetOrderedSetMetaEObjectOp(o, "eAllSuperTypes", o.getEAllSuperTypes()) + "\n" +
			          "\t" + getGetOrderedSetMetaEObjectOp(o, "eAllStructuralFeatures", o.getEAllStructuralFeatures()) + "\n" +
			          "\t" + getGetOrderedSetMetaEObjectOp(o, "eAllReferences", o.getEAllReferences()) + "\n" +
			          "\t" + getGetOrderedSetMetaEObjectOp(o, "eAllContainments", o.getEAllContainments()) + "\n" ;
			// Only features declared by this class get their own equations, so each feature is
			// described once, under its containing class.
			for (EStructuralFeature st : o.getEStructuralFeatures())
				result += ProcessEStructuralFeature(st);
		}	
		return result;
	}
	
	public static String ProcessEStructuralFeature(EStructuralFeature o) {
		String result = "\t" + getIsDefinedOp(o) + "\n" +
		                "\t" + getGetStringOp(o, "name", o.getName()) + "\n" +
		                "\t" + getGetBoolOp(o, "many", o.isMany()) + "\n" +
				        "\t" + getGetBoolOp(o, "ordered", o.isOrdered()) + "\n" +
				        "\t" + getGetBoolOp(o, "unique", o.isUnique()) + "\n" +
				        "\t" + getGetBoolOp(o, "derived", o.isDerived()) + "\n" +
				        "\t" + getGetIntOp(o, "lowerBound", o.getLowerBound()) + "\n" +
		                "\t" + getGetIntOp(o, "upperBound", o.getUpperBound()) + "\n" +
		                "\t" + getGetMetaEObjectOp(o, "eContainingClass", o.getEContainingClass()) + "\n" +
		                "\t" + getGetMetaEObjectOp(o, "eType", o.getEType()) + "\n";
		if (o instanceof EReference) {
			EReference r = (EReference)o;
			result += "\t" + getGetBoolOp(r, "containment", r.isContainment()) + "\n";
			// The eOpposite equation is written only when an opposite exists; toTermString would
			// otherwise dereference null.
			if (r.getEOpposite() != null)
			    result += "\t" + getGetMetaEObjectOp(r, "eOpposite", r.getEOpposite()) + "\n";
		}
		else {
			// Any feature that is not an EReference is treated as an EAttribute.
			EAttribute att = (EAttribute)o;
			try {
				// An explicit default literal wins; otherwise a type-based default is used, e.g.
				// "0" for an int attribute without one. If the cast or the lookup throws, as with
				// a null instance class name, the trace is printed and only this attribute's
				// default equation is left out.
				if (att.getDefaultValueLiteral() != null)
					result += "\t" + getGetStringOp(att, "defaultValueLiteral", att.getDefaultValueLiteral()) + "\n";
				else
					result += "\t" + getGetStringOp(att, "defaultValueLiteral", MetamodelModuleUtils.getDefaultValue((EDataType)att.getEType())) + "\n";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String ProcessEEnum(EEnum o) {
		String result = "\t" + getIsDefinedOp(o) + "\n" + 
				        "\t" + getGetStringOp(o, "name", o.getName()) + "\n";
		// Each literal's equations follow the enum's own, indented one tab deeper.
		for (EEnumLiteral el : o.getELiterals())
			result += ProcessEEnumLiteral(el);
		return result;
	}

	public static String ProcessEEnumLiteral(EEnumLiteral o) {
		String result = "\t\t" + getIsDefinedOp(o) + "\n" +
						"\t\t" + getGetStringOp(o, "name", o.getName()) + "\n" +
						"\t\t" + getGetMetaEObjectOp(o, "eEnum", o.getEEnum()) + "\n";
		return result;
	}
}
