package uk.ac.le.cs.moment2.registry.impl;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Lookups of classes, features and prefixes over an EmfMetamodelRegistry.
 */
public class MetamodelQuery {

	private EmfMetamodelRegistry mmRegistry_;

	/**
	 * Constructor of the Class MetamodelQuery.
	 */
	public MetamodelQuery(EmfMetamodelRegistry mmRegistry) {
		mmRegistry_ = mmRegistry;
	}

	/**
	 * Looks the class up in the package first and then in its metamodel family
	 */
	public EClass getEClass(String prefix, String className) {
		EPackage pk = mmRegistry_.getEPackage(prefix);
		if (pk != null) {
			EClass c = (EClass) pk.getEClassifier(className);
			if (c != null)
				return c;
			else {
				// Families are keyed by prefix only, so this fallback finds nothing when an nsURI
				// was passed. The first class with the name in family order is returned.
				List<EClass> classesFromFamily = mmRegistry_.getAllEClassesFromFamily(prefix); 
				Iterator<EClass> iterator = classesFromFamily.iterator();
				while (iterator.hasNext()) {
					EClass caux = iterator.next();
					if (caux.getName().equals(className)) {
						return caux;
					}
				}
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Returns the named feature of a class of the package, or null
	 */
	public EStructuralFeature getEStructuralFeature(String prefix,
			String className, String featureName) throws Exception {
		EPackage pk = mmRegistry_.getEPackage(prefix);
		EClass cl = null;

		if (pk != null) {
			// No family fallback here, unlike getEClass.
			cl = (EClass) pk.getEClassifier(className);
			if (cl != null)
				return (cl.getEStructuralFeature(featureName));
			else
				return null;
		} else {
			return null;
		}
	}

	/**
	 * Returns whether the namespace prefix has been registered
	 */
	public Boolean registeredNsPrefix(String nsPrefix) {
		// Reads the static map, shared by every registry instance and not only mmRegistry_.
		return EmfMetamodelRegistry.getPrefixPackageRegistry()
				.containsKey(nsPrefix);
	}

}
