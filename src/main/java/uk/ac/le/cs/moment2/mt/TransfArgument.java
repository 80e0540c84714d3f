/*
 * Mutable holder for one transformation parameter: its namespace prefix, its domain name, optional
 * metamodel, source and target paths, and term and namespace URI strings. Strings start as "" and
 * paths as null, where null means no path was given; LaunchConfigArgumentsProcess maps null to ""
 * and back.
 */
package uk.ac.le.cs.moment2.mt;

import org.eclipse.core.runtime.IPath;

public class TransfArgument {
	private String nsPrefix_ = "";
	private String domainName = "";
	/**
	 * null marks a missing path; the source and target paths below use the same rule.
	 */
	private IPath metamodelPath_ = null;
	private IPath sourcePath_ = null;
	private IPath targetPath_ = null;
	private String metamodelTerm = "";
	private String modelTerm = "";
	private String nsUri = "";
	
	
	
	public String getNsUri() {
		return nsUri;
	}

	public void setNsUri(String nsUri) {
		this.nsUri = nsUri;
	}

	public String getMetamodelTerm() {
		return metamodelTerm;
	}

	public void setMetamodelTerm(String metamodelTerm) {
		this.metamodelTerm = metamodelTerm;
	}

	public String getModelTerm() {
		return modelTerm;
	}

	public void setModelTerm(String modelTerm) {
		this.modelTerm = modelTerm;
	}

	/**
	 * Only the namespace prefix is set here; the domain name stays "" and the paths stay null
	 * until their setters are called.
	 */
	public TransfArgument(String nsPrefix) {
		nsPrefix_ = nsPrefix;
	}
	
	public String getNsPrefix() {
		return nsPrefix_;
	}

	public void setNsPrefix(String nsPrefix) {
		this.nsPrefix_ = nsPrefix;
	}

	
	public IPath getMetamodelPath() {
		return metamodelPath_;
	}

	public void setMetamodelPath(IPath metamodelPath_) {
		this.metamodelPath_ = metamodelPath_;
	}

	public IPath getSourcePath() {
		return sourcePath_;
	}

	public void setSourcePath(IPath sourcePath_) {
		this.sourcePath_ = sourcePath_;
	}

	public IPath getTargetPath() {
		return targetPath_;
	}

	public void setTargetPath(IPath targetPath_) {
		this.targetPath_ = targetPath_;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	
}
