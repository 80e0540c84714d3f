package uk.ac.le.cs.moment2.bridge.simplifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

import uk.ac.le.cs.moment2.registry.Moment2Registry;

/**
 * Writes a copy of an Ecore metamodel, named with a "_clean" suffix, that keeps only the classes
 * and features in initialRequiredClasses plus the ones they transitively need.
 */
public class MetamodelSimplifier {
	
	//Name of required classes and their attributes
	public static final String[][] initialRequiredClasses = {{"BehaviorAnnex","name","value"},
															 {"BehaviorTransition","dst","src"},
															 {"InputOutput"},
															 {"Communication","sending"},
															 {"BehaviorParameter"},
															 {"ReferenceExpression","refname"},
															 {"IntConstant","value","type"},
															 {"PortRef","feature"},
															 {"BehaviorState","exit","incoming","initial","outgoing"}};
	
	
	
	/**
	 * Any failure while loading, copying or saving reaches the caller as a RuntimeException.
	 */
	public static void simplify(IFile file){
		try {
			
		
			Resource model = Moment2Registry.getDefault().loadModel(file.getFullPath().toString(),false);
			EPackage original_pk = (EPackage) model.getContents().get(0);
			
		
			//Open a new model (same name with a "_clean" suffix) in createModel mode
			IPath path = file.getLocation();
			String fileExtension = path.getFileExtension();
			String fileName = path.removeFileExtension().lastSegment().concat("_clean");
			// Example: /p/m.ecore becomes /p/m_clean.ecore in the same folder.
			path = path.removeLastSegments(1).append(fileName).addFileExtension(fileExtension);
		
				
			Resource new_model = Moment2Registry.getDefault().createModel(path.toString());
			new_model.getContents().addAll(EcoreUtil.copyAll(model.getContents()));
			// The required map is built on the original package, but pruning works on the copy by
			// class and feature name, so the two must keep matching names. Supertypes are added
			// last so that classes pulled in by the earlier steps also get their supertypes.
			EPackage new_pk = (EPackage) new_model.getContents().get(0);
				
			
			//STEP 1: Determines all the required classes and their required features to describe our behavioral models
			//Load the required classes and their attributes 
			Map<String,ArrayList<String>> requiredClasses = intializeRequiredClassesMap(initialRequiredClasses);
			//Adds the containment references and the classes contained by
			requiredClasses = addContainmentReferences(original_pk, requiredClasses);
			//Adds the required features and their container classes if the required feature is not defined in the 'required class' but in one of its super-types
			requiredClasses = getRequiredClassesAndFeatures(original_pk,requiredClasses);
			//Adds the classes which are a 'super type' of a required class
			requiredClasses = getRequiredSuperClasses(model, requiredClasses);
			
			//STEP 2: Now remove all the annotations and operations of a class
			//then remove all the elements (classes,feature) that we don't need from the original file
			//Checks if the class is needed if not then remove it else check what are it's required features
			
			for (EClassifier c : original_pk.getEClassifiers()){
				if (c instanceof EClass) {
					EClass original_cl = (EClass) c; 
					EClass removable_class = (EClass) new_pk.getEClassifier(original_cl.getName());
					// Annotations and operations are cleared even from classes that are removed
					// just below.
					removable_class.getEAnnotations().clear();
					removable_class.getEOperations().clear();
					
					// If the class is unnecessary then remove it
					if(!requiredClasses.containsKey(original_cl.getName())){
						new_pk.getEClassifiers().remove(removable_class);
						continue;
					}
					System.out.println("visited: "+original_cl.getName());
					for (EStructuralFeature st : original_cl.getEStructuralFeatures()) {
						// The copy holds distinct objects, so each class and feature is looked up
						// again by name.
						EClass modifiable_class = (EClass) new_pk.getEClassifier(original_cl.getName());
						EStructuralFeature removable_st = modifiable_class.getEStructuralFeature(st.getName());
						
						//Remove the annotations for the structural feature
						removable_st.getEAnnotations().clear();
						// A feature survives only if it is listed under the class that declares
						// it. Inherited features are kept through that declaring class, which
						// getRequiredSuperClasses also keeps.
						if(!requiredClasses.get(original_cl.getName()).contains(st.getName())){
							System.out.println("\tvisited: "+st.getName());
							modifiable_class.getEStructuralFeatures().remove(removable_st);
						}
					}
				}
			}			
		new_model.save(null);			
			
		} catch (Exception e) {
				throw new RuntimeException(e);
		}
	}
	
	
	//Adds the containment references and the classes contained by
	private static Map<String,ArrayList<String>> addContainmentReferences(EPackage pk,Map<String,ArrayList<String>> requiredClasses){
		
		// Only classes already in the map start the containment walk.
		for (EClassifier c : pk.getEClassifiers()){
			if (c instanceof EClass) {
				EClass cl = (EClass) c;
				if(requiredClasses.containsKey(cl.getName()))
					requiredClasses = addContainmentReferencesForClass(cl,requiredClasses);
			}
		}
		
		return requiredClasses;
	}
	
	
	//Collects the direct sub-types of 'superClass' within its package into 'subClassList'
		private static List<EClass> getSubTypes(EClass superClass, List<EClass> subClassList){
			
			// A class with no package gets no sub-types, and the list comes back unchanged.
			if(superClass.getEPackage()!=null){
			for (EClassifier c : superClass.getEPackage().getEClassifiers()) {
				if (c instanceof EClass) {
					EClass cl = (EClass) c; 
					if (cl.getESuperTypes().contains(superClass))
						subClassList.add(cl);
					}
				}
			return subClassList;
			}
			else
				return subClassList;
		}
	
	
	//Private auxiliary method for addContainmentReferences
	private static Map<String,ArrayList<String>> addContainmentReferencesForClass(EClass cl, Map<String,ArrayList<String>> requiredClasses){
		
		//Checks whether its Derived-classes and required-classes should appear
		//in the resulting metamodel
		if(!requiredClasses.containsKey(cl.getName()))
			requiredClasses.put(cl.getName(), new ArrayList<String>());
		
		// Sub-types are walked too, so their containment references and contained classes are kept
		// as well.
		for (EClass sc : getSubTypes(cl,new ArrayList<EClass>())){
			if(!requiredClasses.containsKey(cl.getName()))
				requiredClasses.put(cl.getName(), new ArrayList<String>());
			requiredClasses = addContainmentReferencesForClass(sc,requiredClasses);
		}
		
		
		//Avoids the Recursive inclusion of the classes in the containment reference
		
		for (EReference r : cl.getEReferences()){
			
			// Each containment reference is kept and its target class is walked. Because a class
			// enters the map before its references are walked, the containsKey check stops cycles.
			if(r.isContainment()){
				if(!requiredClasses.get(cl.getName()).contains(r.getName()))
					requiredClasses.get(cl.getName()).add(r.getName());
				
				if(!requiredClasses.containsKey(r.getEType().getName()))
					requiredClasses = addContainmentReferencesForClass((EClass) r.getEType(),requiredClasses);
			}
		}
		
		return requiredClasses;
	}
	
