package uk.ac.le.cs.moment2.registry;

import java.util.List;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.osgi.framework.BundleContext;

import uk.ac.le.cs.moment2.registry.impl.EmfMetamodelRegistry;
import uk.ac.le.cs.moment2.registry.impl.MetamodelQuery;

/**
 * Plugin activator that owns one metamodel registry and one query object working over that same
 * registry.
 */
public class Moment2Registry extends Plugin {
	
	public static final String PLUGIN_ID = "uk.ac.le.cs.moment2.registry";

	private EmfMetamodelRegistry mmRegistry_;
	private MetamodelQuery mmQuery_;
	
	/**
	 * The constructor
	 */
	public Moment2Registry() {
		// The registry keeps its resource set in a static field, so constructing this plugin
		// replaces the resource set shared by every EmfMetamodelRegistry.
		mmRegistry_ = new EmfMetamodelRegistry();
		// The query shares this registry, so its lookups see the metamodels loaded through
		// loadMetamodel.
		mmQuery_ = new MetamodelQuery(mmRegistry_);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault returns null until start has run.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null while and after the bundle stops.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Moment2Registry getDefault() {
		return plugin;
	}

	/**
	 * The common instance for this plugin
	 */
	private static Moment2Registry plugin;

	/**
	 * Loads an ECore metamodel from the file system or from a plugin
	 * @param filePath the filesystem path or plugin uri 
	 */
	public void loadMetamodel(String filePath) throws Exception {
		mmRegistry_.loadMetamodel(filePath);
	}
	
	/**
	 * Returns the EMF metamodel registry 
	 * @return an instance of the EMF metamodel registry
	 */
	public EmfMetamodelRegistry getEmfMetamodelRegistry() {
		return mmRegistry_;
	}
	

	/**
	 * Loads an XMI model from the filesystem or plugin
	 * @param filePath the filesystem path or plugin uri 
	 * @param persistent whether or not the resource is kept in the resource set
	 * @return the model's resource
	 */
	public Resource loadModel(String filePath, Boolean persistent) throws Exception {
		 // With persistent false, the returned resource is no longer in the registry's resource
		 // set, so a later lookup of the same URI loads it again.
		 return mmRegistry_.loadModel(filePath, persistent);
	}
	
	/**
	 * Creates a new model
	 * @param nsUri the lookup key
	 * @return the resource containing the model
	 */
	public Resource createModel(String nsUri) {
		return mmRegistry_.createModel(nsUri);
	}
	

	/**
	 * Returns an EObject from a URI
	 * @param uri the URI of the model element
	 * @return the model element
	 */
	public EObject getEObject(URI uri) throws Exception  {
		EObject obj = null;
		try {
			// Failures are printed and null is returned, so callers get null both for a missing
			// element and for a failed load.
			obj = mmRegistry_.getEObject(uri);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Returns an EPackage
	 * @param prefix - the namespace prefix or namespace URI of the package
	 * @return the first EPackage that matches the prefix
	 */
	public EPackage getEPackage(String prefix) throws Exception  {
		EPackage pk = null;
		try {
			// Null means the prefix or nsURI is known to neither the global registry nor the
			// registry's resource set.
			pk = mmRegistry_.getEPackage(prefix);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return pk;
	}

	/**
	 * Returns an EClass
	 * @param prefix - the key and string to be used to prefixes XML schema elements 
	 * @param className - the metamodel representation of an object 
	 * @return the model element
	 */
	public EClass getEClass(String prefix, String className) throws Exception  {
		return mmQuery_.getEClass(prefix,className);
	}
	
	/**
	 * Returns an EStructuralFeature
	 * @param prefix - the key and string to be used to prefixes XML schema elements 
	 * @param className - the metamodel representation of an object 
	 * @param featureName - the metamodel representation of some feature
	 * @return the feature representing an attribute or reference 
	 */
	public EStructuralFeature getEStructuralFeature(String prefix, String className, String featureName) throws Exception  {
		return mmQuery_.getEStructuralFeature(prefix,className,featureName);
	}
	
	/**
	 * Lookup for a NsPrefix to know whether or not it has been registered 
	 * @param nsPrefix - the key and string to be used to prefixes XML schema elements 
	 * @return true if the prefix is registered
	 */
	public Boolean registeredNsPrefix(String nsPrefix)  {
		return mmQuery_.registeredNsPrefix(nsPrefix);
	}
	
	/**
	 * Allows ResourceFactoryImpl to be registered 
	 * @param extension - the file extension that the resource factory is dealing with 
	 * @param factory - the resource factory to be used 
	 */
	public void registerFactory(String extension, ResourceFactoryImpl factory)  {
		// The factory is registered only on the registry's resource set, not globally, and applies
		// to later loadMetamodel and loadModel calls.
		mmRegistry_.registerFactory(extension,factory);
	}
	
	/**
	 * Refreshes the prefix registry from the global EMF package registry
	 */
	public void refreshRegistry()  {
		// Needed when packages are registered globally after this registry was built, since the
		// constructor only took a snapshot.
		mmRegistry_.refreshRegistry();
	}

	/**
	 * Returns all the metaobjects in the metamodel EMF-based family
	 * @param nsPrefix the EMF Package prefix
	 * @return a list of EClass objects
	 */
	public List<EClass> getAllEClassesFromFamily(String nsPrefix) {
		return mmRegistry_.getAllEClassesFromFamily(nsPrefix);
	}
	
	/**
	 * Returns all the EEnum objects in the metamodel EMF-based family
	 * @param nsPrefix the EMF Package prefix
	 * @return a list of EEnum objects
	 */
	public List<EEnum> getAllEEnumsFromFamily(String nsPrefix) {
		return mmRegistry_.getAllEEnumsFromFamily(nsPrefix);
	}
	
	/**
	 * Returns the URIs of all the metamodels in the EMF-based family registered at the registry
	 * @param nsPrefix the EMF Package prefix
	 * @return a list of namespace URIs
	 */
	public List<String> getMetamodelFamilyURIs(String nsPrefix) {
		return mmRegistry_.getMetamodelFamilyURIs(nsPrefix);
	}
}
