/*
 * Converts between a list of TransfArgument objects and five parallel string lists (namespace
 * prefix, domain name, metamodel path, input model path, output model path), where index i in
 * every list describes the same argument. The first constructor flattens arguments into the lists,
 * and the second rebuilds arguments from the lists. A missing path is a null IPath on the argument
 * side and "" on the list side, so the two directions map onto each other. The setters replace one
 * representation without updating the other.
 */
package uk.ac.le.cs.moment2.mt;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class LaunchConfigArgumentsProcess {
	/*  
	 * Each transformation argument has a namespace prefix and a domain name.
	 * It can also have a metamodel path and an input or output model path.
	 */
	public static final int NS_PREFIX = 1;
	public static final int DOMAIN = 2;

	private ArrayList<TransfArgument> transfArgs = new ArrayList<TransfArgument>();
	private ArrayList<String> nsPrefixes = new ArrayList<String>();
	private ArrayList<String> domainNames = new ArrayList<String>();
	private ArrayList<String> metamodelPaths = new ArrayList<String>();
	private ArrayList<String> inputModelPaths = new ArrayList<String>();
	private ArrayList<String> outputModelPaths = new ArrayList<String>();
	
	/**
	 * The caller's list is stored by reference rather than copied, so later changes to it show
	 * through getTransfArgs.
	 */
	public LaunchConfigArgumentsProcess(ArrayList<TransfArgument> args) {
		transfArgs = args;
		for(TransfArgument arg : args) {
			nsPrefixes.add(arg.getNsPrefix());
			domainNames.add(arg.getDomainName());
			if(arg.getMetamodelPath() != null) {
				IPath path = arg.getMetamodelPath();
				metamodelPaths.add(path.toString());
			}
			else {
				// "" stands for a missing path so that each list still gains one entry per
				// argument and indices stay aligned.
				metamodelPaths.add("");					
			}
			if(arg.getSourcePath() != null) {
				IPath path = arg.getSourcePath();
				inputModelPaths.add(path.toString());
			}
			else {
				inputModelPaths.add("");
			}
			if(arg.getTargetPath() != null) {
				IPath path = arg.getTargetPath();
				outputModelPaths.add(path.toString());
			}
			else {
				outputModelPaths.add("");
			}
		}
	}
	
	
	/**
	 * The loop runs once per namespace prefix, so each other list needs at least nsPrefixes.size()
	 * entries, or get(i) throws IndexOutOfBoundsException.
	 */
	public LaunchConfigArgumentsProcess(ArrayList<String> nsPrefixes, ArrayList<String> domainNames, 
										ArrayList <String> metamodelPaths, ArrayList <String> inputModelPaths,
										ArrayList <String> outputModelPaths) {
		this.nsPrefixes = nsPrefixes;
		this.domainNames = domainNames;
		this.metamodelPaths = metamodelPaths;
		this.inputModelPaths = inputModelPaths;
		this.outputModelPaths = outputModelPaths;
		// transform the arguments
		for(int i = 0; i < nsPrefixes.size(); i++) {
			String nsPrefix = nsPrefixes.get(i);
			TransfArgument arg = new TransfArgument(nsPrefix);
			String domainName = domainNames.get(i);
			arg.setDomainName(domainName);
			// For example, an entry of "" leaves the argument's metamodel path null, which the
			// first constructor would turn back into "".
			if(!metamodelPaths.get(i).equals("")) {
				IPath metamodelPath = new Path(metamodelPaths.get(i));
				arg.setMetamodelPath(metamodelPath);
			}
			if(!inputModelPaths.get(i).equals("")) {
				IPath inputModelPath = new Path(inputModelPaths.get(i));
				arg.setSourcePath(inputModelPath);
			}
			if(!outputModelPaths.get(i).equals("")) {
				IPath outputModelPath = new Path(outputModelPaths.get(i));
				arg.setTargetPath(outputModelPath);
			}
			
			// Appends to the empty list the field starts with, since this constructor never
			// replaces transfArgs.
			transfArgs.add(arg);
		}
	}
	
	public ArrayList<TransfArgument> getTransfArgs() {
		return this.transfArgs;
	}
	
	/**
	 * Only this field changes; the five string lists keep their old contents and may no longer
	 * match.
	 */
	public void setTransfArgs(ArrayList<TransfArgument> transfArgs){
		this.transfArgs = transfArgs;
	}
	
	public ArrayList<String> getNsPrefixes() {
		return this.nsPrefixes;
	}
	
	public void setNsPrefixes(ArrayList<String> nsPrefixes) { 
		this.nsPrefixes = nsPrefixes;
	}
	
	
	public ArrayList<String> getDomainNames() {
		return this.domainNames;
	}
	
	public void setDomainNames(ArrayList<String> domainNames) {
		this.domainNames = domainNames;
	}
	
	public ArrayList<String> getMetamodelPaths() {
		return this.metamodelPaths;
	}
	
	public void setMetamodelPaths(ArrayList<String> metamodelPaths) {
		this.metamodelPaths = metamodelPaths;
	}
	
	public ArrayList<String> getInputModelPaths() {
		return this.inputModelPaths;
	}
	
	public void setInputModelPaths(ArrayList<String> inputModelPaths) {
		this.inputModelPaths = inputModelPaths;
	}
	
	public ArrayList<String> getOutputModelPaths() {
		return this.outputModelPaths;
	}
	
	public void setOutputModelPaths(ArrayList<String> outputModelPaths) {
		this.outputModelPaths = outputModelPaths;
	}
}
