/*
 * Serializes a transformation model into indented source text: a header listing the typed-model
 * parameters, then one block per rule holding its lhs, rhs and nac domain patterns and an optional
 * when condition. Domain patterns expand into object templates, object templates into property
 * templates, and property values into expressions. Each level passes an indent count raised by
 * one. compileExtendedOclExp is the shared expression printer: it dispatches on the EMF classifier
 * id and is also called by the search and model-checking generators. Expression kinds it does not
 * list print as an empty string rather than failing.
 */
package uk.ac.le.cs.moment2.compiler;

import uk.ac.le.cs.moment2.bridge.compiler.Moment2CompilerUtils;
import uk.ac.le.cs.moment2.mt.dsl.Moment2MetamodelSupport;
import uk.ac.le.cs.moment2.mt.dsl.Moment2OclSupport;
import uk.ac.le.cs.moment2transformation.BooleanLiteralExp;
import uk.ac.le.cs.moment2transformation.DataTypeOpCallBodyExp;
import uk.ac.le.cs.moment2transformation.DomainPatternExp;
import uk.ac.le.cs.moment2transformation.ExtendedOclExp;
import uk.ac.le.cs.moment2transformation.FloatLiteralExp;
import uk.ac.le.cs.moment2transformation.IfExp;
import uk.ac.le.cs.moment2transformation.InfixBinaryOpCallBodyExp;
import uk.ac.le.cs.moment2transformation.IntegerLiteralExp;
import uk.ac.le.cs.moment2transformation.Moment2transformationPackage;
import uk.ac.le.cs.moment2transformation.NacDomainPattern;
import uk.ac.le.cs.moment2transformation.ObjectTemplateExp;
import uk.ac.le.cs.moment2transformation.OclExp;
import uk.ac.le.cs.moment2transformation.OpCallBody;
import uk.ac.le.cs.moment2transformation.OperationCallExp;
import uk.ac.le.cs.moment2transformation.PropertyTemplateExp;
import uk.ac.le.cs.moment2transformation.Rule;
import uk.ac.le.cs.moment2transformation.StringLiteralExp;
import uk.ac.le.cs.moment2transformation.Transformation;
import uk.ac.le.cs.moment2transformation.TypedModel;
import uk.ac.le.cs.moment2transformation.VariableExp;

/** 
 * Moment2 transformation code generator.  
 */
public class Moment2TransformationCodeGenerator {

	public static String compileTransformation(Transformation t){
		String result="transformation '"+t.getName()+" (";
		
		// Parameters after the first are separated by " ; ". Each prints as "'name #: 'prefix",
		// using the namespace prefix of its model type.
		for (TypedModel tm : t.getParameters()){
			if (t.getParameters().indexOf(tm)==0){
				result+= compileTypedModel(tm,0);
			}
			else{
				result+=" ; "+compileTypedModel(tm,0);
			}
		}
		result+=") {\n";
		// Rules are printed at indent 1 inside the braces, each followed by an extra newline.
		for (Rule r: t.getRules()){
			result+= compileRule(r,1)+"\n";
		}
		result+="}\n";
		return result;
	}
	
	private static String compileTypedModel(TypedModel tm, int i){
		String result="'"+tm.getName()+" #: '"+tm.getModelType().getNsPrefix();
		return result;
	}
	
