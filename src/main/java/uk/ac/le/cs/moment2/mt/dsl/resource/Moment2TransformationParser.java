/*
 * Parses in two passes over a token list built in full first: each token's line is kept beside it,
 * and a cursor pos_ moves through them by peek, accept and expect. Elements that name something
 * record the name and its line through refer and stay unresolved until doLinking. doLinking reads
 * the root from resource_, so the result of parse has to be added to that resource before linking.
 * During linking, variables are created in the scope found by climbing containers to one with a
 * "variables" feature.
 */
package uk.ac.le.cs.moment2.mt.dsl.resource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

import uk.ac.le.cs.moment2transformation.Arrow;
import uk.ac.le.cs.moment2transformation.BooleanLiteralExp;
import uk.ac.le.cs.moment2transformation.Bound;
import uk.ac.le.cs.moment2transformation.DataTypeOpCallBodyExp;
import uk.ac.le.cs.moment2transformation.DataTypeOperation;
import uk.ac.le.cs.moment2transformation.DomainPattern;
import uk.ac.le.cs.moment2transformation.DomainPatternExp;
import uk.ac.le.cs.moment2transformation.FloatLiteralExp;
import uk.ac.le.cs.moment2transformation.IfExp;
import uk.ac.le.cs.moment2transformation.InfixBinaryOpCallBodyExp;
import uk.ac.le.cs.moment2transformation.InfixOperator;
import uk.ac.le.cs.moment2transformation.IntegerLiteralExp;
import uk.ac.le.cs.moment2transformation.LTLBOOLEAN;
import uk.ac.le.cs.moment2transformation.LTLBinaryOperator;
import uk.ac.le.cs.moment2transformation.LTLFormula;
import uk.ac.le.cs.moment2transformation.LTLNextFormula;
import uk.ac.le.cs.moment2transformation.LTLSimpleFormula;
import uk.ac.le.cs.moment2transformation.LTLUnaryOperator;
import uk.ac.le.cs.moment2transformation.MCComand;
import uk.ac.le.cs.moment2transformation.ModelPredicate;
import uk.ac.le.cs.moment2transformation.Moment2Root;
import uk.ac.le.cs.moment2transformation.Moment2transformationFactory;
import uk.ac.le.cs.moment2transformation.NacDomainPattern;
import uk.ac.le.cs.moment2transformation.ObjectTemplateExp;
import uk.ac.le.cs.moment2transformation.OclExp;
import uk.ac.le.cs.moment2transformation.OpCallBody;
import uk.ac.le.cs.moment2transformation.OperationCallExp;
import uk.ac.le.cs.moment2transformation.PropertyTemplateExp;
import uk.ac.le.cs.moment2transformation.Rule;
import uk.ac.le.cs.moment2transformation.SearchCommand;
import uk.ac.le.cs.moment2transformation.StringLiteralExp;
import uk.ac.le.cs.moment2transformation.Transformation;
import uk.ac.le.cs.moment2transformation.TypedModel;
import uk.ac.le.cs.moment2transformation.Variable;
import uk.ac.le.cs.moment2transformation.VariableExp;
import uk.ac.le.cs.moment2transformation.VariableRefExp;

/**
 * Recursive-descent parser of the .moment2 text. parse builds the Moment2Root and keeps the names
 * its objects refer to; doLinking resolves them: typed models to the imported metamodels by
 * namespace prefix, domains, classes, properties and variables. Both fail with an IOException
 * whose message starts with the line.
 */
public class Moment2TransformationParser {

	/**
	 * Leading whitespace is skipped. A decimal comes before an integer, so "1.5" is one token, and
	 * each longer operator comes before its prefix. For example, "x=>*y" gives "x", "=>*", "y" and
	 * "a<=b" gives "a", "<=", "b". Strings have no escapes and may span lines.
	 */
	private static final Pattern TOKEN_ = Pattern.compile(
			"\\s*(\"[^\"]*\"|\\d+\\.\\d+|\\d+|\\w+|=>[*+!]|<=>|<->|\\|->|\\|=|<>|<=|>=|->|=>|/\\\\|\\\\/|\\[\\]|\\S)");
	/**
	 * (?s) lets "." cross newlines, as a string token can.
	 */
	private static final String STRING_ = "(?s)\".*\"";
	private static final Moment2transformationFactory FACTORY_ = Moment2transformationFactory.eINSTANCE;

