/*
 * An EMF resource that stores a model as a textual term. Saving compiles the resource's contents
 * into a term string. Loading, from a stream or from a string, parses the term with a model
 * builder and moves the built objects into this resource. The registry given to the constructor is
 * handed to each builder, and the no-argument constructor leaves it null. getXMIResource and
 * getTerm return the contents as an XMI copy or as term text.
 */
package uk.ac.le.cs.moment2.bridge.resource;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

import uk.ac.le.cs.moment2.bridge.compiler.Moment2CompilerTypedObjects;
import uk.ac.le.cs.moment2.bridge.parser.Moment2ModelBuilder;
import uk.ac.le.cs.moment2.registry.Moment2Registry;
import uk.ac.le.cs.moment2.registry.utils.StreamProcessing;

public class Moment2ResourceImpl extends ResourceImpl {

	private Moment2Registry moment2Registry_;

	public Moment2ResourceImpl(){
		super();
	}
	
	public Moment2ResourceImpl(URI uri, Moment2Registry reg) {
		super(uri);
		moment2Registry_ = reg;
	}

	@Override
	protected void doSave(OutputStream outputStream, Map<?, ?> options)
			throws IOException {
		try {			
			BufferedOutputStream out = new BufferedOutputStream(outputStream);
			// The term is encoded with the platform default charset, and closing the buffer also
			// closes the stream EMF passed in. Any failure is rethrown as
			// UnsupportedOperationException carrying only the message.
			out.write(Moment2CompilerTypedObjects.compileModel(this).getBytes());
			out.flush();
			out.close();
		} catch(Exception e){
			throw new UnsupportedOperationException(e.getMessage());
		} 
	}
	
	@Override
	protected void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException {
		ArrayList<IPath> plist = new ArrayList<IPath>();
		plist.add(new Path(this.uri.toFileString()));
		try {
			String input_term = 
				StreamProcessing.inputStreamAsString(inputStream);
			Moment2ModelBuilder mBuilder = 
				new Moment2ModelBuilder(input_term, plist, moment2Registry_);
			if(mBuilder.getResources().size()>0){
				Resource r = mBuilder.getResources().get(0);
				// Only the first built resource is used, and adding its roots here moves them out
				// of that resource, since an object has one containing resource.
				this.getContents().addAll(r.getContents());
			}
		} catch (Exception e) {
			// A term that fails to parse or build fails the load, as EMF's loads do.
			throw new IOException(e);
		} 
	}
	
	/**
	 * Overloaded method for loading data into the resource from a string. 
	 */
	public void load(String inputString) throws IOException {
		try {
			ArrayList<IPath> plist = new ArrayList<IPath>();
			plist.add(new Path(this.uri.toFileString()));
			Moment2ModelBuilder mBuilder = 
				new Moment2ModelBuilder(inputString, plist, moment2Registry_);
			if(mBuilder.getResources().size()>0){
				Resource r = mBuilder.getResources().get(0);
				this.getContents().addAll(r.getContents());
			}
		} catch (Exception e) {
			throw new IOException(e);
		} 
	}
	
	/**
	 * The method returns a copy of the contents of this resource in an XMI resource.
	 */
	public Resource getXMIResource(){
	List<EObject> contents_collection = this.getContents();
	Resource r = new XMIResourceImpl();
	// copyAll copies the roots together, so references among them point to the copies rather than
	// to the originals.
	r.getContents().addAll(EcoreUtil.copyAll(contents_collection));
	return r;
}
	
	public String getTerm(){
		String result_term = "";
		try {
			result_term = Moment2CompilerTypedObjects.compileModel(this);
		} catch(Exception e){
			e.printStackTrace();
		}
		// Empty when compilation fails; the error is only printed.
		return result_term;
	}

}
