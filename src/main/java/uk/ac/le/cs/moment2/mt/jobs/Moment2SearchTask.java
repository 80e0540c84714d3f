/*
 * Searches the state space of a transformation for a pattern. Compilation checks both the
 * transformation and the search command against their sorts and asks for a search module.
 * Execution runs searchGraphPattern from the initial state. When the result is not Maude's failure
 * answer, a second reduction gets the trace and writes it next to the transformation file with a
 * .trace extension.
 */
package uk.ac.le.cs.moment2.mt.jobs;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.IMaudeJob;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.parser.ParseException;

import java.io.IOException;

import org.eclipse.core.runtime.Path;

import uk.ac.le.cs.moment2.mt.AbstractMoment2Interpreter;
import uk.ac.le.cs.moment2.registry.Moment2Registry;
import uk.ac.le.cs.moment2.registry.utils.StreamProcessing;

public class Moment2SearchTask extends Moment2Task
{
	/**
	 * Search command text, checked against the Moment2SearchCommand sort during compilation and
	 * reused verbatim in both the search command and the trace command.
	 */
	private String searchCmd_;
	
	public Moment2SearchTask(String name, AbstractMoment2Interpreter interpreter, Moment2Registry registry, String transformation,
			String searchCmd)
	{
		super(name, interpreter, registry, transformation);
		searchCmd_ = searchCmd;
	}

	@Override
	protected String getTransformationCompilationCommand() throws Exception
	{
    	this.parseTerm(transformation_, "GT-Transformation");
    	// Both terms are checked against their sorts before use; a failure ends the compilation.
    	this.parseTerm(searchCmd_, "Moment2SearchCommand");
		
		String preCommand = "generateSearchModule( ( " + searchCmd_ 
							+ " ), (" + transformation_ + "), "
							+ interpreter_.getCompilingOptions()
							+ ")";
		
		return preCommand;
	}

	@Override
	protected String getExecutionCommand(String module)
	{
		// The module parameter is not used; the command carries the search, the transformation and
		// the options itself, with orderNames(10) appended to the options.
		String initialState = initialState(interpreter_.getTransformationfArguments());

		// Compiling options
		String compilingOptions = interpreter_.getCompilingOptions() 
		+ " orderNames(" + 10 + ")";	
		
		String transformationCommand = " searchGraphPattern( " + searchCmd_ + ", " + transformation_ +
		", " + compilingOptions + ", " + 
		"( '" + interpreter_.getTransformationName() + "[ upTerm(" + initialState + " [newOid(10)]) ]) " + ")";
		
		return transformationCommand;
	}
	
	/**
	 * Builds the same arguments as getExecutionCommand but calls obtainTraceFromSearch, so the
	 * trace follows the same search; the two must be changed together.
	 */
	public String searchPathCommand()
	{
		String initialState = initialState(interpreter_.getTransformationfArguments());

		// Compiling options
		String compilingOptions = interpreter_.getCompilingOptions() 
		+ " orderNames(" + 10 + ")";
		
		String transformationCommand = " obtainTraceFromSearch( " + searchCmd_ + ", " + transformation_ + 
		", " + compilingOptions + ", " + 
		"( '" + interpreter_.getTransformationName() + "[ upTerm(" + initialState + " [newOid(10)]) ]) " + ")";
		
		return transformationCommand;
	}
	
	public void processOutputs(String transfResult)
	{
		// Maude's failure answer means no match, so no trace file is written; the trimmed text
		// must match that answer exactly.
		if(!transfResult.trim().equals("(failure).ResultTriple?"))
		{
			try
			{
				IMaudeJob mj = smaudeProcessBatch_.createAndRunJobs("red " + searchPathCommand() + " .").get(0);
				mj.waitUntilFinish();
				String traceSteps = mj.getResult();
				// For a transformation path a/b.mt the trace goes to a/b.trace; parse and I/O
				// failures are only printed, so the file may be missing.
				StreamProcessing.createFile(new Path(interpreter_.getTrafoPath()).removeFileExtension().addFileExtension("trace"), traceSteps);
			}
			catch (ParseException e1)
			{
				e1.printStackTrace();
			}
			catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}
}
