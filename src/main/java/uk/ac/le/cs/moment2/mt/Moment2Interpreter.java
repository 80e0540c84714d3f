/*
 * Parses a .moment2 transformation file and pairs each parameter's name and namespace prefix with
 * the caller's paths through LaunchConfigArgumentsProcess. It also builds the compile options
 * string and picks the run kind from the parsed root. getMoment2Job then compiles the
 * transformation, wraps it with any search or model-checking command in a task and job, and
 * schedules that job.
 */
package uk.ac.le.cs.moment2.mt;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.emf.common.util.URI;

import uk.ac.le.cs.moment2.compiler.Moment2MCCodeGenerator;
import uk.ac.le.cs.moment2.compiler.Moment2SearchCodeGenerator;
import uk.ac.le.cs.moment2.compiler.Moment2TransformationCodeGenerator;
import uk.ac.le.cs.moment2.mt.dsl.resource.Moment2TransformationResource;
import uk.ac.le.cs.moment2.mt.jobs.Moment2Job;
import uk.ac.le.cs.moment2.mt.jobs.Moment2MCTask;
import uk.ac.le.cs.moment2.mt.jobs.Moment2SearchTask;
import uk.ac.le.cs.moment2.mt.jobs.Moment2Task;
import uk.ac.le.cs.moment2.mt.jobs.Moment2TransformationTask;
import uk.ac.le.cs.moment2.registry.Moment2Registry;
import uk.ac.le.cs.moment2transformation.Moment2Root;
import uk.ac.le.cs.moment2transformation.TypedModel;

public class Moment2Interpreter extends AbstractMoment2Interpreter  {

	/**
	 * Stays a plain transformation unless the constructor finds a search or MC command.
	 */
	private int trafoType_ = MOMENT2_TRAFO;
	private Moment2Root root_;
	private LaunchConfigArgumentsProcess argumentProcessor_;
	
	
	@Override
	public ArrayList<TransfArgument> getTransformationfArguments() {
		return argumentProcessor_.getTransfArgs();
	}

	@Override
	public String getTransformationName() {
		// Gives "" when no root is held.
		String result = "";
		if (root_ != null) {
			result = root_.getTransformation().getName();
		}
		
		return result;
	}

	/**
	 * The path lists follow the transformation's parameter order and need at least one entry per
	 * parameter, with "" for none. A file that cannot be read, parsed or linked throws.
	 */
	public Moment2Interpreter(	Moment2Registry registry, String trafoPath, ArrayList<String> metamodelPaths,
								ArrayList<String> inputModelPaths, ArrayList<String> outputModelPaths, 
								boolean consistentDestroy, boolean consistentRemove, boolean consistentUpdate, 
								boolean basicTimeSamplingStrategy, boolean maximalTimeSamplingStrategy) throws IOException {
		registry_ = registry;
		URI fileUriPath = URI.createFileURI(trafoPath);
		Moment2TransformationResource resource = new Moment2TransformationResource(fileUriPath);
		// in order to get transformation arguments - namespace prefixes
		trafoPath_ = trafoPath;
		// The file is loaded and linked before the root is read. get(0) expects the resource's
		// first object to be the Moment2Root.
		resource.load(null);
		resource.getParser().doLinking();
		root_ = (Moment2Root) resource.getContents().get(0);
		
		// get the transformation arguments name and namespace prefix
		ArrayList<String> nsPrefixes = new ArrayList<String>();
		ArrayList<String> domainNames = new ArrayList<String>();
		// Names and prefixes are gathered in parameter order, which is the order the caller's path
		// lists must follow.
		for (TypedModel tm : root_.getTransformation().getParameters()) {
			domainNames.add(tm.getName());
			nsPrefixes.add(tm.getModelType().getNsPrefix());
		}
		
		argumentProcessor_ =
				new LaunchConfigArgumentsProcess(nsPrefixes, domainNames, metamodelPaths, 
													inputModelPaths, outputModelPaths);
		// updating compilation options
		if(!consistentDestroy) compilingOptions_ += " simpleDestroy";
		if(!consistentRemove) compilingOptions_ += " simpleRemove";
		if(!consistentUpdate) compilingOptions_+= " simpleUpdate";
		if(basicTimeSamplingStrategy) compilingOptions_+= " basicTimeSamplingStrategy";
		if(maximalTimeSamplingStrategy) compilingOptions_+= " maximalTimeSamplingStrategy";
			
		// A search command takes precedence, so a root with both commands runs as a search.
		if(root_.getSearchCommand() != null) {
			trafoType_ = MOMENT2_SEARCH;
		}
		else if(root_.getMcCommand() != null) {
			trafoType_ = MOMENT2_MC;
		}
	}
		
	
	public Moment2Job getMoment2Job() {
		Moment2Job m2j = null;
		Moment2Task m2t = null;
		String transformation = "";

		// The transformation is compiled for every kind; search and MC runs also compile their own
		// commands.
		transformation = Moment2TransformationCodeGenerator.compileTransformation(root_.getTransformation());
		switch(trafoType_) {
			case MOMENT2_TRAFO: 
				m2t = new Moment2TransformationTask("MOMENT2 Transformation", 
													this, registry_, transformation);
				m2j = new Moment2Job("MOMENT2 Transformation", m2t);
				break;
			case MOMENT2_SEARCH:
				String searchCmd = Moment2SearchCodeGenerator.compileSearchCommand(root_.getSearchCommand());
				// creating the new task and job
				m2t = new Moment2SearchTask("MOMENT2 Transformation", 
											this, registry_, transformation, searchCmd);
				m2j = new Moment2Job("MOMENT2 Transformation", m2t);
				break;
			case MOMENT2_MC:
				// MC runs compile the root's model predicates and the MC command into the
				// predicate text and the LTL formula passed to the task.
				String modelPredicates = Moment2MCCodeGenerator.compileModelPredicates(root_.getModelPredicates());
				String ltlFormula = Moment2MCCodeGenerator.compileMCCommand(root_.getMcCommand());
				m2t = new Moment2MCTask("MOMENT2 Transformation", 
										this, registry_, transformation, modelPredicates, ltlFormula);
				m2j = new Moment2Job("MOMENT2 Transformation", m2t);
				break;
		}
		
		// launching the job
		m2j.schedule();
		
		return m2j;
	}
	
	
	
}
