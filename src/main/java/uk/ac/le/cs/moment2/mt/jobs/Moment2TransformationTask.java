/*
 * Runs a graph transformation and writes its target models. Compilation checks the transformation
 * against GT-Transformation and asks for its module. Execution rewrites the initial state in that
 * compiled module without a bound and takes the resulting state. Output processing pulls one model
 * term for each argument that has a target path, builds models from those terms and saves them to
 * files.
 */
package uk.ac.le.cs.moment2.mt.jobs;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.IMaudeJob;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.parser.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;

import uk.ac.le.cs.moment2.bridge.parser.Moment2ModelBuilder;
import uk.ac.le.cs.moment2.mt.AbstractMoment2Interpreter;
import uk.ac.le.cs.moment2.mt.TransfArgument;
import uk.ac.le.cs.moment2.registry.Moment2Registry;

public class Moment2TransformationTask extends Moment2Task
{
	public Moment2TransformationTask(String name, AbstractMoment2Interpreter interpreter, Moment2Registry registry, String transformation)
	{
		super(name, interpreter, registry, transformation);
	}

	@Override
	protected String getTransformationCompilationCommand() throws Exception
	{
    	this.parseTerm(transformation_, "GT-Transformation");
		
		String preCommand = "getGTModule( ( " + transformation_ + " ), << none >>, "
							+ interpreter_.getCompilingOptions() 
							+ ")";
		return preCommand;
	}

	@Override
	public String getExecutionCommand(String module)
	{
		String initialState = initialState(interpreter_.getTransformationfArguments());

		// Rewrite the initial state with the compiled module
		String transformationCommand = "getStateFromResultPair( (" + module + ")" + 
		", " + " metaRewrite( " + "(" + module + "), " +
		"( '" + interpreter_.getTransformationName() + "[ upTerm(" + initialState + " [newOid(50)]) ]), " +
		"unbounded" + ")" + 
		") ";
		
		return transformationCommand;
	}

	public void processOutputs(String transfResult)
	{
		ArrayList<IPath> targetFilePaths = new ArrayList<IPath>();
		String outputTerm = "";
		
        for(TransfArgument arg : interpreter_.getTransformationfArguments())
        {
        	if(arg.getTargetPath()!=null)
        	{
        		// Each target's term is requested separately by its path; the terms are joined
        		// with newlines in argument order.
        		String command = "getOutputModel( \"" + arg.getTargetPath().toString() + "\" , " + transfResult + ")";
        		try
        		{
        			IMaudeJob mj = smaudeProcessBatch_.createAndRunJobs("red " + command + " .").get(0);
        			mj.waitUntilFinish();
        			outputTerm = outputTerm + "\n" + mj.getResult();
        			// A path is kept only with its term, so the two lists stay matched.
        			targetFilePaths.add(arg.getTargetPath());
        		} 
        		catch (ParseException e1)
        		{
        			// A failed target is skipped, which leaves out both its term and its path.
        			e1.printStackTrace();
        		}
        	}
        }
       
        try
        {
			// The builder receives the joined terms and the paths in matching order, together with
			// the registry.
			Moment2ModelBuilder mb = new Moment2ModelBuilder(outputTerm, targetFilePaths, registry_);
			List<Resource> rlist = mb.getResources();
			
			for(Resource r : rlist)
			{
				Map<String, Boolean> options = new HashMap<String, Boolean>();
				// Each resource is saved with the schema location option on; any failure while
				// building or saving is printed and not thrown, so the job still reports success.
				options.put(XMLResource.OPTION_SCHEMA_LOCATION, Boolean.TRUE);
				r.save(options);
			}
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}

}
