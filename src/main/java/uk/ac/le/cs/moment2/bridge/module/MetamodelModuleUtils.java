/*
 * Builds the text pieces the compiler concatenates: slash-separated qualified names,
 * metaEObjectRef terms for Ecore elements, and one-line equations of the form eq <term> .
 * getX("name", MM) = value . toTermString is the common renderer: named elements become
 * metaEObjectRef terms and anything else is rendered by toString. The list helpers join rendered
 * items, and the remaining helpers filter supertypes by resource and supply type-based default
 * literals for attributes.
 */
package uk.ac.le.cs.moment2.bridge.module;

import java.util.List;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

public class MetamodelModuleUtils {
	
	/**
	 * Walks containers up to the root, using nsPrefix for packages and name for anything else,
	 * joined by "/". Example: class Person in a package with prefix "fam" nested inside a root
	 * package with prefix "root" gives "root/fam/Person". Each container is cast to ENamedElement.
	 */
	public static String qualifiedName(ENamedElement element) {
		if (element.eContainer() == null) {
			if (element instanceof EPackage)
				return ((EPackage)element).getNsPrefix();
			else
				return element.getName();
		}
		else {
			if (element instanceof EPackage)
				return qualifiedName((ENamedElement)element.eContainer()) + "/" + ((EPackage)element).getNsPrefix();
			else
				return qualifiedName((ENamedElement)element.eContainer()) + "/" + element.getName();
		}
	}

	public static String getIsDefinedOp(ENamedElement element) {
		return "eq isDefined( " + toTermString(element) + " ) = true .";
	}

	/**
	 * The value is placed between quotes with no escaping, and a null value raises
	 * NullPointerException through value.toString().
	 */
	public static String getGetStringOp(ENamedElement o, String name, String value) {
		return "eq " + toTermString(o) + " . getString(\"" + name + "\", MM) = \"" + value.toString() + "\" .";
	}

	public static String getGetOrderedSetStringOp(ENamedElement o, String name, List<String> value) {
		return "eq " + toTermString(o) + " . getString(\"" + name + "\", MM) = OrderedSet{ " + getOrderedMagma(value) + "} .";
	}

	/**
	 * The Boolean is written as true or false; a null Boolean raises NullPointerException.
	 */
	public static String getGetBoolOp(ENamedElement o, String name, Boolean value) {
		return "eq " + toTermString(o) + " . getBool(\"" + name + "\", MM) = " + value.toString() + " .";
	}

	public static String getGetIntOp(ENamedElement o, String name, int value) {
		return "eq " + toTermString(o) + " . getInt(\"" + name + "\", MM) = " + String.valueOf(value) + " .";
	}

	public static String getGetMetaEObjectOp(ENamedElement o, String name, ENamedElement value) {
		return "eq " + toTermString(o) + " . getMetaEObject(\"" + name + "\", MM) = " + toTermString(value) + " .";
	}

	/**
	 * An empty list yields the constant empty-orderedset#MetaEObject instead of an empty
	 * OrderedSet{}; a list of A and B yields OrderedSet{ref(A) :: ref(B)}.
	 */
	public static String getGetOrderedSetMetaEObjectOp(ENamedElement o, String name, EList value) {
		if (value.size() > 0)
			return "eq " + toTermString(o) + " . getMetaEObject(\"" + name + "\", MM) = OrderedSet{" + getOrderedMagma(value) + "} .";
		else
			return "eq " + toTermString(o) + " . getMetaEObject(\"" + name + "\", MM) = empty-orderedset#MetaEObject .";
	}

	/**
	 * Resources are compared by identity, so supertypes loaded from any other resource are
	 * dropped; two elements with no resource both compare as null and are kept.
	 */
	public static EList<EClass> superTypesWithinModel(EClass c) {
		EList<EClass> result = new BasicEList<EClass>();
		for (EClass sc : c.getESuperTypes()) 
			if (sc.eResource() == c.eResource()) 
				result.add(sc);
		return result;
	}

