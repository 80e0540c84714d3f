package uk.ac.le.cs.moment2.registry.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

import uk.ac.le.cs.moment2.registry.MetamodelFamily;

/**
 * Keeps one XMI resource set and two maps: namespace prefix to nsURI, and namespace prefix to the
 * nsURIs of that metamodel's family. All three are static and shared by every instance.
 */
public class EmfMetamodelRegistry {

	/**
	 * Each constructor call replaces this set. Metamodels loaded into the earlier set are then no
	 * longer reachable through it, but their prefix entries remain.
	 */
	protected static ResourceSet rs_;
	protected static Map<String, String> prefixPackageRegistry_ = new HashMap<String, String>();
	protected static Map<String, List<String>> metamodelFamily_ = new HashMap<String, List<String>>();

	/**
	 * Creates the resource set and registers the prefixes of all the
	 * packages already known to the global EMF registry
	 */
	public EmfMetamodelRegistry() {
		rs_ = new ResourceSetImpl();
		rs_.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*",
				new XMIResourceFactoryImpl());

		// Copy the keys first, since looking up a package may modify the registry
		ArrayList<String> pk = new ArrayList<String>();
		for (String nsUri : EPackage.Registry.INSTANCE.keySet()) {
			pk.add(nsUri);
		}
		for (String nsUri : pk) {
			try {
				// A failing package is printed and skipped. When two packages share a prefix, the
				// one visited later overwrites the earlier entry.
				EPackage pkaux = EPackage.Registry.INSTANCE.getEPackage(nsUri);
				if (pkaux != null)
					prefixPackageRegistry_.put(pkaux.getNsPrefix(), nsUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the EPackages registers with URI
	 * @return the Map
	 */
	public static Map<String, String> getPrefixPackageRegistry() {
		return prefixPackageRegistry_;
	}

	/**
	 * Loads an ECore metamodel from the file system or from a plugin
	 * @param filePath the filesytem path or plugin uri 
	 */
	public void loadMetamodel(String filePath) throws Exception {
		loadMetamodel(filePath, false);
	}
	
	/**
	 * Loads an ECore metamodel from the file system or from a plugin
	 * @param filePath the filesytem path or plugin uri 
	 * @param standalone true to keep the metamodel in the EMF registry
	 */
	public void loadMetamodel(String filePath, boolean standalone) throws Exception {
		final File file;
		
		file = new File(filePath);
		URI uri = null;

		// A path to an existing file becomes a file URI. A "platform:/" string is used as given.
		// Anything else becomes an unencoded workspace URI, e.g. "proj/a.ecore" becomes
		// "platform:/resource/proj/a.ecore".
		if (file.isFile())
			uri = URI.createFileURI(file.getAbsolutePath());
		else if(filePath.startsWith("platform:/")) {
			uri = URI.createURI(filePath);
		} else {
			uri = URI.createPlatformResourceURI(filePath, false);
		}
		try {
			final Resource rMM = rs_.getResource(uri, true);

			// The first root must be an EPackage. An empty file throws here, and the caller gets
			// the exception below, so nothing is registered.
			String pkNsUri = ((EPackage) rMM.getContents().get(0)).getNsURI();
			String pkNsPrefix = ((EPackage) rMM.getContents().get(0)).getNsPrefix();
			// For a package already known globally, only the prefix is recorded; the loaded copy
			// is not put into either package registry.
			if (EPackage.Registry.INSTANCE.containsKey(pkNsUri)) {
				prefixPackageRegistry_.put(pkNsPrefix, pkNsUri);
			} 
			else if (!rs_.getPackageRegistry().containsKey(pkNsUri)) {
				if (standalone) {
					// Publishes the package to the global registry, which every resource set in
					// the JVM sees.
					EPackage.Registry.INSTANCE.put(pkNsUri,(EPackage) rMM.getContents().get(0));
				}
				rs_.getPackageRegistry().put(pkNsUri,(EPackage) rMM.getContents().get(0));
				prefixPackageRegistry_.put(pkNsPrefix, pkNsUri);
				EcoreUtil.resolveAll(rs_);
			}
			URI mmLocationUri = rMM.getURI();
			// The family is computed once per prefix in a separate resource set. Reloading a
			// changed metamodel with the same prefix keeps the first list.
			if (!metamodelFamily_.containsKey(pkNsPrefix)) {
				metamodelFamily_.put(pkNsPrefix, MetamodelFamily.getMetamodelFamilyNsURIs(mmLocationUri));
			}

		} catch (Exception e) {
			throw new Exception("The metamodel " + filePath + " could not be loaded", e);
		}
	}

	/**
	 * @param filePath the filesystem path or platform resource path
	 * @param persistent whether or not the resource is kept in the resource set
	 * @return the model's resource
	 */
	public Resource loadModel(final String filePath, Boolean persistent) {
		final File file = new File(filePath);
		final URI uri;
		Resource r = null;
		uri = file.isFile() ? URI.createFileURI(file.getAbsolutePath())
				: URI.createPlatformResourceURI(filePath, true);
		try {
			r = rs_.getResource(uri, true);
		} catch (Exception e) {
			// The failed resource stays in the set marked loaded, so it is removed and the load is
			// tried once more; a second failure propagates to the caller.
			rs_.getResources().remove(rs_.getResource(uri, false));
			r = rs_.getResource(uri, true);
		}
		
		if (!persistent) {
			// The loaded contents stay in the returned resource, but the resource set no longer
			// tracks it.
			rs_.getResources().remove(r);
		}
		return r;
	}

	/**
	 * @param nsUri the path used as the resource URI
	 * @return Resource an empty resource for that path
	 */
	public Resource createModel(String nsUri) {
		Resource r = null;
		// The argument is used as a file path. An existing resource for it is reused and emptied,
		// so anyone holding it sees its contents cleared.
		r = rs_.getResource(URI.createFileURI(nsUri), false);
		if (r == null)
			r = rs_.createResource(URI.createFileURI(nsUri));
		else
			r.getContents().clear();
		return r;
	}

	/**
	 * @param prefix
	 * @return Returns an EPackage from NS_URI or NS_PREFIX
	 */
	public EPackage getEPackage(String prefix) {
		// A prefix match wins; otherwise the argument is treated as an nsURI.
		if (prefixPackageRegistry_.containsKey(prefix)) {
			String nsUri = prefixPackageRegistry_.get(prefix);
			return getEPackageFromRegistries(nsUri);
		} else {
			return getEPackageFromRegistries(prefix);
		}
	}

	private EPackage getEPackageFromRegistries(String nsUri) {
		// The global registry is checked first, so a global package shadows a loaded copy with the
		// same nsURI.
		if (EPackage.Registry.INSTANCE.containsKey(nsUri)) {
			return EPackage.Registry.INSTANCE.getEPackage(nsUri);
		} else if (rs_.getPackageRegistry().containsKey(nsUri)) {
			return rs_.getPackageRegistry().getEPackage(nsUri);
		} else {
			return null;
		}
	}

	/**
	 * @param uri
	 * @return Returns an EObject from a URI
	 */
	public EObject getEObject(URI uri) throws Exception {
		EObject result = null;
		try {
			result = rs_.getEObject(uri, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * This method allows new factories to be register at the employed 
	 * Resource Set instance maintained as a member variable
	 * 
	 * @param extension the file extension to be handled
	 * @param factory the factory to be used to parse
	 * 
	 */
	public void registerFactory(String extension, ResourceFactoryImpl factory) {
		rs_.getResourceFactoryRegistry().getExtensionToFactoryMap()
		.put(extension, factory);
	}

	/**
	 * Registers the prefixes of all the packages in the global EMF registry
	 */
	public void refreshRegistry() {
		for (String nsUri : EPackage.Registry.INSTANCE.keySet()) {
			Object pk;
			try {
				// Unlike the constructor, this uses get, so package descriptors that have not been
				// resolved yet are not EPackage instances and get no prefix entry.
				pk = EPackage.Registry.INSTANCE.get(nsUri);
				if (pk instanceof EPackage) {
					prefixPackageRegistry_.put(((EPackage) pk).getNsPrefix(),
							nsUri);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param nsPrefix the EMF Namespace prefix
	 * @return all EClasses from a metamodel family if the metamodel is registered
	 */
	public List<EClass> getAllEClassesFromFamily(String nsPrefix) {
		List<EClass> classes = new ArrayList<EClass>();
		if (metamodelFamily_.containsKey(nsPrefix)) {
			List<String> nsUris = getMetamodelFamilyURIs(nsPrefix);
			for(String nsUri:nsUris) {
				EPackage pk = getEPackage(nsUri);
				// A member of the family that was never loaded into a registry is skipped.
				if (pk == null) continue;
				EList<EClassifier> eclist = pk.getEClassifiers();
				for (EClassifier ec : eclist) {
					// Results follow family order and then classifier order.
					if(ec instanceof EClass) classes.add((EClass) ec);
				}
			}
			return classes;
		} else return classes;
	}

	/**
	 * @param nsPrefix the EMF Namespace prefix
	 * @return all EEnums from a metamodel family if the metamodel is registered
	 */
	public List<EEnum> getAllEEnumsFromFamily(String nsPrefix) {
		List<EEnum> enums = new ArrayList<EEnum>();
		if (metamodelFamily_.containsKey(nsPrefix)) {
			List<String> nsUris = getMetamodelFamilyURIs(nsPrefix);
			for(String nsUri:nsUris) {
				EPackage pk = getEPackage(nsUri);
				if (pk == null) continue;
				EList<EClassifier> eclist = pk.getEClassifiers();
				for (EClassifier ec : eclist) {
					if(ec instanceof EEnum) enums.add((EEnum) ec);
				}
			}
			return enums;
		} else	return enums;
	}

	/**
	 * @param nsPrefix the EMF Namespace prefix
	 * @return the Namespace URIs of the family if prefix is registered
	 */
	public List<String> getMetamodelFamilyURIs(String nsPrefix) {
		if (metamodelFamily_.containsKey(nsPrefix)) {
			// The stored list itself is returned, so changes made by the caller alter the
			// registry.
			return metamodelFamily_.get(nsPrefix);
		} else {
			return new ArrayList<String>();
		}
	}


}