	private static String compileRule(Rule r, int i){
		String result = "";
		// The isEquation flag selects the keyword: "eq" for equations, "rl" otherwise.
		if (r.isIsEquation()){
			result+=Moment2CodeGenerationUtils.indent(i)+"eq ";
		}
		else{
			result+=Moment2CodeGenerationUtils.indent(i)+"rl ";
		}
		
		result+= "'"+r.getName()+" {\n";
		// Sections always come in the order lhs, rhs, nac, when, with one line per domain pattern,
		// each ending in a semicolon.
		for (DomainPatternExp dpe : r.getLhs()){
			result+=Moment2CodeGenerationUtils.indent(i+1)+"lhs "+compileDomainPatternExp(dpe,i+1)+";\n";
		}
		
		for (DomainPatternExp dpe : r.getRhs()){
			result+=Moment2CodeGenerationUtils.indent(i+1)+"rhs "+compileDomainPatternExp(dpe,i+1)+";\n";
		}
		
		for (DomainPatternExp dpe : r.getNacs()){
			result+=Moment2CodeGenerationUtils.indent(i+1)+"nac "+compileDomainPatternExp(dpe,i+1)+" ;\n";
		}
		
		if (r.getWhenExp()!=null){
			result+=Moment2CodeGenerationUtils.indent(i+1)+"when "+compileExtendedOclExp(r.getWhenExp(),i+1)+" ;\n";
		}
		
		// The closing brace uses one fixed tab, which matches the opening line for the indent 1
		// that compileTransformation passes.
		result+="\t}\n";
		return result;
	}
	
	
	public static String compileDomainPatternExp(DomainPatternExp dp, int i){
		String result = "";
		
		result+= "'"+dp.getDomain().getName();
		// A pattern with no object templates prints only its quoted domain name, a space and a
		// newline, with no braces.
		if (dp.getObjectTemplateList().size()==0){
			result+=" \n";
		}
		else{
			// A negative application pattern adds its own quoted name after the domain name, and
			// may carry a "such that" condition after the closing brace.
			if (dp instanceof NacDomainPattern){
				result+=" '"+((NacDomainPattern)dp).getName()+" {\n";
			}
			else{
				result+=" {\n";
			}
			
			for (ObjectTemplateExp ot : dp.getObjectTemplateList()){
				// Templates sit one indent deeper than the braces, and all but the first are
				// prefixed with "## ".
				if (dp.getObjectTemplateList().indexOf(ot)==0){
					result+=Moment2CodeGenerationUtils.indent(i+1)+compileObjectTemplateExp(ot, i+1)+"\n";
				}
				else{
					result+=Moment2CodeGenerationUtils.indent(i+1)+"## "+compileObjectTemplateExp(ot, i+1)+"\n";
				}
			}
			
			result+= Moment2CodeGenerationUtils.indent(i)+"}";
			
			if (dp instanceof NacDomainPattern){
				if (((NacDomainPattern)dp).getSuchThatExp()!=null){
					result+=" such that "+compileExtendedOclExp(((NacDomainPattern)dp).getSuchThatExp(), i+1);
				}
			}
			
		}
		
		
		return result;
	}
	
	private static String compileObjectTemplateExp(ObjectTemplateExp ot, int i){
		String result = "";
		// The class name comes from Moment2CompilerUtils.buildStructuredName. A template with no
		// property templates prints " { }" on the same line.
		result+= "'"+ot.getVariable().getName()+" : '"+Moment2CompilerUtils.buildStructuredName(ot.getReferredClass());

		if (ot.getPropertyTemplates().size()==0){
			result+= " { }";
		}
		else{
			result+= " {\n";
			// Properties are separated by ",\n", each indented one level deeper than the template
			// and printed as "'prop #= value".
			for (PropertyTemplateExp pt: ot.getPropertyTemplates()){
				if (ot.getPropertyTemplates().indexOf(pt)==0){
					result+=compilePropertyTemplateExp(pt, i+1);
				}
				else{
					result+=",\n"+compilePropertyTemplateExp(pt, i+1);
				}
			}
			result+= "\n";
			result+=Moment2CodeGenerationUtils.indent(i)+"}";
			
		}
		
		
		return result;
	}
	
	private static String compilePropertyTemplateExp(PropertyTemplateExp pt, int i){
		String result = "";
		result+= Moment2CodeGenerationUtils.indent(i)+"'"+pt.getReferredProperty().getName()+" #= "+compileExtendedOclExp(pt.getValue(),i);
		return result;
	}
	