	private Resource resource_;
	// the tokens and their lines, ended by "" at the end of the file
	private List<String> tokens_ = new ArrayList<String>();
	private List<Integer> lines_ = new ArrayList<Integer>();
	private int pos_ = 0;
	/**
	 * Import paths in file order, loaded by doLinking relative to the resource's URI.
	 */
	private List<String> imports_ = new ArrayList<String>();
	// the name each object refers to (for an object template, its class) and the line it is on
	private Map<EObject, String> names_ = new HashMap<EObject, String>();
	private Map<EObject, Integer> nameLines_ = new HashMap<EObject, Integer>();

	public Moment2TransformationParser(Resource resource) {
		resource_ = resource;
	}

	public Moment2Root parse(String text) throws IOException {
		Matcher m = TOKEN_.matcher(text);
		int line = 1;
		int last = 0;
		while (m.find()) {
			line += (int) text.substring(last, m.start(1)).chars().filter(c -> c == '\n').count();
			last = m.start(1);
			tokens_.add(m.group(1));
			lines_.add(line);
		}
		// The "" sentinel keeps peek inside the list. No keyword or name equals it, so every loop
		// ends, and error reports it as the end of the file.
		tokens_.add("");
		lines_.add(line);

		Moment2Root root = FACTORY_.createMoment2Root();
		// Imports are read only before the transformation.
		while (accept("import")) {
			// The check comes first because string strips the first and last characters without
			// looking at them.
			if (!peek().matches(STRING_)) {
				throw error("a string");
			}
			imports_.add(string());
		}
		root.setTransformation(transformation());
		// Model predicates are followed by at most one search or modelCheck command.
		while (peek().equals("domain")) {
			root.getModelPredicates().add(modelPredicate());
		}
		if (accept("search")) {
			root.setSearchCommand(searchCommand());
		}
		else if (accept("modelCheck")) {
			MCComand mc = FACTORY_.createMCComand();
			mc.setFormula(ltlFormula());
			root.setMcCommand(mc);
		}
		// Any token left other than the sentinel is an error.
		if (!peek().isEmpty()) {
			throw error("the end of the file");
		}
		return root;
	}

