/*
 * Converts textual terms into Java values for an EMF structural feature, so that parsed term
 * strings can be set on model objects. getFeatureValue is the entry point. For a multi-valued
 * feature it builds a list whose element type is chosen by getDataCollection and fills it from
 * getData. For a single-valued feature it converts only the first term. getData branches on the
 * feature's type: references resolve through the caller's object pool or a few fixed Ecore data
 * type URIs, enums resolve by literal name, and data types are parsed according to their instance
 * class name, with null results dropped rather than stored.
 */
package uk.ac.le.cs.moment2.bridge.parser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

import uk.ac.le.cs.moment2.registry.Moment2Registry;

/**
 * Holds only static helpers and no state, so its methods can be called in any order.
 */
public class TransformData {
	

	/**
	 * Returns the value of a structural feature as a java value. The terms
	 * must be a list of strings; if the feature is single valued only the
	 * first element of the list is considered.
	 */
	public static Object getFeatureValue(
			EStructuralFeature feature, 
			Map<String, EObject> objectPool, 
			List<String> term_list) throws Exception {
		
		// Stays null for a single-valued feature with no terms, or whose first term converts to
		// null; the caller receives that as no value.
		Object result = null;
		
		if(feature.isMany()==true) {
			result = getDataCollection(feature);
			// getData runs twice per term, once for the null test and once for the value, so a
			// term that throws while parsing fails the whole call. Example: for a char list with
			// terms "a", "" and "b", the empty term converts to null and is skipped, giving ['a',
			// 'b'].
			for(String item:term_list) {
				if(getData(feature, objectPool, item)!=null) {
					((List)result).add(getData(feature, objectPool, item));
				}
			}
			return result;
		} else {
			// Terms after the first are ignored, and an empty list leaves the result null.
			if(term_list.size()>0) {
				Object obj = getData(feature, objectPool, term_list.get(0));
				if(obj!=null) {
					return obj;
				}
			}
			return result;
		}
	}
	
