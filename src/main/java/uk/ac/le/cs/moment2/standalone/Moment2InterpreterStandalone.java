/*
 * Adapts AbstractMoment2Interpreter so that it runs from strings and path lists given directly.
 * The constructor stores the registry, the name and the transformation text, and builds a
 * LaunchConfigArgumentsProcess from the path lists. It also appends a compile option word for each
 * flag and picks the command type. execute creates a Moment2TransformationTask and runs compile,
 * execute and processOutputs in turn, each step taking the result of the one before.
 */
package uk.ac.le.cs.moment2.standalone;

import java.util.ArrayList;

import uk.ac.le.cs.moment2.extendedmdt.SecureMaudeProcessBatch;
import uk.ac.le.cs.moment2.mt.AbstractMoment2Interpreter;
import uk.ac.le.cs.moment2.mt.LaunchConfigArgumentsProcess;
import uk.ac.le.cs.moment2.mt.TransfArgument;
import uk.ac.le.cs.moment2.mt.jobs.Moment2Task;
import uk.ac.le.cs.moment2.mt.jobs.Moment2TransformationTask;
import uk.ac.le.cs.moment2.registry.Moment2Registry;

public class Moment2InterpreterStandalone extends AbstractMoment2Interpreter{

	/**
	 * The default type. The constructor changes it only when the search or model-checking flag is
	 * set.
	 */
	private int trafoType_ = MOMENT2_TRAFO;
	private LaunchConfigArgumentsProcess argumentProcessor_;

	protected String transformationName_;

	@Override
	public String getCompilingOptions() {
		return compilingOptions_;
	}

	@Override
	public ArrayList<TransfArgument> getTransformationfArguments() {
		// Returns the arguments built in the constructor from the domain, prefix and path lists.
		return argumentProcessor_.getTransfArgs();
	}

	@Override
	public String getTrafoPath() {
		return trafoPath_;
	}


	@Override
	public String getTransformationName() {
		return transformationName_;
	}

	protected String transformation_;


	public Moment2InterpreterStandalone(Moment2Registry registry,String trafoName,String transformation, ArrayList<String> domainNames, ArrayList<String> nsPrefixes,
			ArrayList<String> metamodelPaths, ArrayList<String> inputModelPaths, ArrayList<String> outputModelPaths,
			boolean consistentDestroy, boolean consistentRemove, boolean consistentUpdate, boolean basicTimeSamplingStrategy, boolean maximalTimeSamplingStrategy,boolean isSearchCommand, boolean isMcCommand){

		registry_ = registry;
		transformationName_ = trafoName;
		transformation_= transformation;
		argumentProcessor_= new LaunchConfigArgumentsProcess (nsPrefixes, domainNames, metamodelPaths, inputModelPaths, outputModelPaths);
		
		// Each word is appended with a leading space. For example, consistentDestroy false and
		// basicTimeSamplingStrategy true append " simpleDestroy basicTimeSamplingStrategy".
		if (consistentDestroy == false)
			compilingOptions_ += " simpleDestroy";

		if (consistentRemove == false)
			compilingOptions_ += " simpleRemove";

		if (consistentUpdate == false)
			compilingOptions_ += " simpleUpdate";

		if (basicTimeSamplingStrategy == true)
			compilingOptions_ += " basicTimeSamplingStrategy";
		
		if (maximalTimeSamplingStrategy == true)
			compilingOptions_ += " maximalTimeSamplingStrategy";
		
		
		// When both flags are true, search takes precedence over model checking.
		if(isSearchCommand == true)
			trafoType_ = MOMENT2_SEARCH;
		else if(isMcCommand == true)
			trafoType_ = MOMENT2_MC;
	}


	public int execute(SecureMaudeProcessBatch maudeProcess) throws Exception {
		
		Moment2Task task = null;
		switch(trafoType_){
		case MOMENT2_TRAFO: 
			 // The task is given this interpreter, the registry and the transformation text read
			 // by the caller.
			 task = new Moment2TransformationTask("MOMENT2 Transformation", this, registry_,transformation_);
			break;
		}

		// The process is set before any of the three steps below run.
		task.setSmaudeProcessBatch(maudeProcess);
		System.out.println("Compiling...");
		// create module		
		String module = task.compile();
		// run module
		System.out.println("Executing...");
		// The compiled module from the step above is what gets run, and its result string is
		// handed to processOutputs.
		String result= task.execute(module);

		// process and show info
		System.out.println("Post-process...");
		task.processOutputs(result);
		System.out.println("Transformation executed.");

		// Returns 0 once all steps finish; failures reach the caller as exceptions.
		return 0;
	}


}