	/**
	 * Objects are visited in the order of the text, so each name is resolved after those it
	 * depends on. A variable is declared in its rule, model predicate or search command by the
	 * first object template that names it, or by the first property value it is, with the type of
	 * that property.
	 */
	public void doLinking() throws IOException {
		ResourceSet rs = new ResourceSetImpl();
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		// imports are relative to the file, whose URI is made absolute first
		URI base = resource_.getURI();
		// URI.resolve needs an absolute base, so a relative resource URI is made absolute against
		// the working directory.
		if (base.isRelative()) {
			base = URI.createFileURI(new File(base.toFileString()).getAbsolutePath());
		}
		List<EPackage> metamodels = new ArrayList<EPackage>();
		for (String path : imports_) {
			// Every root object of an import is cast to EPackage. For example, "m.ecore" imported
			// from /p/t.moment2 loads /p/m.ecore.
			for (EObject o : rs.getResource(URI.createURI(path).resolve(base), true).getContents()) {
				metamodels.add((EPackage) o);
			}
		}
		Transformation t = ((Moment2Root) resource_.getContents().get(0)).getTransformation();
		List<EObject> objects = new ArrayList<EObject>();
		// Copied before the loop, because declare adds variables to the tree during it.
		resource_.getAllContents().forEachRemaining(objects::add);
		for (EObject o : objects) {
			// Objects that refer to no name, such as literals and created variables, are skipped.
			String name = names_.get(o);
			if (name == null) {
				continue;
			}
			Object target = null;
			if (o instanceof TypedModel) {
				// No match leaves target null and fails below. With several packages of the same
				// prefix, the last one wins.
				for (EPackage p : metamodels) {
					if (name.equals(p.getNsPrefix())) {
						target = p;
					}
				}
				((TypedModel) o).setModelType((EPackage) target);
			}
			else if (o instanceof DomainPattern) {
				// Every domain pattern, including those of model predicates and search commands,
				// is matched against the transformation's parameters by name.
				for (TypedModel tm : t.getParameters()) {
					if (name.equals(tm.getName())) {
						target = tm;
					}
				}
				((DomainPattern) o).setDomain((TypedModel) target);
			}
			else if (o instanceof ObjectTemplateExp) {
				ObjectTemplateExp ot = (ObjectTemplateExp) o;
				EObject dp = ot;
				// Nested templates climb through property values to the same enclosing pattern.
				// That pattern comes earlier in the content order, so its domain is already
				// linked.
				while (!(dp instanceof DomainPattern)) {
					dp = dp.eContainer();
				}
				target = ((DomainPattern) dp).getDomain().getModelType().getEClassifier(name);
				// A classifier that is not a class, such as a data type, counts as an unknown
				// name.
				if (target instanceof EClass) {
					ot.setReferredClass((EClass) target);
					// The placeholder variable from objectTemplate is replaced by the scope's
					// variable of that name. Templates that repeat a name therefore share one
					// Variable, which keeps the first type.
					ot.setVariable(declare(ot, ot.getVariable().getName(), (EClass) target));
				}
				else {
					target = null;
				}
			}
			else if (o instanceof PropertyTemplateExp) {
				// The containing template is visited before its properties, so its class is
				// already set.
				target = ((ObjectTemplateExp) o.eContainer()).getReferredClass().getEStructuralFeature(name);
				((PropertyTemplateExp) o).setReferredProperty((EStructuralFeature) target);
			}
			else if (o instanceof VariableExp) {
				// An unknown name is declared only when the expression is directly a property
				// value, with that property's type. For example, "n" in "name = n" is declared
				// with the type of the feature name. Anywhere else, an unknown name fails.
				target = find(o, name);
				if (target == null && o.eContainer() instanceof PropertyTemplateExp) {
					target = declare(o, name, ((PropertyTemplateExp) o.eContainer()).getReferredProperty().getEType());
				}
				((VariableExp) o).setReferredVariable((Variable) target);
			}
			else {
				// Only VariableRefExp is left among the objects that refer records, and it must
				// name a variable already declared in its scope.
				target = find(o, name);
				((VariableRefExp) o).setVariable((Variable) target);
			}
			// The line is the one that refer recorded for the name.
			if (target == null) {
				throw new IOException("line " + nameLines_.get(o) + ": unknown name " + name);
			}
		}
	}

	private Variable declare(EObject o, String name, EClassifier type) {
		// If the scope already has a variable of this name, it is returned and the given type is
		// ignored.
		Variable v = find(o, name);
		if (v == null) {
			v = FACTORY_.createVariable();
			v.setName(name);
			v.setType(type);
			scope(o).add(v);
		}
		return v;
	}

