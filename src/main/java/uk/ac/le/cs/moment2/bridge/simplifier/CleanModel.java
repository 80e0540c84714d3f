package uk.ac.le.cs.moment2.bridge.simplifier;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

import uk.ac.le.cs.moment2.registry.Moment2Registry;

public class CleanModel {
	
	/**
	 * Matched against EClass names ignoring case.
	 */
	public static final String[] requiredClasses =  {"Customer"};
	
	/**
	 * Copies the model in the file into a new *_clean model, keeping only the required
	 * classes and their super types, and removing eAnnotations and eOperations.
	 */
	public static void cleanModel(IFile file){
		try {
			Resource model = Moment2Registry.getDefault().loadModel(file.getFullPath().toString(), false);
			/* The cleaned model is created next to the original one with the suffix _clean.
			 * The EcorePackage is searched for the eAnnotations and eOperations references.  
			 */
			IPath path = file.getLocation();
			String fileExtension = path.getFileExtension();
			// For /proj/models/shop.ecore the new model is /proj/models/shop_clean.ecore.
			String fileName = path.removeFileExtension().lastSegment().concat("_clean");
			path = path.removeLastSegments(1).append(fileName).addFileExtension(fileExtension);
	        Resource new_model = Moment2Registry.getDefault().createModel(path.toString());
	        // The objects are moved, not copied, into the new model; the original file is never
	        // saved here, so it stays unchanged on disk.
	        new_model.getContents().addAll(model.getContents());
	        EStructuralFeature f_eAnnotations = null,
			f_eOperations = null;
			// The eAnnotations and eOperations features are found by name in the Ecore metamodel;
			// the walk stops once both are known.
			TreeIterator<EObject> iter = EcorePackage.eINSTANCE.eResource().getAllContents();
			while(iter.hasNext()){
				EObject obj = iter.next();
				if(obj instanceof EReference){
					if(((EReference)obj).getName().equals("eAnnotations")) 
						f_eAnnotations = (EReference)obj;
					else if(((EReference)obj).getName().equals("eOperations")) 
						f_eOperations = (EReference)obj;
				}
				if(f_eAnnotations!=null && f_eOperations!=null) break;
			}
			// If either feature is not found, the model is still saved, but unfiltered.
			if(f_eAnnotations!=null && f_eOperations!=null) {
				// Removing eClass elements and eAnnotations and eOperations into the new core model.
				List<EClass> deletedEClassObjects = new ArrayList<EClass>();
				List<EClass> requiredEClassObjects = getRequiredObjects(new_model);
				List<EObject> addedEClassObjects = new ArrayList<EObject>(); 
				// Objects are only collected during the walk; unsetting and removal happen
				// afterwards so the tree iterator does not run over a changing tree.
				iter = new_model.getAllContents();
				while(iter.hasNext()){
					EObject obj = iter.next();
					if(obj instanceof EClass){
						if(requiredEClassObjects.contains(obj)){
							addedEClassObjects.add(obj);
						} else {
							deletedEClassObjects.add((EClass)obj);
						}
					} else {
						addedEClassObjects.add(obj);
					}
				}
				// Kept classes lose both eAnnotations and eOperations; every other kept object that
				// has eAnnotations loses only those. Generic types and annotation details have none.
				for(EObject obj:addedEClassObjects){
					if(obj instanceof EClass){
						obj.eUnset(f_eAnnotations); 
						obj.eUnset(f_eOperations);
					} else if(obj.eClass().getEAllStructuralFeatures().contains(f_eAnnotations)) {
						obj.eUnset(f_eAnnotations); 
					}
				}
				// Classes are removed from whichever package holds them, subpackages included.
				EcoreUtil.removeAll(deletedEClassObjects);
			}
			new_model.save(null);			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}	
	}
	
	/**
	 * The method checks whether the input class name is in the required classes collection,
	 * ignoring character case. If there is a match 
	 * a true value is returned. Otherwise, false. 
	 */
	private static Boolean inRequiredClasses(String className){
		for(int i = 0; i<requiredClasses.length; i++){
			if(requiredClasses[i].equalsIgnoreCase(className)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The method returns the required classes of the resource together with all their super types.
	 */
	private static List<EClass> getRequiredObjects(
			Resource r) {
		List<EClass> requiredObjects = new ArrayList<EClass>();
		TreeIterator<EObject> iter = r.getAllContents();
		while(iter.hasNext()){
			EObject obj = iter.next();
			if(obj instanceof EClass && inRequiredClasses(((EClass)obj).getName())==true){
				requiredObjects.add((EClass)obj);
			}
		}
		// Repeatedly add missing super types until no new class is found.
		while(true){
			ArrayList<EClass> result_list = new ArrayList<EClass>();
			for(EClass obj:requiredObjects){
				for(EClass cl:obj.getEAllSuperTypes()){
					if(requiredObjects.contains(cl)==false && result_list.contains(cl)==false)
						result_list.add(cl);
				}
			}
			if(result_list.size() == 0)
				return requiredObjects;
			else requiredObjects.addAll(result_list);
		}
	}
	
}