	/**
	 * Same resource-identity filter as superTypesWithinModel, applied to any given list of
	 * classes.
	 */
	public static EList<EClass> selectClassesWithinModel(EList<EClass> l, EClass c) {
		EList<EClass> result = new BasicEList<EClass>();
		for (EClass ref_c : l) 
			if (ref_c.eResource() == c.eResource()) 
				result.add(ref_c);
		return result;
	}

	public static String getMagma(List l) {
		String result = "";
		for (Object v : l) {
			// indexOf returns the first match, so if the last item equals an earlier one it is
			// also followed by a separator. Example: [a, b, c] gives "a, b, c".
			if (l.indexOf(v) < l.size() - 1)
				result += toTermString(v) + ", ";
			else
				result += toTermString(v);
		}
		return result;
	}

	public static String getOrderedMagma(List l) {
		String result = "";
		for (Object v : l) {
			// Same indexOf rule as getMagma, joined with " :: ", e.g. [a, b, c] gives "a :: b ::
			// c".
			if (l.indexOf(v) < l.size() - 1)
				result += toTermString(v) + " :: ";
			else
				result += toTermString(v);
		}
		return result;
	}

	/**
	 * Every structural feature gets the fixed type string "ecore/EStructuralFeature", whether
	 * attribute or reference; other named elements use their metaclass's qualified name, e.g.
	 * "ecore/EClass" for a class. A null argument raises NullPointerException.
	 */
	public static String toTermString(Object v) {
		if (v instanceof ENamedElement) {
			if (v instanceof EStructuralFeature) {
				EStructuralFeature st = (EStructuralFeature)v;
				return "metaEObjectRef(\"" + qualifiedName(st) + "\", \"ecore/EStructuralFeature\")";
			}
			else {
			    ENamedElement n = (ENamedElement)v;
			    return "metaEObjectRef(\"" + qualifiedName(n) + "\", \"" + qualifiedName(n.eClass()) + "\")";
			}
		}
		else
			return v.toString();
	}

	/**
	 * Maps the instance class name to a literal: "false" for boolean types, "0" for integral
	 * types, "0.0" for float and double, and the empty string for everything else, listed or not.
	 * A null instance class name raises NullPointerException, which the caller catches.
	 */
	public static String getDefaultValue(EDataType d) {
		String result = "";
		if (d.getInstanceClassName().equals("java.lang.Boolean"))
			result = "false";
		else if (d.getInstanceClassName().equals("boolean"))
			result = "false";
		else if (d.getInstanceClassName().equals("java.lang.Integer"))
			result = "0";
		else if (d.getInstanceClassName().equals("int"))
			result = "0";
		else if (d.getInstanceClassName().equals("java.lang.Double"))
			result = "0.0";
		else if (d.getInstanceClassName().equals("double"))
			result = "0.0";
		else if (d.getInstanceClassName().equals("java.lang.Long"))
			result = "0";
		else if (d.getInstanceClassName().equals("long"))
			result = "0";
		else if (d.getInstanceClassName().equals("java.lang.Short"))
			result = "0";
		else if (d.getInstanceClassName().equals("short"))
			result = "0";
		else if (d.getInstanceClassName().equals("java.lang.Float"))
			result = "0.0";
		else if (d.getInstanceClassName().equals("float"))
			result = "0.0";
		else if (d.getInstanceClassName().equals("java.lang.String"))
			result = "";
		else if (d.getInstanceClassName().equals("string"))
			result = "";
		else if (d.getInstanceClassName().equals("char"))
			result = "";
		else if (d.getInstanceClassName().equals("java.lang.Character"))
			result = "";
		else if (d.getInstanceClassName().equals("org.eclipse.emf.common.util.Enumerator"))
			result = "";
		else if (d.getInstanceClassName().equals("java.lang.Object"))
			result = "";
		else if (d.getInstanceClassName().equals("java.lang.Class"))
			result = "";
		return result;
	}
}