	// dispatches on the EMF classifier id of the expression
	static String compileExtendedOclExp(ExtendedOclExp oclexp,int i ){
		String result = "";
		// The switch is on the concrete EMF class id, so a class not listed here falls through and
		// returns "".
		switch (oclexp.eClass().getClassifierID()) {
			case Moment2transformationPackage.OBJECT_TEMPLATE_EXP:{
				ObjectTemplateExp otexp = (ObjectTemplateExp) oclexp;

				result += compileObjectTemplateExp(otexp,i);
			}
			break;	
			case Moment2transformationPackage.VARIABLE_EXP:{
				VariableExp ve = (VariableExp)oclexp;
				String maude_type;
				// If the type lookup throws, the generation fails rather than omitting the variable.
				try {
					// The type is looked up from the variable's OCL type and mapped to Maude, so a
					// variable v whose mapped type is T prints as "'v:T".
					maude_type = Moment2MetamodelSupport.getMaudeType(Moment2OclSupport.getType(ve));
					result +="'"+ve.getName()+":"+maude_type;
				} catch (Exception e) {
					// The lookup's exception is kept as the cause of the new one.
					throw new IllegalArgumentException("No Maude type for variable " + ve.getName(), e);
				}
			}
			break;
			case Moment2transformationPackage.IF_EXP:{
				IfExp if_exp =(IfExp) oclexp;
				// For i = 1 the branches start after three tabs and the else and endif lines after
				// two, while the condition stays on the "if" line.
				result += "if "+compileExtendedOclExp(if_exp.getCondition(),i)+" then\n"+Moment2CodeGenerationUtils.indent(i+2)+
						compileExtendedOclExp(if_exp.getThenExp(), i+1)+"\n"+Moment2CodeGenerationUtils.indent(i+1)+
						"else\n"+Moment2CodeGenerationUtils.indent(i+2)+compileExtendedOclExp(if_exp.getElseExp(), i+1)+
						"\n"+Moment2CodeGenerationUtils.indent(i+1)+"endif";
			}
			break;
			case Moment2transformationPackage.OPERATION_CALL_EXP:{
				OperationCallExp op = (OperationCallExp) oclexp;
				// The call text is appended directly after the source text, with no separator
				// added here.
				result+=compileExtendedOclExp(op.getSource(), i);
				result+=compileExtendedOclExp(op.getCall(), i);
			}
			break;
			case Moment2transformationPackage.INTEGER_LITERAL_EXP:{
				IntegerLiteralExp ie = (IntegerLiteralExp) oclexp;
				// Literals are prefixed with "# ", and string symbols are also wrapped in double
				// quotes.
				result+="# "+ie.getIntegerSymbol();
			}
			break;
			case Moment2transformationPackage.STRING_LITERAL_EXP:{
				StringLiteralExp se = (StringLiteralExp) oclexp;
				result+="# "+"\""+se.getStringSymbol()+"\"";
			}
			break;
			case Moment2transformationPackage.FLOAT_LITERAL_EXP:{
				FloatLiteralExp fe = (FloatLiteralExp) oclexp;
				result+="# "+fe.getFloatSymbol();
			}
			break;
			case Moment2transformationPackage.BOOLEAN_LITERAL_EXP:{
				BooleanLiteralExp be = (BooleanLiteralExp) oclexp;
				// Underscores are removed from the enum literal name before printing.
				result+="# "+be.getBooleanSymbol().getLiteral().replace("_", "");
			}
			break;
		}
		return result;
	}
	
	private static String compileExtendedOclExp(OpCallBody call_body, int i){
		String result = "";
		switch (call_body.eClass().getClassifierID()){
		case Moment2transformationPackage.DATA_TYPE_OP_CALL_BODY_EXP:{
			DataTypeOpCallBodyExp data_op = (DataTypeOpCallBodyExp) call_body;
			// Underscores are removed from the operation name and arguments are joined with " #,
			// ". A non-null getSourceOf is compiled and appended after the closing parenthesis, so
			// chained calls print left to right.
			result += " . "+data_op.getReferredOperation().getLiteral().replace("_", "")+" (";
			for (OclExp arg : data_op.getArgument()){
				if (data_op.getArgument().indexOf(arg)==0){
					result+=compileExtendedOclExp(arg, i);
				}
				else{
					result+=" #, "+compileExtendedOclExp(arg, i);
				}
			}
			result+= " )";
			if (data_op.getSourceOf()!=null){
				result+=compileExtendedOclExp(data_op.getSourceOf(),i);
			}
		}
		break;
		case Moment2transformationPackage.INFIX_BINARY_OP_CALL_BODY_EXP:{
			InfixBinaryOpCallBodyExp infix_op = (InfixBinaryOpCallBodyExp) call_body;
			// The operator text comes from getMaudeInfixOperator and is padded with spaces, so a
			// source printed as X followed by this call gives "X op Y".
			result += " "+Moment2OclSupport.getMaudeInfixOperator(infix_op.getReferredOperation())+" "
					+compileExtendedOclExp(infix_op.getArgument(), i);
			
		}
		break;
		default :{
			result ="";
		}
		}
		
		return result;
	}
	
	
}