	/**
	 * Builds a new map. Each listed feature moves to the class that declares it, and a reference's
	 * target class is added, with the name of the opposite reference under the class that declares
	 * it. A name with no matching feature is dropped, but its class entry stays.
	 */
	private static Map<String,ArrayList<String>> getRequiredClassesAndFeatures(EPackage pk,Map<String,ArrayList<String>> classes){
		Map<String,ArrayList<String>> requiredClasses = new HashMap<String,ArrayList<String>>();
		
		
		//Traverse all the incoming classes
		for (String c_name : classes.keySet()) {
			
			EClass c = (EClass) pk.getEClassifier(c_name);
			// A class of a subpackage is found by name below pk. A class found nowhere below pk, one
			// of another metamodel or one pk lacks, has its features dropped as unknown names.
			TreeIterator<EObject> iter = pk.eAllContents();
			while (c == null && iter.hasNext()) {
				EObject obj = iter.next();
				if (obj instanceof EClass && ((EClass)obj).getName().equals(c_name))
					c = (EClass) obj;
			}
			if(!requiredClasses.containsKey(c_name))
				requiredClasses.put(c_name, new ArrayList<String>());
			
			//Traverse all the features of an incoming class and extract the related classes and their related features
			for (String f_name : classes.get(c_name)){
				//Add the feature in the class from where it came.
				//If the class exists then simply add the feature
				System.out.println(f_name);
				EStructuralFeature f = c == null ? null : c.getEStructuralFeature(f_name);
				// TODO sort out the null situation
				if(f!=null){
				if(c==f.getEContainingClass()){
					if(!requiredClasses.get(c_name).contains(f_name))
						requiredClasses.get(c_name).add(f_name);
				}
				else{
					//The feature is inherited: register it under its containing class
					//If the class doesn't exist then add the entry
					
					String containingClassName = c.getEStructuralFeature(f_name).getEContainingClass().getName();
					
					if(!requiredClasses.containsKey(containingClassName))
					{
						requiredClasses.put(containingClassName, new ArrayList<String>());
						requiredClasses.get(containingClassName).add(f_name);
					}
					else{
						if(!requiredClasses.get(containingClassName).contains(f_name))
							requiredClasses.get(containingClassName).add(f_name);
					}
				}
				
				//Check if the incoming feature 'f' is a reference by any chance or not
				
				if(f instanceof EReference) {
					EReference ref = (EReference) f;
					// Only reference targets inside this package are added.
					if(pk.getEClassifiers().contains(f.getEType())){
						if(!requiredClasses.containsKey(f.getEType().getName()))
								requiredClasses.put(f.getEType().getName(), new ArrayList<String>());
						if(ref.getEOpposite()!=null){
							String oppositeClassName = ref.getEOpposite().getEContainingClass().getName();
							if(!requiredClasses.containsKey(oppositeClassName))
								requiredClasses.put(oppositeClassName, new ArrayList<String>());
							if(!requiredClasses.get(oppositeClassName).contains(ref.getEOpposite().getName()))
								requiredClasses.get(oppositeClassName).add(ref.getEOpposite().getName());
						}
					}
				}
				}
				
			}
			}
		return requiredClasses;
	}
	
