package uk.ac.le.cs.moment2.bridge.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

import uk.ac.le.cs.moment2.registry.Moment2Registry;

/**
 * This class receives a Moment2 term and parses it into Models
 * (POOL from which features are instantiated).
 */
public class Moment2Parser
{   
    /**
     * Objects of one "<< >>" block, keyed by oid with whitespace removed. objectFeatures_ uses the
     * same keys and holds each feature's raw string values, which the model builder converts
     * later.
     */
    class ParsedModel
    {
        private Map<String, EObject> objectPool_ = new HashMap<String, EObject>();
        private Map<String, Map<String, List<String>>> objectFeatures_ = new HashMap<String, Map<String, List<String>>>();
        
        public ParsedModel()
        {
        }
        
        public Map<String, EObject> getObjectPool()
        {
            return this.objectPool_;
        }
        
        public Map<String, Map<String, List<String>>> getObjectFeatures()
        {
            return this.objectFeatures_;
        }
    }
    
    private List<ParsedModel> parsedModels_ = new ArrayList<ParsedModel>();
    private Moment2Registry moment2Registry_;
    
       
    public Moment2Parser(Moment2Registry reg)
    {
        this.moment2Registry_ = reg;
    }
    
    
    public List<ParsedModel> getParsedModelTerms()
    {
        return this.parsedModels_;
    }
    
    
    /**
     * This returns a pool -HashMap- (oid, EObject)
     * containing the values of all parsed models.
     */
    public Map<String, EObject> getGlobalObjectPool()
    {
        // Built fresh on each call. On a duplicate oid the later model's object wins.
        Map<String, EObject> globalObjectPool = new HashMap<String, EObject>();
        for(ParsedModel pModel : this.parsedModels_)
            globalObjectPool.putAll(pModel.objectPool_);
        
        return globalObjectPool;
    }
    
    
    /**
     * This function receives a moment2 (pool) term and parses it to models.
     * It assumes that each model is a set of objects identified by the keyword
     * "metaOid". These models are between the symbols "<<" and ">>".
     * 
     * @param term a string containing the moment2
     */
    public void parseModels(String term) throws Exception
    {
        Matcher matcher = null;
        // Lazy match: group 1 runs from the first "<<" to the next ">>", and group 2 is the rest.
        // For "x << A >> y << B >>" the loop yields A, then B. A ">>" inside a model ends it
        // early.
        Pattern pattern = Pattern.compile(".*?<<(.*?)>>(.*)", Pattern.DOTALL); //it takes everything between "<<" and ">>"
    
        matcher = pattern.matcher(term);
                
        while (matcher.matches())
        {   
            String model_term = matcher.group(1);
            ParsedModel pModel;
            // The appended "< metaOid" lets the object pattern's trailing group match after the
            // last real object. It has no quote, class or '|', so it never becomes an object and
            // ends the loop.
            if(model_term.endsWith(">"))
                pModel = parseMetaObjects(model_term+" < metaOid"); //it includes the character '<' in order to process (uses it as delimiter)
            else
                //the closing '>' of the last object is added when missing
                pModel = parseMetaObjects(model_term+" > < metaOid");
                
            parsedModels_.add(pModel);         
            matcher = pattern.matcher(matcher.group(2));
        }
    }
    
    
    /**
     * whenever the function recognizes tokens like "metaOid" followed
     * by a class name after ':', it tries to create an object
     * from its factory.
     * 
     * TODO: generalize it to enable repeated classes with same names (without package)
     * 
     * @param term the string containing the moment2 term used to parse (in our context we DO NOT receive NULL values as term)
     * 
     * @return a parsed model term object
     * @throws Exception 
     */
    private ParsedModel parseMetaObjects(String term) throws Exception
    {   
        ParsedModel pModel = new ParsedModel();

        String className = "";
        String nsPrefix = "";
        
        Matcher matcher = null;
        EObject object = null;
        EClass cl = null;
        
        //TODO: it could be refactored to a parsing string load function
        //gets the oid, the class name, the properties and the rest of the term (related to meta objects)
        Pattern pattern = Pattern.compile(".*?<\\s*metaOid.*?'(.+?)\\)\\s*:\\s*(\\S*)\\s*\\|(.+?)>\\s*(<\\s*metaOid.*)", Pattern.DOTALL);
        // Groups: 1 is the oid after the first quote up to ')', 2 the type token, 3 the properties
        // between '|' and the first '>', 4 the rest from the next "< metaOid". A '>' inside a
        // property value cuts group 3 short.
        matcher = pattern.matcher(term);
        
        while(matcher.matches())
        {
            String oid = matcher.group(1);
            // The type token must be prefix/Class: "ecore/EClass" gives nsPrefix "ecore" and
            // className "EClass". Without a '/', the substring for the prefix throws.
            className = matcher.group(2).substring(matcher.group(2).lastIndexOf('/')+1, matcher.group(2).length());
            nsPrefix = matcher.group(2).substring(0, matcher.group(2).indexOf('/'));
            
            //TODO: it could be done it without using the repository model??
            //it gets the class (an EClass object) identified by the package ns prefix and the class name
            cl = moment2Registry_.getEClass(nsPrefix, className);
            // An unknown class aborts the whole parse, not just this object.
            if(cl == null)
                throw new Exception("Class - "+className+" - not found in package - "+nsPrefix);
            
            //creates the elements of the moment2 term recognized (class, so object)
            //TODO: somehow verify if it was created with success, if null, this means an error!!!
            object = this.moment2Registry_.getEPackage(nsPrefix).getEFactoryInstance().create(cl);
            
            //puts the object and its features on the pool 
            pModel.objectPool_.put(oid.replaceAll("\\s+", ""), object);
            // Spaces are stripped so the key matches references, which the value patterns capture
            // without whitespace; a repeated oid replaces the earlier object. The appended ",
            // property" lets the last real property match and then ends the loop.
            pModel.objectFeatures_.put(oid.replaceAll("\\s+", ""), this.parseMetaProperty(nsPrefix, className, matcher.group(3)+" , property"));
            
            matcher = pattern.matcher(matcher.group(4));
        }

        return pModel;
    }
    
    
    /**
     * parses each property and returns structural features with its values
     * 
     * @param pkNsUri the identifier of the package containing the structural features
     * @param className the class name, so the object which will "suffer" the feature change
     * @param term the property part of the moment2 term 
     * @throws Exception 
     * 
     * @return HashMap (structural feature, and its String value list in moment2)
     */
    private Map<String, List<String>> parseMetaProperty(String pkNsUri, String className, String term) throws Exception
    {
        List<String> string_values_list = new ArrayList<String>();
        HashMap<String, List<String>> feature_value = new HashMap<String, List<String>>();
        
        EStructuralFeature f;
        
        Matcher matcher = null;
        // Group 2 stops at the first ',' or ')' that is followed, after optional spaces and '(',
        // by the next "property". Commas inside a collection value therefore stay in the value.
        Pattern pattern = Pattern.compile(".*?property\\s*:\\s*\"(\\S+)\"\\s*=(.+?\\s*[,\\)])\\s*\\(?(property+.*)", Pattern.DOTALL);
        matcher = pattern.matcher(term);
        
        while(matcher.matches())
        {            
            //gets the feature in the structural meta model data structure 
            f = moment2Registry_.getEStructuralFeature(pkNsUri, className, matcher.group(1));
            // An unknown feature name aborts the whole parse.
            if(f == null)
                throw new Exception("Feature with name \""+matcher.group(1)+"\" was not found in the class \""+className+"\" of the package \""+pkNsUri+"\"");

            string_values_list = this.parsePropertyValue(f, matcher.group(2));
            // Keyed by feature name, so a repeated property replaces the earlier values.
            feature_value.put(f.getName(), string_values_list);
            string_values_list = null;

            matcher = pattern.matcher(matcher.group(3));
        }
        return feature_value;
    }
    
    
    /**
     * receives the structural feature and returns a list of strings corresponding
     * to the value of that feature in moment2
     * 
     * @param f the structural feature
     * @param term the string representing the value of the feature in moment2
     */
    private List<String> parsePropertyValue(EStructuralFeature f, String term)
    {
        Matcher matcher = null;
        List<String> value_list = new ArrayList<String>();
    
        //if the feature value is a collection
        if(f.isMany())
        {
            //TODO: move these regular expressions to a PARSER singleton class
            //checks if the set is empty, so the list remains empty
            Pattern pattern = Pattern.compile("\\s*([\\S^#]*?)#.*", Pattern.DOTALL);
            // Group 1 is the text before the first '#'. The four empty-collection keywords leave
            // the list empty.
            matcher = pattern.matcher(term);
            if(!matcher.matches() || !(matcher.group(1).equals("empty-set") || matcher.group(1).equals("empty-orderedset")
                    || matcher.group(1).equals("empty-bag") || matcher.group(1).equals("empty-sequence")))
            {
                matcher = null;
                pattern = null;
                // Greedy on both sides: it takes the text between the last '{' and the last '}'
                // after it. With no braces the list stays empty.
                pattern = Pattern.compile(".*\\{\\s*(.*)\\s*\\}.*", Pattern.DOTALL);
                matcher = pattern.matcher(term);
                // The trailing comma lets the non-String data type pattern in parseMagma capture
                // the final element, which needs a separator after it.
                if(matcher.matches())
                    value_list = this.parseMagma(f, matcher.group(1)+",");
            }
        }
        else //if the feature value is an EDataType
            if(f.getEType() instanceof EDataType)
            {
                Pattern pattern;
                //if EEnum or String
                if(f.getEType() instanceof EEnum)
                {
                    // The whole metaEEnumLiteral(...) text is kept as the value.
                    pattern = Pattern.compile(".*(metaEEnumLiteral\\(.+?\\)).*", Pattern.DOTALL);
                }
                else //usually a String surrounded by " " (but it could be a number)
                    if(((EDataType)f.getEType()).getInstanceClassName().equals(java.lang.String.class.getName()))
                        pattern = Pattern.compile(".*?\"(.*?)\".*", Pattern.DOTALL);
                    else //e.g. Boolean, Date, numbers etc
                        pattern = Pattern.compile("\\s*(.*?)[\\s\\),]+.*", Pattern.DOTALL);

                // Strings take the text between the first pair of double quotes, so "" yields an
                // empty value. Other types stop at the first whitespace, ')' or ',': " true)" and
                // " true," give "true".
                matcher = pattern.matcher(term);
                // With no match the list stays empty rather than holding a null.
                if(matcher.matches())
                    value_list.add(matcher.group(1).trim());
            }
            else //does not have to be a collection and it is also a single EObject
            {
                // The oid must contain no whitespace, matching pool keys that had spaces stripped.
                Pattern pattern = Pattern.compile(".*metaOid.*?'(\\S+?)\\s*\\).*", Pattern.DOTALL);
                matcher = pattern.matcher(term);
                if(matcher.matches())
                    value_list.add(matcher.group(1));
            }
        
        return value_list;
    }
    
    
    /**
     * parses a moment2 magma expression and returns a list of strings corresponding to
     * each elements of the set/sequence/bag... It is important to notice that the function
     * receives a MAGMA and not a SET, once the {} have been removed.
     * 
     * 
     * @param f the structural feature whose values are parsed
     * @param term a string representing the magma (removed the symbols {})
     * 
     * @return value_list the list of strings representing each element in the magma/collection.
     */
    private List<String> parseMagma(EStructuralFeature f, String term)
    {
        Matcher matcher = null;
        List<String> value_list = new ArrayList<String>();
        
        //TODO: we are NOT handling empty collections yet,
        //we are dealing with comma separated values only (what if there is no space!??)
        if(f.getEType() instanceof EDataType)
        {   
            Pattern pattern;
            //if EEnum or String
            if(f.getEType() instanceof EEnum)
            {
                pattern = Pattern.compile(".*?(metaEEnumLiteral\\(.+?\\))(.*)$", Pattern.DOTALL);
            }
            else //usually a String surrounded by " " (but it could be a number)
                if(((EDataType)f.getEType()).getInstanceClassName().equals(java.lang.String.class.getName()))
                    pattern = Pattern.compile(".*?\"(.*?)\"(.*)", Pattern.DOTALL);
                else //e.g. Boolean, Date, numbers etc
                    pattern = Pattern.compile("\\s*(.*?)\\s*(?:,|::)(.*)", Pattern.DOTALL);
            
            // Elements split at ',' or '::', without the spaces around them. "1 :: 2," gives
            // "1" and "2".
            matcher = pattern.matcher(term);
            while((matcher != null) && matcher.matches())
            {
                //TODO: dont remove the spaces inside Strings
                value_list.add(matcher.group(1));
                // Each pass consumes one element; the loop ends when none is left.
                term = matcher.group(2);                
                matcher = pattern.matcher(term);
            }
        }
        else
        {
            // Each pass takes the next metaOid reference in order; text without one is ignored.
            Pattern pattern = Pattern.compile(".*?metaOid.*?'(\\S+?)\\s*\\)(.*)$", Pattern.DOTALL);
            matcher = pattern.matcher(term);
            while((matcher != null) && matcher.matches())
            {   
                value_list.add(matcher.group(1));
                term = matcher.group(2);
                matcher = pattern.matcher(term); 
            }
        }
        
        return value_list;
    }
}
