/*
 * Renders nested model maps as text: printModel writes each object URI followed by its features
 * from printFeatureList, and closes each resource's block with two newlines.
 */
package uk.ac.le.cs.moment2.bridge.test;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class ParserPrettyPrinting {
	
	
	//Pretty printing method for resource.objects
	//>> INPUT Map<resource, <URI, <feature_name, feature_values>>>
	
	public static String printModel(Map<Resource, Map<URI, Map<String,List<String>>>> hash_models){
		
		Map<URI, Map<String,List<String>>> hash_objects = null;
		String result = "";
		for (Resource rs : hash_models.keySet()){
			hash_objects = hash_models.get(rs);
			for(URI uri : hash_objects.keySet()){
				result += uri.toString()+"\n"+printFeatureList(hash_objects.get(uri));
			}
			result+="\n\n";
		}
		return result;
	}
	
	public static String printFeatureList(Map<String, List<String>> feature_map){
		String result = "";
		for(String f : feature_map.keySet()){
			// Each feature becomes one tab-indented line showing its values in List.toString form,
			// such as [a, b].
			result +="	feature: "+f+"  --> "+feature_map.get(f).toString()+"\n";
		}
		return result;
	}
	

}
