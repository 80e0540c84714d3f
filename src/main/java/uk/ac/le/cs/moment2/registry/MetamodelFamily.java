package uk.ac.le.cs.moment2.registry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * Class representing a family of metamodels where the reference between each other have 
 * been resolved. In EMF terminology each family is represented by a file that usually is 
 * associated with an EPackage that and this is resolved all the other referenced elements.
 * It can happen that more than one package has been defined in each file. 
 *
 */
public class MetamodelFamily {

	/**
	 * Returns all the metamodels locations conforming a metamodel family
	 * @param metamodelLocationURI the metamodel location URI
	 * @return the list of metamodel location URIs that conform the metamodel family
	 */
	public static List<String> getMetamodelFamilyLocationURIs(URI metamodelLocationURI) {
		ResourceSet rs_ = new ResourceSetImpl();
		// The XMI factory is registered for every extension so that files such as .ecore load
		// without any factory being registered globally.
		rs_.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		rs_.getResource(metamodelLocationURI,true);
		// Resolving every proxy pulls each cross-referenced metamodel file into this resource set,
		// so the loop below sees the whole family and not only the starting file.
		EcoreUtil.resolveAll(rs_);
		ArrayList<String> uris = new ArrayList<String>();
		for(Resource r: rs_.getResources()) {
			// Decoding turns percent escapes back into characters, e.g. "%20" becomes a space.
			uris.add(URI.decode(r.getURI().toString()).toString());
		}
		return uris;
	}
	
	/**
	 * Returns all the metamodels conforming a metamodel family
	 * @param metamodelLocationURI the metamodel location URI
	 * @return the list of metamodel URIs that conform the metamodel family
	 */
	public static List<String> getMetamodelFamilyNsURIs(URI metamodelLocationURI) {
		ResourceSet rs_ = new ResourceSetImpl();
		rs_.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		rs_.getResource(metamodelLocationURI,true);
		EcoreUtil.resolveAll(rs_);
		ArrayList<String> uris = new ArrayList<String>();
		for(Resource r: rs_.getResources()) {
			// Only the first root of each resource is read, and it is cast to EPackage. Further
			// packages in the same file are not listed, and empty resources are skipped.
			if(r.getContents().size() > 0) uris.add(((EPackage)r.getContents().get(0)).getNsURI());
		}
		return uris;
	}
}
