/*
 * Model-checks a graph transformation. Compilation checks the transformation term against its sort
 * and asks for its module. Execution asks Maude to check the LTL formula over the given
 * predicates, starting from the transformation's initial state. Output processing prints the
 * verdict on standard output.
 */
package uk.ac.le.cs.moment2.mt.jobs;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.parser.ParseException;

import uk.ac.le.cs.moment2.extendedmdt.SecureMaudeProcessBatch;
import uk.ac.le.cs.moment2.mt.AbstractMoment2Interpreter;
import uk.ac.le.cs.moment2.registry.Moment2Registry;

public class Moment2MCTask extends Moment2Task
{
	/**
	 * Both texts are put verbatim into the Maude command; they are not sort-checked here.
	 */
	private String mcPredicates_;
	private String ltlFormula_;
	
	public Moment2MCTask(String name, AbstractMoment2Interpreter interpreter, Moment2Registry registry, String transformation,
			String mcPredicates, String ltlFormula)
	{
		super(name, interpreter, registry, transformation);
		mcPredicates_ = mcPredicates;
		ltlFormula_ = ltlFormula;
	}

	protected String getTransformationCompilationCommand() throws Exception
	{
		// A parse failure ends the compilation, so no compile command is built from the text.
		this.parseTerm(transformation_, "GT-Transformation");

		String preCommand = "getGTModule( ( " + transformation_ + " ), << none >>, "
				+ interpreter_.getCompilingOptions() + ")";
		return preCommand;
	}
	
	protected String getExecutionCommand(String module)
	{
		// Relies on the model terms that compile stored on each argument.
		String initialState = initialState(interpreter_.getTransformationfArguments());

		// Compiling options
		String compilingOptions = interpreter_.getCompilingOptions();

		// The module argument is not used: the command carries the transformation text and options
		// itself, and starts from the transformation's operator applied to the lifted initial
		// state with newOid(10).
		String mcCommand = " Moment2ModelCheck( " + mcPredicates_ +
		" , " + transformation_ +  " , " + compilingOptions + " , " +
		"( '" + interpreter_.getTransformationName() + "[ upTerm(" + initialState + " [newOid(10)]) ]) " +
		" , " + "(" + ltlFormula_ + ")" + ")";

		return mcCommand;
	}
	
	public void processOutputs(String transfResult)
	{
		// Reduce the meta-level result to a plain Bool when possible
		String type;
		try
		{
			type = SecureMaudeProcessBatch.execute(smaudeProcessBatch_, "getType(" + transfResult + ")");
			// Only a result whose meta type is 'Bool is lowered to true or false; any other
			// result, or a parse failure, is compared as raw text and so prints the counterexample
			// message.
			if (type.equals("'Bool"))
			{
				transfResult = SecureMaudeProcessBatch.execute(smaudeProcessBatch_, "downTerm(getTerm(" + transfResult + "), false)");
			}
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		if(transfResult.equals("true"))
			System.out.println("The property is satisfied.\n");
		else
			System.out.println("A counterexample was found.\n");
	}

	
}