	private Variable find(EObject o, String name) {
		for (Variable v : scope(o)) {
			if (v.getName().equals(name)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * The variables of the nearest container that has some; none outside rules, model predicates
	 * and search commands.
	 */
	@SuppressWarnings("unchecked")
	private EList<Variable> scope(EObject o) {
		// Works reflectively, so any container class with a "variables" feature makes a scope.
		while (o != null && o.eClass().getEStructuralFeature("variables") == null) {
			o = o.eContainer();
		}
		return o == null ? ECollections.<Variable>emptyEList() : (EList<Variable>) o.eGet(o.eClass().getEStructuralFeature("variables"));
	}

	private Transformation transformation() throws IOException {
		expect("transformation");
		Transformation t = FACTORY_.createTransformation();
		t.setName(name());
		expect("(");
		do {
			TypedModel tm = FACTORY_.createTypedModel();
			tm.setName(name());
			expect(":");
			// The name after ":" is a metamodel namespace prefix, matched in doLinking.
			refer(tm);
			t.getParameters().add(tm);
		} while (accept(";"));
		expect(")");
		expect("{");
		// At the end of the file, rule fails with "rl expected, found the end of the file".
		while (!accept("}")) {
			t.getRules().add(rule());
		}
		return t;
	}

	private Rule rule() throws IOException {
		Rule r = FACTORY_.createRule();
		r.setIsEquation(accept("eq"));
		if (!r.isIsEquation()) {
			expect("rl");
		}
		r.setName(name());
		expect("{");
		// Clauses may come in any order and may repeat, each ending with ";". A later "when"
		// replaces an earlier one.
		while (!accept("}")) {
			if (accept("lhs")) {
				r.getLhs().add(domainPattern(FACTORY_.createDomainPatternExp()));
			}
			else if (accept("rhs")) {
				r.getRhs().add(domainPattern(FACTORY_.createDomainPatternExp()));
			}
			else if (accept("nac")) {
				r.getNacs().add(domainPattern(FACTORY_.createNacDomainPattern()));
			}
			else if (accept("when")) {
				r.setWhenExp(exp());
			}
			else {
				throw error("lhs, rhs, nac, when or }");
			}
			expect(";");
		}
		return r;
	}

	/**
	 * domain [nacName] { template, ... } [such that exp], the name and condition only in a NAC.
	 */
	private <T extends DomainPatternExp> T domainPattern(T dp) throws IOException {
		// The name after lhs, rhs, nac or domain is the domain, resolved to a parameter in
		// doLinking.
		refer(dp);
		if (dp instanceof NacDomainPattern) {
			((NacDomainPattern) dp).setName(name());
		}
		expect("{");
		// Empty braces give a pattern with no templates.
		if (!accept("}")) {
			do {
				dp.getObjectTemplateList().add(objectTemplate());
			} while (accept(","));
			expect("}");
		}
		// For other patterns, "such" is left to the caller, as searchCommand reads it.
		if (dp instanceof NacDomainPattern && accept("such")) {
			expect("that");
			((NacDomainPattern) dp).setSuchThatExp(exp());
		}
		return dp;
	}

	private void domainPatterns(EList<DomainPattern> list) throws IOException {
		do {
			expect("domain");
			list.add(domainPattern(FACTORY_.createDomainPatternExp()));
		} while (accept(";"));
	}

	/**
	 * variable : Class { property = value, ... }, where a value is an object template or an
	 * expression.
	 */
	private ObjectTemplateExp objectTemplate() throws IOException {
		ObjectTemplateExp ot = FACTORY_.createObjectTemplateExp();
		// This placeholder holds only the name until doLinking swaps it for the scope's variable.
		Variable v = FACTORY_.createVariable();
		v.setName(name());
		ot.setVariable(v);
		expect(":");
		refer(ot);
		expect("{");
		if (!accept("}")) {
			do {
				PropertyTemplateExp pt = FACTORY_.createPropertyTemplateExp();
				refer(pt);
				expect("=");
				// Looks ahead two tokens. "p : Person {...}" is a nested template, while "age = 3"
				// is an expression. The isEmpty guard keeps pos_ + 1 inside the list, since the
				// sentinel is last.
				pt.setValue(!peek().isEmpty() && tokens_.get(pos_ + 1).equals(":") ? objectTemplate() : exp());
				ot.getPropertyTemplates().add(pt);
			} while (accept(","));
			expect("}");
		}
		return ot;
	}

	/**
	 * An infix operator applies to the whole expression on its right.
	 */
	private OclExp exp() throws IOException {
		// There is no precedence: "a + b * c" gives a + (b * c), and "a * b + c" gives a * (b +
		// c).
		OclExp source = primary();
		if (peek().equals(".")) {
			source = operationCall(source, dataTypeOpCall());
		}
		// The token is looked up as an operator literal; any other token ends the expression.
		InfixOperator op = InfixOperator.get(peek());
		if (op == null) {
			return source;
		}
		pos_++;
		InfixBinaryOpCallBodyExp call = FACTORY_.createInfixBinaryOpCallBodyExp();
		call.setReferredOperation(op);
		call.setArgument(exp());
		return operationCall(source, call);
	}

	/**
	 * . operation ( argument, ... ), and the calls chained after it.
	 */
	private OpCallBody dataTypeOpCall() throws IOException {
		// Returning null ends a chain of calls.
		if (!accept(".")) {
			return null;
		}
		DataTypeOpCallBodyExp call = FACTORY_.createDataTypeOpCallBodyExp();
		// Any token that is not an operation literal fails with "an operation expected".
		call.setReferredOperation(operator(DataTypeOperation.get(peek()), "an operation"));
		expect("(");
		if (!accept(")")) {
			do {
				call.getArgument().add(exp());
			} while (accept(","));
			expect(")");
		}
		// In x.a().b(), the call b is set as the sourceOf of the call a.
		call.setSourceOf(dataTypeOpCall());
		return call;
	}

	private OperationCallExp operationCall(OclExp source, OpCallBody call) {
		OperationCallExp e = FACTORY_.createOperationCallExp();
		e.setSource(source);
		e.setCall(call);
		return e;
	}

	private OclExp primary() throws IOException {
		String token = peek();
		// "if" is checked first, and names come last, so keywords and boolean literals are never
		// read as variables.
		if (accept("if")) {
			IfExp e = FACTORY_.createIfExp();
			e.setCondition(exp());
			expect("then");
			e.setThenExp(exp());
			expect("else");
			e.setElseExp(exp());
			expect("endif");
			return e;
		}
		if (LTLBOOLEAN.get(token) != null) {
			BooleanLiteralExp e = FACTORY_.createBooleanLiteralExp();
			// The null check above means operator cannot fail here.
			e.setBooleanSymbol(operator(LTLBOOLEAN.get(token), null));
			return e;
		}
		// Because of the tokenizer, "1.5" never reaches this branch, so the order of the integer
		// and decimal checks does not matter.
		if (token.matches("\\d+")) {
			IntegerLiteralExp e = FACTORY_.createIntegerLiteralExp();
			// Digits beyond the int range, such as "3000000000", make parseInt throw
			// NumberFormatException rather than IOException.
			e.setIntegerSymbol(Integer.parseInt(tokens_.get(pos_++)));
			return e;
		}
		if (token.matches("\\d+\\.\\d+")) {
			FloatLiteralExp e = FACTORY_.createFloatLiteralExp();
			e.setFloatSymbol(Double.parseDouble(tokens_.get(pos_++)));
			return e;
		}
		if (token.matches(STRING_)) {
			StringLiteralExp e = FACTORY_.createStringLiteralExp();
			e.setStringSymbol(string());
			return e;
		}
		// Anything else must be a name; "(" is not accepted here, for example, and fails with "a
		// name expected".
		VariableExp e = FACTORY_.createVariableExp();
		refer(e);
		e.setName(names_.get(e));
		return e;
	}

	/**
	 * domain pattern; ... |= prop name(variable, ...) = exp [owise] ;
	 */
	private ModelPredicate modelPredicate() throws IOException {
		ModelPredicate mp = FACTORY_.createModelPredicate();
		domainPatterns(mp.getDomain());
		expect("|=");
		expect("prop");
		mp.setName(name());
		expect("(");
		if (!accept(")")) {
			do {
				VariableRefExp vr = FACTORY_.createVariableRefExp();
				// Parameters are variable names resolved in doLinking within this predicate's
				// scope.
				refer(vr);
				mp.getParams().add(vr);
			} while (accept(","));
			expect(")");
		}
		expect("=");
		mp.setRhs(exp());
		// An optional "[owise]" sets the owise flag.
		if (accept("[")) {
			expect("owise");
			expect("]");
			mp.setOwise(true);
		}
		expect(";");
		return mp;
	}

	/**
	 * search [depth, bound or unbounded] arrow domain pattern; ... [such that exp]
	 */
	private SearchCommand searchCommand() throws IOException {
		SearchCommand s = FACTORY_.createSearchCommand();
		expect("[");
		s.setDepth(integer());
		expect(",");
		Bound b = FACTORY_.createBound();
		// The bound is either the word "unbounded" or a number.
		b.setUnbounded(accept("unbounded"));
		if (!b.isUnbounded()) {
			b.setValue(integer());
		}
		s.setBound(b);
		expect("]");
		// The arrow was tokenized whole, so "=>*" is a single token.
		s.setArrow(operator(Arrow.get(peek()), "=>*, =>+ or =>!"));
		domainPatterns(s.getDomain());
		if (accept("such")) {
			expect("that");
			s.setSuchThatExp(exp());
		}
		return s;
	}

	/**
	 * A unary operator applies to the whole formula on its right, and so does a binary one.
	 */
	private LTLFormula ltlFormula() throws IOException {
		LTLFormula f = FACTORY_.createLTLFormula();
		LTLSimpleFormula sf = FACTORY_.createLTLSimpleFormula();
		f.setMainFormula(sf);
		if (LTLUnaryOperator.get(peek()) != null) {
			sf.setOp(operator(LTLUnaryOperator.get(peek()), null));
			// The inner call also reads any binary operator that follows, so the outer check at
			// the end finds none.
			sf.setMainFormula(ltlFormula());
		}
		else if (accept("prop")) {
			sf.setProposition(name());
			expect("(");
			if (!accept(")")) {
				do {
					sf.getArgs().add(exp());
				} while (accept(","));
				expect(")");
			}
		}
		else {
			// If the token is neither an operator, prop nor a boolean literal, the parse fails
			// with "a formula expected".
			sf.setLiteral(operator(LTLBOOLEAN.get(peek()), "a formula"));
		}
		if (LTLBinaryOperator.get(peek()) != null) {
			LTLNextFormula nf = FACTORY_.createLTLNextFormula();
			nf.setOp(operator(LTLBinaryOperator.get(peek()), null));
			// Binary operators nest to the right: p op q op r gives p op (q op r).
			nf.setRightF(ltlFormula());
			f.setNextFormula(nf);
		}
		return f;
	}

	private String peek() {
		return tokens_.get(pos_);
	}

	private boolean accept(String token) {
		if (peek().equals(token)) {
			pos_++;
			return true;
		}
		return false;
	}

	private void expect(String token) throws IOException {
		if (!accept(token)) {
			throw error(token);
		}
	}

	private String name() throws IOException {
		// A name starts with a letter or "_", so numbers, symbols and the sentinel are rejected.
		if (!peek().matches("[A-Za-z_]\\w*")) {
			throw error("a name");
		}
		return tokens_.get(pos_++);
	}

	private String string() {
		String s = tokens_.get(pos_++);
		// Only the quotes are removed; nothing in between is unescaped.
		return s.substring(1, s.length() - 1);
	}

	private int integer() throws IOException {
		// Only plain digits are accepted, so a sign or a decimal fails with "a number expected".
		if (!peek().matches("\\d+")) {
			throw error("a number");
		}
		return Integer.parseInt(tokens_.get(pos_++));
	}

	/**
	 * Takes the token that gave op, the enum literal it is written as.
	 */
	private <T> T operator(T op, String expected) throws IOException {
		if (op == null) {
			throw error(expected);
		}
		pos_++;
		return op;
	}

	/**
	 * Reads the name that o refers to, resolved by doLinking.
	 */
	private void refer(EObject o) throws IOException {
		// The line is taken before name advances pos_, so it is the line of the name itself.
		nameLines_.put(o, lines_.get(pos_));
		names_.put(o, name());
	}

	/**
	 * The exception is returned rather than thrown, so callers write "throw error(...)" and the
	 * compiler sees that control ends there.
	 */
	private IOException error(String expected) {
		return new IOException("line " + lines_.get(pos_) + ": " + expected + " expected, found "
				+ (peek().isEmpty() ? "the end of the file" : peek()));
	}
}
