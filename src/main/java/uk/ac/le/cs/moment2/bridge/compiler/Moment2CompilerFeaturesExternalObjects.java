/*
 * Turns each structural feature of one EObject into a "(property : "name" = value)" fragment,
 * joining fragments with ",\n" and ending the last with "\n". A many-valued feature becomes a Set,
 * OrderedSet, Bag or Sequence literal chosen from its ordered and unique flags, or an empty-*
 * constant tagged with the element type when it has no values. Each single value goes through
 * compileFeatureValueItem, which renders references as metaOid terms, enum values as
 * metaEEnumLiteral terms, and data values as quoted strings or plain numbers. Compiling a
 * reference whose target has a different root container than the owning object adds that target to
 * the compiler's externalEObjects, so this code grows that collection as a side effect.
 */
package uk.ac.le.cs.moment2.bridge.compiler;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class Moment2CompilerFeaturesExternalObjects {
	
	/**
	 * Iterates getEAllStructuralFeatures, so inherited features are included. If one feature's
	 * value throws, its stack trace is printed and nothing is appended for it, not even its
	 * separator, and the loop goes on with the next feature.
	 */
	public static String compileFeatures(Moment2CompilerExternalObjects compiler, EObject obj) throws Exception{
		String term = "";
		
		try
		{
			Iterator<EStructuralFeature> list_f = obj.eClass().getEAllStructuralFeatures().iterator();
			
			while(list_f.hasNext())
			{try{
				EStructuralFeature f = list_f.next();
				
				// An unset feature whose type is not a data type is written by name only, while
				// data-typed features are compiled even when unset. Features typed EFactory or
				// EFeatureMapEntry, or named instanceClass, instance or defaultValue, are also
				// written by name only.
				if (!obj.eIsSet(f) && !(f.getEType() instanceof EDataType))
					term += "		(property : \""+ f.getName() + "\")";
				else
					if (f.getEType().getName().equals("EFactory") || 
						f.getName().equals("instanceClass") || 
						f.getName().equals("instance") ||  
						f.getName().equals("defaultValue") ||
						f.getEType().getName().equals("EFeatureMapEntry"))
						term += "		(property : \""+ f.getName() + "\")";
					else
						term += "		(property : \""+ f.getName() + "\" = " + compileFeatureValue(compiler, obj, f) +")";
				
				// The separator depends on whether a further feature follows, so for features a
				// and b the result is the a fragment, ",\n", the b fragment, then "\n".
				if (list_f.hasNext())
					term += ",\n";
				else
					term += "\n";
				
			}catch(Exception e){
				e.printStackTrace();
			}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return term;
	}

	@SuppressWarnings("unchecked")
	private static String compileFeatureValue(Moment2CompilerExternalObjects compiler, EObject containingObject, EStructuralFeature feature){
		String term = "";
		
		if (feature.isMany())
		{
			// With no values, the output is an empty-* constant plus the element type tag, e.g. an
			// ordered unique String attribute gives "empty-orderedset#String".
			if (((List<Object>) containingObject.eGet(feature)).size() == 0)
			{
				if (!feature.isOrdered() && feature.isUnique())
					term += "empty-set#" + Moment2CompilerUtils.obtainTypeTag(feature.getEType());
				else 
					if (feature.isOrdered() && feature.isUnique())
						term += "empty-orderedset#" + Moment2CompilerUtils.obtainTypeTag(feature.getEType());
					else
						if (!feature.isOrdered() && !feature.isUnique())
							term += "empty-bag#" + Moment2CompilerUtils.obtainTypeTag(feature.getEType());
						else
							if (feature.isOrdered() && !feature.isUnique())
								term += "empty-sequence#" + Moment2CompilerUtils.obtainTypeTag(feature.getEType());					
			}
			else
			{
				// begin holds the opening keyword and brace, and magma collects the compiled
				// items; the two are joined with "}" after the branch.
				String begin = "";
				String magma = "";
				
				if (!feature.isOrdered() && feature.isUnique())
				{
					begin = "Set{";
					Iterator<Object> iter = ((List<Object>) containingObject.eGet(feature)).iterator();
					while (iter.hasNext())
					{
						Object v = iter.next();
						// The separator goes only between items, so for an ordered unique list of
						// x and y the result is "OrderedSet{x :: y}". Unordered kinds use ", "
						// instead.
						if (iter.hasNext())
							magma += compileFeatureValueItem(compiler, containingObject, feature, v) + ", ";
						else
							magma += compileFeatureValueItem(compiler, containingObject, feature, v);
					}
				}
				else 
					if (feature.isOrdered() && feature.isUnique())
					{
						begin = "OrderedSet{";
						Iterator<Object> iter = ((List<Object>) containingObject.eGet(feature)).iterator();
						while (iter.hasNext())
						{
							Object v = iter.next();
							if (iter.hasNext())
								magma += compileFeatureValueItem(compiler, containingObject, feature, v) + " :: ";
							else
								magma += compileFeatureValueItem(compiler, containingObject, feature, v);
						}
					}
					else
						if (!feature.isOrdered() && !feature.isUnique())
						{
							begin = "Bag{";
							Iterator<Object> iter = ((List<Object>) containingObject.eGet(feature)).iterator();
							while (iter.hasNext())
							{
								Object v = iter.next();
								if (iter.hasNext())
									magma += compileFeatureValueItem(compiler, containingObject, feature, v) + ", ";
								else
									magma += compileFeatureValueItem(compiler, containingObject, feature, v);
							}
						}
						else
							if (feature.isOrdered() && !feature.isUnique())
							{
								begin = "Sequence{";
								Iterator<Object> iter = ((List<Object>) containingObject.eGet(feature)).iterator();
								while (iter.hasNext())
								{
									Object v = iter.next();
									if (iter.hasNext())
										magma += compileFeatureValueItem(compiler, containingObject, feature, v) + " :: ";
									else
										magma += compileFeatureValueItem(compiler, containingObject, feature, v);
								}
							}
					
				term = begin + magma + "}";
			}
		}
		else
		{
			// A single-valued feature is compiled directly from its eGet result, with no
			// collection wrapper.
			term = compileFeatureValueItem(compiler, containingObject, feature, containingObject.eGet(feature));
		}
		

		
		return term;
	}
	
	/**
	 * Picks the rendering from the feature's type: an EClass gives a reference, an EEnum gives a
	 * literal, and anything else is treated as an EDataType and matched by instance class name.
	 */
	private static String compileFeatureValueItem(Moment2CompilerExternalObjects compiler, EObject containingObject, EStructuralFeature feature, Object value)
	{
		String term = "";
		
		if (feature.getEType() instanceof EClass)
		{
			// The value is cast to EObject and then used to build an oid and to look up its root
			// container.
			EObject ref_obj = (EObject)value; 
			term = Moment2CompilerUtils.buildMetaOid(ref_obj);
			
			// objects referenced from another model are recorded for later compilation
			if (EcoreUtil.getRootContainer(containingObject) != EcoreUtil.getRootContainer(ref_obj))
				compiler.externalEObjects.add(ref_obj);
		}
		else 
		{
			if (feature.getEType() instanceof EEnum)
			{
				// The value's toString text is taken as the literal name and qualified with the
				// enum's structured name.
				String literal = value.toString();
				term = "metaEEnumLiteral(\"" + Moment2CompilerUtils.buildStructuredName(feature.getEType()) + "/" + literal + "\")";
			}				
			else
			{
				// The instance class name, such as "java.lang.String" or "int", selects between
				// quoting, plain printing and the empty string.
				String datatype = ((EDataType)feature.getEType()).getInstanceClassName();
				
				if (datatype.equals("java.lang.String") || datatype.equals("java.lang.Character") 
				|| datatype.equals("char"))
				{
					// A null string or character value becomes an empty quoted string.
					if (value == null)
						term = "\"\"";
					else
					{	
						term = value+"";
						// Values that already start with a quote are not wrapped again, while
						// hello becomes "hello" with quotes.
						if (!term.startsWith("\""))
							term= "\"" + term +"\""; 
						
						// CRLF pairs are checked first and become a literal backslash-r
						// backslash-n followed by a space; a lone LF is handled only when no CRLF
						// is present. The doubled backslashes are needed because replaceAll's
						// replacement string treats a backslash as an escape.
						if (term.contains("\r\n"))
							term = term.replaceAll("\r\n", "\\\\r\\\\n ");
						else if (term.contains("\n"))	
								term = term.replaceAll("\n", "\\\\n ");
						
						// Tabs become a literal backslash-t.
						if (term.contains("\t"))
							term = term.replaceAll("\t", "\\\\t");
					}
				}
				else if (datatype.equals("java.math.BigDecimal") || datatype.equals("java.math.BigInteger") || 
						datatype.equals("java.lang.Boolean") || datatype.equals("boolean") || 
						datatype.equals("java.util.date") || datatype.equals("double") || 
						datatype.equals("java.lang.Double") || datatype.equals("float") ||
						datatype.equals("java.lang.Float") || 
						datatype.equals("int") || datatype.equals("java.lang.Integer") || 
						datatype.equals("java.lang.Long") || datatype.equals("long") || 
						datatype.equals("java.lang.Short") || datatype.equals("short")) 
					term = String.valueOf(value);
				else
					term = "\"\"";
			}			
		}
		
		return term;
	}
}
