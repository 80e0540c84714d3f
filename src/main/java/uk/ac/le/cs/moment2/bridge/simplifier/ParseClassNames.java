/*
 * Parses a nested text term into a map from namespace prefix to class name to property names.
 * parseNsPrefixes finds each OrderedSet block keyed by a quoted prefix and passes its body to
 * parseClassNames, which does the same per class and passes each class body to parsePropNames.
 * Every loop re-matches only the text after its last match and stops at the first point the
 * pattern no longer fits.
 */
package uk.ac.le.cs.moment2.bridge.simplifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseClassNames {
	
	 public static Map<String,Map<String,ArrayList<String>>> parseNsPrefixes(String term){
		 			   
		    Matcher matcher = null;		   
		    Map<String,Map<String,ArrayList<String>>> names = new HashMap <String,Map<String,ArrayList<String>>>();
		  
		    //Get namespace prefix
		    Pattern pattern = Pattern.compile(".*?OrderedSet\\s*?\\{\\s*?\\\"(\\S+?)\\\"\\s*?::\\s*?(.*?\\})\\s*\\}(.*)",Pattern.DOTALL); 
		    matcher = pattern.matcher(term);
		    // The lazy group 2 ends at the first closing brace followed by optional whitespace and
		    // a second brace, so each prefix body holds one level of class blocks; a repeated
		    // prefix replaces the earlier entry.
		    while (matcher.matches()){
		    	String nsPrefix = matcher.group(1);
		    	String termClassNames = matcher.group(2);
		    	Map<String,ArrayList<String>> ClassNames = parseClassNames(termClassNames);
		        names.put(nsPrefix, ClassNames);
		        matcher = pattern.matcher(matcher.group(3));
		    }
		  
		    return names;
	  }// end parseNsPrefixes
	 
	 public static Map<String,ArrayList<String>> parseClassNames(String term){
		    Matcher matcher = null;		   
		    Map<String,ArrayList<String>> classNames = new HashMap <String,ArrayList<String>>();
		  
		    //Get class names and parse them
		    Pattern pattern = Pattern.compile(".*?OrderedSet\\s*?\\{\\s*?\\\"(\\S+?)\\\"\\s*?::\\s*?(.*?)\\}(.*)",Pattern.DOTALL); 
		    
		   
		    matcher = pattern.matcher(term);
		    while (matcher.matches()) { 
		    	String ClassName = matcher.group(1);
		    	String termPropNames = matcher.group(2);
		        ArrayList<String> propNames = parsePropNames (termPropNames);
		        // A repeated class name keeps only its last property list, because HashMap.put
		        // overwrites.
		        classNames.put(ClassName, propNames);
		        matcher = pattern.matcher(matcher.group(3));
		    }
		  
		    return classNames;
	  }// end parseClassNames
	 
	 public static ArrayList<String> parsePropNames (String term){
		 
		    ArrayList<String> propNames = new ArrayList<String>(); 
		    
		    Matcher matcher = null;		   
		   
		    //Get property names and parse them
		    Pattern pattern = Pattern.compile(".*?\\\"(\\S+?)\\\"(.*)",Pattern.DOTALL); 
		    matcher = pattern.matcher(term);
		    
		    // Only quoted runs without whitespace count: for the text "a" "b" the loop adds a,
		    // then b, then stops when no quote pair remains.
		    while (matcher.matches()) {

		    	String PropName = matcher.group(1);
		    	propNames.add(PropName);
		        matcher = pattern.matcher(matcher.group(2));
		    }
		  
		   
		   return propNames;
		  
	  }// end parsePropNames

}
