/*
 * Builds the text of a search command: a header with depth, bound and arrow, then the domain
 * patterns to look for, then an optional "such that" condition compiled as an OCL expression.
 * compileDomainPatternList is also used by Moment2MCCodeGenerator to print model predicates.
 */
package uk.ac.le.cs.moment2.compiler;

import org.eclipse.emf.common.util.EList;

import uk.ac.le.cs.moment2transformation.Arrow;
import uk.ac.le.cs.moment2transformation.Bound;
import uk.ac.le.cs.moment2transformation.DomainPattern;
import uk.ac.le.cs.moment2transformation.DomainPatternExp;
import uk.ac.le.cs.moment2transformation.SearchCommand;

/**
 *	Moment2 search command code generator. 
 */
public class Moment2SearchCodeGenerator {
	
	public static String compileSearchCommand(SearchCommand s){
		String result=" ";
		// The depth is printed one less than stored, so a depth of 5 with an unbounded bound and
		// the zero-or-more arrow gives "search [4 , unbounded] =>*".
		result= "search ["+String.valueOf(s.getDepth()-1)+" , "+compileBound(s.getBound())+"] "+compileArrow(s.getArrow())+"\n";
		result+=compileDomainPatternList(s.getDomain(), 0)+"\n";
		
		if (s.getSuchThatExp()!=null){
			result+="\nsuch that "+Moment2TransformationCodeGenerator.compileExtendedOclExp(s.getSuchThatExp(),0);
		}
		return result;
	}

	private static String compileBound(Bound b){
		if (b.isUnbounded()){
			return "unbounded";
		}
		else{
			return String.valueOf(b.getValue());
		}
	}
	
	private static String compileArrow(Arrow a){
		String result="";
		// An arrow value not listed here yields an empty string.
		switch (a.getValue()){
		case Arrow.ZERO_OR_MORE_VALUE:
			result="=>*";
			break;
		case Arrow.ONE_OR_MORE_VALUE:
			result="=>+";
			break;
		case Arrow.TERMINAL_VALUE:
			result="=>!";
			break;
		}
		 
		return result;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String compileDomainPatternList(EList<DomainPattern> dp_list, int i){
		String result = "";

		// The raw cast requires every element to be a DomainPatternExp, or a ClassCastException is
		// thrown when the loop reaches it. Entries are separated by ";\n" and each starts at
		// indent i+1. A pattern with no object templates prints as "'Domain {}" rather than going
		// through compileDomainPatternExp.
		for (DomainPatternExp dp : (EList<DomainPatternExp>) (EList) dp_list){
			if (dp_list.indexOf(dp)==0){
				result+=Moment2CodeGenerationUtils.indent(i+1)+"domain ";
				if (dp.getObjectTemplateList().size()==0){
					result+="'"+dp.getDomain().getName()+" {}";
				}
				else{
					result+= Moment2TransformationCodeGenerator.compileDomainPatternExp(dp,i+1);
				}
			}
			else{
				result+= ";\n"+Moment2CodeGenerationUtils.indent(i+1)+"domain ";
				if (dp.getObjectTemplateList().size()==0){
					result+="'"+dp.getDomain().getName()+" {}";
				}
				else{
					result+= Moment2TransformationCodeGenerator.compileDomainPatternExp(dp,i+1);
				}
			}
		}
		return result;
	}
}
