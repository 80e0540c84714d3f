/*
 * Turns the model-checking parts of a parsed transformation into Maude-style text: model
 * predicates become "|= prop" equations and LTL formulas become operator strings. Predicates print
 * their domain patterns through Moment2SearchCodeGenerator, and their right-hand sides and
 * proposition arguments through Moment2TransformationCodeGenerator.compileExtendedOclExp at indent
 * 0. Formulas are walked recursively: compileLTLFormula prints the main simple formula and then
 * any binary continuation, and compileLTLSimpleFormula calls back into compileLTLFormula for unary
 * operators. Every method is static and builds a fresh String, so no state is shared between
 * calls.
 */
package uk.ac.le.cs.moment2.compiler;

import org.eclipse.emf.common.util.EList;

import uk.ac.le.cs.moment2.mt.dsl.Moment2MetamodelSupport;
import uk.ac.le.cs.moment2.mt.dsl.Moment2OclSupport;
import uk.ac.le.cs.moment2transformation.LTLBOOLEAN;
import uk.ac.le.cs.moment2transformation.LTLBinaryOperator;
import uk.ac.le.cs.moment2transformation.LTLFormula;
import uk.ac.le.cs.moment2transformation.LTLSimpleFormula;
import uk.ac.le.cs.moment2transformation.LTLUnaryOperator;
import uk.ac.le.cs.moment2transformation.MCComand;
import uk.ac.le.cs.moment2transformation.ModelPredicate;
import uk.ac.le.cs.moment2transformation.OclExp;
import uk.ac.le.cs.moment2transformation.VariableRefExp;

/** 
 * Moment2 Model Checker code generator. 
 */
public class Moment2MCCodeGenerator {
	
	
	public static String compileModelPredicates(EList<ModelPredicate> md_list){
		String result="";
		// Each predicate is followed by a newline; an empty list gives the empty string.
		for (ModelPredicate md : md_list){
			result += compileModelPredicate(md)+"\n";
		}
		return result;
	}
	
	
	public static String compileModelPredicate(ModelPredicate md){
		// The domain list is compiled with indent -1 because compileDomainPatternList indents by
		// i+1, which puts each "domain" line at column 0.
		String result = "";
		// print the domain patterns the predicate is defined over
		result += Moment2SearchCodeGenerator.compileDomainPatternList(md.getDomain(), -1)+"\n";
		
		result += "|= prop '"+md.getName()+"(";

		for (VariableRefExp vref: md.getParams()){
			// The parameter at index 0 gets no separator and every later one is preceded by " #,
			// ". For example, parameters x and y whose mapped types are A and B give "'x:A #,
			// 'y:B".
			if (md.getParams().indexOf(vref)==0){
				result += "'"+vref.getVariable().getName()+":"+
						  Moment2MetamodelSupport.getMaudeType(Moment2OclSupport.getType(vref.getVariable()));
				
			}
			else{
				result +=" #, "+"'"+vref.getVariable().getName()+":"+
						  Moment2MetamodelSupport.getMaudeType(Moment2OclSupport.getType(vref.getVariable()));
			}
		}
		result += ") = \n";
		result+= Moment2TransformationCodeGenerator.compileExtendedOclExp(md.getRhs(),0);
		
		// With the owise flag set, the equation gets " [owise] " before the closing " ;".
		if (md.isOwise()){
			result+=" [owise] ";
		}
		result+= " ;\n";
		return result;
	}
	
	
	public static String compileMCCommand(MCComand mc){
		return compileLTLFormula(mc.getFormula())+"\n";
	}
	
	
	public static String compileLTLSimpleFormula(LTLSimpleFormula sf){
		String result="";
		// With neither an operator nor a proposition, the formula is taken as a boolean literal,
		// and any literal other than TRUE_ prints " False".
		if (sf.getOp()==null && sf.getProposition()==null){
			if(sf.getLiteral()== LTLBOOLEAN.TRUE_){
				result+=" True";
			}
			else{
				result+=" False";
			}
		}
		else if (sf.getProposition()!=null){
			result+=" prop '"+sf.getProposition()+"(";
			result+=compileOclExpList(sf.getArgs());
			result+= ")";
			
			
		}
		else{
			// Unary operators prefix the compiled operand formula; an operator value not listed
			// here leaves the result empty.
			switch (sf.getOp().getValue()) {
			    case LTLUnaryOperator.NOT_VALUE:
			    	result = " ~ "+compileLTLFormula(sf.getMainFormula());
			        break;
			    case LTLUnaryOperator.NEXT_VALUE:
			    	result = " O "+compileLTLFormula(sf.getMainFormula());
			        break;
			    case LTLUnaryOperator.EVENTUALLY_VALUE:
			    	result = " <> "+compileLTLFormula(sf.getMainFormula());
			        break;
			    case LTLUnaryOperator.ALWAYS_VALUE:
			    	result = " [] "+compileLTLFormula(sf.getMainFormula());
			        break;
			}	
		}
		
		return result;
	}
	
	public static String compileLTLFormula(LTLFormula f){
		String result = "";
		result = compileLTLSimpleFormula(f.getMainFormula());
		// A continuation prints its operator followed by the whole compiled right formula, with no
		// parentheses. A chain a AND (b OR c) therefore prints as "a /\ b \/ c", and grouping is
		// left to the precedence rules of whatever reads the output.
		if (f.getNextFormula()!=null){
			switch (f.getNextFormula().getOp().getValue()) {
			    case LTLBinaryOperator.AND_VALUE:
			    	result += " /\\ "+compileLTLFormula(f.getNextFormula().getRightF());
			        break;
			    case LTLBinaryOperator.OR_VALUE:
			    	result += " \\/ "+compileLTLFormula(f.getNextFormula().getRightF());
			        break;
			    case LTLBinaryOperator.UNTIL_VALUE:
			    	result += " U "+compileLTLFormula(f.getNextFormula().getRightF());
			        break;
			    case LTLBinaryOperator.RELEASE_VALUE:
			    	result += " R "+compileLTLFormula(f.getNextFormula().getRightF());
			        break;
			    case LTLBinaryOperator.IMPLIES_VALUE:
			    	result += " -> "+compileLTLFormula(f.getNextFormula().getRightF());
			        break;
			    case LTLBinaryOperator.EQUIVALENT_VALUE:
			    	result += " <-> "+compileLTLFormula(f.getNextFormula().getRightF());
			        break;
			    case LTLBinaryOperator.WEAK_UNTIL_VALUE:
			    	result += " W "+compileLTLFormula(f.getNextFormula().getRightF());
			        break;
				case LTLBinaryOperator.LEADS_TO_VALUE:
					result += " |-> "+compileLTLFormula(f.getNextFormula().getRightF());
					break;
				case LTLBinaryOperator.STRONG_IMPLIES_VALUE:
					result += " => "+compileLTLFormula(f.getNextFormula().getRightF());
					break;
				case LTLBinaryOperator.STRONG_EQUIVALENT_VALUE:
					result += " <=> "+compileLTLFormula(f.getNextFormula().getRightF());
					break;
			}	
		}
		return result;
	}

	
	public static String compileOclExpList(EList<OclExp> oe_list){
		String result="";
		for (OclExp oe : oe_list){
			// Only elements whose indexOf is not 0 get the " #, " separator; an empty list gives
			// "".
			if (oe_list.indexOf(oe)==0){
				result+=Moment2TransformationCodeGenerator.compileExtendedOclExp(oe,0);
			}
			else{
				result+=" #, "+Moment2TransformationCodeGenerator.compileExtendedOclExp(oe,0);
			}
		}
		return result;
	}
	
}
