/*
 * Builds the textual identifiers the compilers embed: metaOid terms from an object's EMF URI,
 * slash-separated names from nested package prefixes, and type tags for empty collections.
 */
package uk.ac.le.cs.moment2.bridge.compiler;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class Moment2CompilerUtils {
	
	/**
	 * The oid combines the class's structured name with the object's URI. Spaces and square
	 * brackets are escaped, so "my model.xmi#//a" becomes "my&spcmodel.xmi#//a". The URI is
	 * emitted after a single quote as a quoted identifier.
	 */
	public static String buildMetaOid(EObject obj){
		String term = EcoreUtil.getURI(obj).toString();
		// escape characters that are not allowed inside the quoted identifier
		term = term.replace(" ", "&spc");
		// The brackets are escaped in the pattern because replaceAll takes a regex in which [ and
		// ] are metacharacters.
		term = term.replaceAll("\\[", "&lbrack");
		term = term.replaceAll("\\]", "&rbrack");
		
		return "metaOid(\"oid#" + buildStructuredName(obj.eClass()) + "\",'" + term +")";
	}
	
	
	/**
	 * Only EClass and EEnum give a name; any other object gives an empty string.
	 */
	public static String buildStructuredName(EObject obj){
		String name = "";
		
		if (obj instanceof EClass)
		{
			name += buildStructuredPackageName(((EClass)obj).getEPackage(), ((EClass)obj).getName());
		}
		else
		if (obj instanceof EEnum)
		{
			name += buildStructuredPackageName(((EEnum)obj).getEPackage(), ((EEnum)obj).getName());
		}
			
		return name;
	}	
	
	/**
	 * Walks outward through enclosing packages. For class C in package prefix b nested in package
	 * prefix a, the first pass gives "b/C" and the recursive pass gives "a/b/C".
	 */
	private static String buildStructuredPackageName(EPackage pk, String name)
	{
		name = pk.getNsPrefix()+ "/" + name;

		// prepend the prefixes of the enclosing packages
		if (pk.getESuperPackage() != null)
		{
			name = buildStructuredPackageName(pk.getESuperPackage(), name);
		}
		
		return name;
		
	}
	
	/**
	 * Maps an element type to a tag. Classes map to Oid and enums to MetaEnum. String, Date, char
	 * and Character map to String; boolean and Boolean map to Bool; int, Integer and BigInteger
	 * map to Int. float, double, long, short, their wrappers and BigDecimal map to Float. Any
	 * other instance class leaves the tag null, which string concatenation renders as "null".
	 */
	public static String obtainTypeTag(EClassifier ec)
	{
		String tag = null;
		if (ec instanceof EClass)
			tag = "Oid";
		else
			if (ec instanceof EEnum)
				tag = "MetaEnum";
			else
				if (ec.getInstanceClassName().equals("java.lang.String"))
					tag = "String";
				else
					if (ec.getInstanceClassName().equals("boolean"))
						tag = "Bool";
					else
						if (ec.getInstanceClassName().equals("int"))
							tag = "Int";
						else
							if (ec.getInstanceClassName().equals("float"))
								tag = "Float";
							else
								if (ec.getInstanceClassName().equals("java.lang.Boolean"))
									tag = "Bool";
								else
									if (ec.getInstanceClassName().equals("java.lang.Integer"))
										tag = "Int";
									else
										if (ec.getInstanceClassName().equals("java.lang.Float"))
											tag = "Float";
										else
											if (ec.getInstanceClassName().equals("java.util.Date"))
												tag = "String";
											else
												if (ec.getInstanceClassName().equals("char"))
													tag = "String";
												else
													if (ec.getInstanceClassName().equals("java.lang.Character"))
														tag = "String";
													else
														if (ec.getInstanceClassName().equals("double"))
															tag = "Float";
														else
															if (ec.getInstanceClassName().equals("java.lang.Double"))
																tag = "Float";
															else
																if (ec.getInstanceClassName().equals("long"))
																	tag = "Float";
																else
																	if (ec.getInstanceClassName().equals("java.lang.Long"))
																		tag = "Float";
																	else
																		if (ec.getInstanceClassName().equals("short"))
																			tag = "Float";
																		else
																			if (ec.getInstanceClassName().equals("java.lang.Short"))
																				tag = "Float";
																			else
																				if (ec.getInstanceClassName().equals("java.math.BigDecimal"))
																					tag = "Float";
																				else
																					if (ec.getInstanceClassName().equals("java.math.BigInteger"))
																						tag = "Int";

		
		return tag;
	}
}
