/*
 * Base of the tasks run by the job: it holds the shared Maude batch, the interpreter and the
 * registry, and supplies the common steps. Subclasses supply the compilation and execution
 * commands and handle the outputs. setSmaudeProcessBatch must be called first. compile then loads
 * each argument's metamodel into one module, turns each source model into a term stored on its
 * argument, loads that module into Maude, and reduces the subclass's compilation command to a
 * module string. execute wraps the subclass command in a reduction, and initialState builds the
 * starting configuration from the stored terms.
 */
package uk.ac.le.cs.moment2.mt.jobs;

import es.valtavia.dsic.issi.moment.maudedaemon.simple.maude.IMaudeJob;
import es.valtavia.dsic.issi.moment.maudedaemon.simple.parser.ParseException;

import java.util.ArrayList;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

import uk.ac.le.cs.moment2.bridge.module.Moment2MetamodelModule;
import uk.ac.le.cs.moment2.bridge.resource.Moment2ResourceImpl;
import uk.ac.le.cs.moment2.extendedmdt.MaudeException;
import uk.ac.le.cs.moment2.extendedmdt.SecureMaudeProcessBatch;
import uk.ac.le.cs.moment2.mt.AbstractMoment2Interpreter;
import uk.ac.le.cs.moment2.mt.TransfArgument;
import uk.ac.le.cs.moment2.registry.Moment2Registry;

public abstract class Moment2Task
{
	protected AbstractMoment2Interpreter interpreter_;
	/**
	 * Set after construction by setSmaudeProcessBatch; every Maude call here goes through it, so
	 * it must be set before compile.
	 */
	protected SecureMaudeProcessBatch smaudeProcessBatch_;
	protected String transformation_;
	protected Moment2Registry registry_;
	
	public Moment2Task(String name, AbstractMoment2Interpreter interpreter, 
			Moment2Registry registry, String transformation)
	{
		interpreter_ = interpreter;
		transformation_ = transformation;
		registry_ = registry;
	}
	
	public void setSmaudeProcessBatch(SecureMaudeProcessBatch smaudeProcessBatch) 
	{
	    this.smaudeProcessBatch_ = smaudeProcessBatch;
	}

	/**
	 * Throws when an argument's metamodel or model, the metamodel module or the transformation
	 * cannot be loaded.
	 */
	public String compile() throws Exception
	{
	    String module = "";
		Moment2MetamodelModule mod = new Moment2MetamodelModule();
		
		for(TransfArgument arg : interpreter_.getTransformationfArguments())
		{
    		EPackage mmPk = null;
			try
			{
				// Without a metamodel path, the package must already be registered under the
				// argument's prefix; with a path, the metamodel is loaded first and then looked up
				// the same way.
				if (arg.getMetamodelPath() == null)
				{
					mmPk = registry_.getEPackage(arg.getNsPrefix());
				}
				else 
				{
					registry_.loadMetamodel(arg.getMetamodelPath().toString());
					mmPk = registry_.getEPackage(arg.getNsPrefix());
				}
				mod.addMetamodel(mmPk);
			}
			catch (Exception e1)
			{
				throw new Exception("The metamodel for " + arg.getNsPrefix() + " could not be loaded", e1);
			}
			
			// The namespace URI is recorded on the argument before its model is read.
			arg.setNsUri(mmPk.getNsURI());
			
			// An argument without a source starts from an empty object collection.
			if(arg.getSourcePath() != null)
			{
				String sourcePath = arg.getSourcePath().toString();
				
    			Resource xmiRM = null;
				try
				{
					xmiRM = registry_.loadModel(arg.getSourcePath().toString(), false);
	    			// Copies of the loaded model's contents go into a resource tied to the source
	    			// file's URI, and that resource yields the term.
	    			Moment2ResourceImpl m = new Moment2ResourceImpl(URI.createFileURI(sourcePath), registry_);
	    			m.getContents().addAll(EcoreUtil.copyAll(xmiRM.getContents()));
					arg.setModelTerm(m.getTerm());
				}
				catch (Exception e)
				{
					throw new Exception("The model " + sourcePath + " could not be loaded", e);
				}
			}
			else
				arg.setModelTerm("<< (none).ObjCol >>");

		}
	      
        try
		{
			// The combined module is named MOMENT2-GT and is loaded, and waited on, before the
			// transformation compilation is sent.
			IMaudeJob mj = smaudeProcessBatch_.createAndRunJobs(
			        mod.toModule("MOMENT2-GT")).get(0);
			mj.waitUntilFinish();
		} 
		catch (ParseException e)
		{
			throw new Exception("The metamodel module could not be loaded", e);
		}
		
		// Compile transformation specification
		module = compileTransformation();
		return module;
	}

