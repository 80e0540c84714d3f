/*
 * Collects metamodel packages keyed by nsPrefix and renders them as one module. The addMetamodel
 * overloads fill the map; toModule compiles every package except the one with prefix "ecore" and
 * wraps the text in a header that includes the given tool module and declares variable MM.
 * Packages come out in HashMap order.
 */
package uk.ac.le.cs.moment2.bridge.module;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;

import uk.ac.le.cs.moment2.registry.Moment2Registry;

public class Moment2MetamodelModule {
	
	/**
	 * Keyed by nsPrefix: the standalone path overwrites an existing entry, while the registry path
	 * keeps the first one.
	 */
	private Map<String, EPackage> mmMap_ = new HashMap<String, EPackage>();
	
	public void addMetamodel(EList<EObject> list) {
		for(EObject o : list) {
			EPackage pk = (EPackage)o;
			addMetamodel(pk);
		}
	}
	
	public void addMetamodel(EPackage pk, boolean standalone) {
		if (standalone)
			mmMap_.put(pk.getNsPrefix(), pk);
		else
			addMetamodel(pk);
	}
	
	public void addMetamodel(EPackage pk) {
		try {
		    // The registry's package with the same prefix is preferred; any exception from the
		    // lookup or from using its result falls back to the given package.
		    if (!mmMap_.containsKey(pk.getNsPrefix()))  {
		    	EPackage regPk = Moment2Registry.getDefault().getEPackage(pk.getNsPrefix());
		    	mmMap_.put(regPk.getNsPrefix(), regPk);
		    }
		}
		catch (Exception e) {
		    mmMap_.put(pk.getNsPrefix(), pk);
		}
	}
	
	public String toModule(String toolModule) {
		String module = "";
		Collection<EPackage> pkCol = mmMap_.values();
		for (EPackage pk : pkCol) {
			if (!pk.getNsPrefix().equals("ecore"))
			    module += MetamodelModuleCompiler.ProcessEPackage(pk);
		}
		return "mod MOMENT2-METAMODEL-MODULE is\n" +
		       "\tinc " + toolModule + " .\n" +
		       "\tvar MM : Model .\n" +
		       module +
		       "endm";
	}
}