	/**
	 * The method returns the collection of a structural feature. Notice that only 
	 * lists are returned.
	 * 
	 */
	private static List getDataCollection(EStructuralFeature feature){
		// Each branch yields a plain ArrayList at runtime because type arguments are erased, so
		// the choice only records the element type. Primitive and wrapper names map to the same
		// list type: both "int" and "java.lang.Integer" give ArrayList<Integer>.
		if(feature.getEType() instanceof EClass)
			return new ArrayList<EObject>();
		else if(feature.getEType() instanceof EEnum)
			return new ArrayList<EEnumLiteral>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.String")) 
			return new ArrayList<String>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("boolean")) 
			return new ArrayList<Boolean>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("int"))
			return new ArrayList<Integer>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("float"))
			return new ArrayList<Float>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.Boolean")) 
			return new ArrayList<Boolean>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.Integer")) 
			return new ArrayList<Integer>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.Float"))
			return new ArrayList<Float>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.util.Date")) 
			return new ArrayList<Date>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("char"))
			return new ArrayList<Character>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.Character")) 
			return new ArrayList<Character>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("double")) 
			return new ArrayList<Double>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.Double")) 
			return new ArrayList<Double>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("long")) 
			return new ArrayList<Long>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.Long")) 
			return new ArrayList<Long>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("short")) 
			return new ArrayList<Short>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.Short")) 
			return new ArrayList<Short>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.math.BigDecimal")) 
			return new ArrayList<BigDecimal>();
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.math.BigInteger")) 
			return new ArrayList<BigInteger>();
		else {
			// Used for data types not listed above; getData returns null for those, so such a list
			// stays empty.
			return new ArrayList<Object>();
		}
	}
	
	/**
	 * The method returns the value specified in the term as a value of the feature. The method does
	 * not remove single quotes if they were added to the string or to a char in the generation 
	 * of the term.
	 */
	private static Object getData
	(EStructuralFeature feature, Map<String, EObject> objectPool, String term) 
	throws Exception {
		Object result = null;
		// For references the trimmed term is an object id looked up in the pool supplied by the
		// caller. A term that is not in the pool is accepted only if it is one of five Ecore data
		// type URIs, which are fetched from the default registry; any other term raises an
		// exception.
		if(feature.getEType() instanceof EClass) {
			if(objectPool.containsKey(term.trim())) {
				if(!objectPool.containsKey(term.trim())) {
					throw new Exception("Reference - "+term.trim()+" - was not found");
				} else { 
					result = objectPool.get(term.trim());
				}
			} else if(term.trim().equals("http://www.eclipse.org/emf/2002/Ecore#//EString"))
				result = Moment2Registry.getDefault().getEObject(URI.createURI("http://www.eclipse.org/emf/2002/Ecore#//EString"));
			else if(term.trim().equals("http://www.eclipse.org/emf/2002/Ecore#//EInt"))
				result = Moment2Registry.getDefault().getEObject(URI.createURI("http://www.eclipse.org/emf/2002/Ecore#//EInt"));
			else if(term.trim().equals("http://www.eclipse.org/emf/2002/Ecore#//EFloat"))
				result = Moment2Registry.getDefault().getEObject(URI.createURI("http://www.eclipse.org/emf/2002/Ecore#//EFloat"));
			else if(term.trim().equals("http://www.eclipse.org/emf/2002/Ecore#//EBoolean"))
				result = Moment2Registry.getDefault().getEObject(URI.createURI("http://www.eclipse.org/emf/2002/Ecore#//EBoolean"));
			else if(term.trim().equals("http://www.eclipse.org/emf/2002/Ecore#//EDate"))
				result = Moment2Registry.getDefault().getEObject(URI.createURI("http://www.eclipse.org/emf/2002/Ecore#//EDate"));
			else throw new Exception("Oid - "+term.trim()+" is not mapped to any generated URI.");
		} else if(feature.getEType() instanceof EEnum) {
			try { 
				// Takes the text between the last '/' and the last double quote, so a term ending
				// in /Red" yields Red. If there is no quote the end index is -1, substring throws,
				// the exception is printed, and null is returned.
				String term_literal = 
					term.substring(term.lastIndexOf('/')+1, term.lastIndexOf('\"'));
				EEnumLiteral literal = 
					((EEnum)feature.getEType()).getEEnumLiteral(term_literal);
				// A name that matches no literal falls through to return null, so the caller skips
				// the value.
				if(literal!=null) {
					return literal;
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		} else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.String")) 
			result = term;
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("boolean")) 
			result = Boolean.valueOf(term);
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("int"))
			result = Integer.valueOf(term);
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("float"))
			result = Float.valueOf(term);
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.Boolean")) 
			result = Boolean.valueOf(term);
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.Integer")) 
			result = Integer.valueOf(term);
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.Float"))
			result = Float.valueOf(term);
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.util.Date")) 
			result = new Date(Date.parse(term));
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("char")) {
			// Only the first character is kept, so "ab" gives 'a', and an empty term yields null.
			if(term.length()>0)
				result = term.toCharArray()[0];
		} else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.Character")) {
			if(term.length()>0)
				result = term.toCharArray()[0];
		} else if(((EDataType)feature.getEType()).getInstanceClassName().equals("double")) 
			result = Double.valueOf(term);
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.Double")) 
			result = Double.valueOf(term);
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("long")) 
			result = Long.valueOf(term);
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.Long")) 
			result = Long.valueOf(term);
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("short")) 
			result = Short.valueOf(term);
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.lang.Short")) 
			result = Short.valueOf(term);
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.math.BigDecimal")) 
			result = new BigDecimal(term);
		else if(((EDataType)feature.getEType()).getInstanceClassName().equals("java.math.BigInteger")) 
			result = new BigInteger(term);
		// Numeric parse errors are not caught here and reach the caller.
		return result;
	}
	
}