	protected String compileTransformation() throws Exception
	{
	    String module = "";
	    // Subclasses parse-check their terms here, so a parse failure is thrown out of compile.
	    String preCommand = this.getTransformationCompilationCommand();
	    // The well-formedness answer selects one of two follow-up jobs, but the module returned is
	    // always the result of the last red of preCommand.
	    String command = "red wellFormed (" + preCommand + ") .";

	    try
	    {
	        IMaudeJob mj = smaudeProcessBatch_.createAndRunJobs(command).get(0);
	        mj.waitUntilFinish();

	        // If WF predicate works, then reduce
	        if (mj.getResult().equals("false"))
	        {
	            mj = smaudeProcessBatch_.createAndRunJobs(preCommand).get(0);
	            mj.waitUntilFinish();
	        }
	        else
	        {
	            mj = smaudeProcessBatch_.createAndRunJobs("red " + preCommand + " .").get(0);
	            mj.waitUntilFinish();
	        }

	        mj = smaudeProcessBatch_.createAndRunJobs("red " + preCommand + " .").get(0);
	        mj.waitUntilFinish();

	        module = mj.getResult();
	    }
	    catch (Exception e)
	    {
	        // Failures here are only printed, and the empty string is returned as the module.
	        e.printStackTrace();
	    }

	    return module;
	}

	protected abstract String getTransformationCompilationCommand() throws Exception;
	
	public String execute(String module) 
	{
		IMaudeJob mj = null;
		String transfResult = null;
		try
		{
			String executionCommand = this.getExecutionCommand(module);
			// Only parse failures are caught; in that case null is returned and passed on to
			// processOutputs.
			mj = smaudeProcessBatch_.createAndRunJobs("red " + executionCommand + " .").get(0);
			mj.waitUntilFinish();
			transfResult = mj.getResult();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return transfResult;
	}
	
	protected abstract String getExecutionCommand(String module);

	public abstract void processOutputs(String transfResult);	

	/**
	 * Runs the term as a secure job typed by sort and returns nothing on success; on
	 * MaudeException it runs the term again with parse, so the thrown message carries Maude's
	 * error text.
	 */
	protected void parseTerm(String term, String sort) throws Exception
	{
    	// (It is necessary to capture the exception in order to cast a full one)
        String command = "red (" + term + ") .";
        try
        {
        	IMaudeJob mj = smaudeProcessBatch_.createAndRunSecureJobs(command, sort).get(0);
        	mj.waitUntilFinish();
        }
        catch (MaudeException e)
        {
        	command = "parse (" + term + ") .";
        	IMaudeJob mj = smaudeProcessBatch_.createAndRunJobs(command).get(0);
        	mj.waitUntilFinish();
        	throw new Exception("The transformation definition could not be parsed: \n" + mj.getError());
        }
	}

	/**
	 * Must run after compile, because each domain uses the model term stored on its argument; the
	 * factory starts with lastOid 0 and an empty oid pool.
	 */
	protected String initialState(ArrayList<TransfArgument> transfArguments)
	{
        // Build the domain terms
        String domainTerm = compileArguments(transfArguments);
        
        // Build the initial factory, with its instances
        String initialState = "Factory( (lastOid : 0), " +
        "(newOidPool : empty-sequence#String) ) " +
        "(cop : nullMetaOid) " +
        domainTerm;
        return initialState;
	}

	/**
	 * Appends one domain term per argument, in order and separated by spaces, with targetFile only
	 * when a target path is set; for example, prefix P, domain D and no target give domain( model
	 * : <term>, metamodel : "P", domainName : "D" ). An empty list gives an empty string.
	 */
	private String compileArguments(ArrayList<TransfArgument> transfArguments)
    {
        String domainTerm = "";
        for(TransfArgument arg : transfArguments)
        {
        	if(arg.getTargetPath()!=null)
        		domainTerm = domainTerm + 
        		"domain( targetFile : \"" + arg.getTargetPath().toString() + "\", " +
                		"model : " + arg.getModelTerm() + ", " +
                		"metamodel : \"" + arg.getNsPrefix() + "\", " +
                		"domainName : \"" + arg.getDomainName() + "\" " + ") ";
        	else
        		domainTerm = domainTerm + 
        		"domain( " +
                		"model : " + arg.getModelTerm() + ", " +
                		"metamodel : \"" + arg.getNsPrefix() + "\", " +
                		"domainName : \"" + arg.getDomainName() + "\" " + ") ";
        }
        
        return domainTerm;
    }

}