	//Initialize the Map data structure with the initial set of required classes and their attributes
	
	public static Map<String,ArrayList<String>> intializeRequiredClassesMap(String[][] array){
		
		Map<String,ArrayList<String>> result = new HashMap<String,ArrayList<String>>();
		
		for (int i = 0; i < array.length ; i++){
			
			String c_name = array[i][0];
			
			result.put(c_name,new ArrayList<String>());
			
			for (int j = 1 ; j < array[i].length ; j++)
				result.get(c_name).add(array[i][j]);
		}
	return result;
	}

	
	/**
	 * Keeps adding supertypes until a pass finds none new. Newly added supertypes get an empty
	 * feature list, so none of their own features survive the pruning.
	 */
	private static Map<String,ArrayList<String>> getRequiredSuperClasses(Resource r,Map<String,ArrayList<String>> requiredClasses){
		//Find all the mentioned classes in an ArrayList -requiredObjects-
		
		List<EClass> requiredObjects = new ArrayList<EClass>();
		TreeIterator<EObject> iter = r.getAllContents();

		while (iter.hasNext()) {
			EObject obj = iter.next();
			// Classes are matched by name anywhere in the resource, including nested packages.
			if ((obj instanceof EClass) && requiredClasses.keySet().contains(((EClass)obj).getName())) {
				requiredObjects.add((EClass) obj);
				}
			}
		
		while(true) {
			ArrayList<EClass> result_list = new ArrayList<EClass>();
			for (EClass obj : requiredObjects) {
				for (EClass cl : obj.getEAllSuperTypes()){
					if(!requiredObjects.contains(cl) && !result_list.contains(cl))
						result_list.add(cl);
					}
				}
			if(result_list.size()==0){
				
				for (EClass cl : requiredObjects) {
					if(!(requiredClasses.keySet().contains(cl.getName()))){
						requiredClasses.put(cl.getName(), new ArrayList<String>());
					}
				}

				return requiredClasses;
			}
			else
				requiredObjects.addAll(result_list);
			}
	}

}
