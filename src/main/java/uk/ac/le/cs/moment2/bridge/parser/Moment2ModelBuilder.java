package uk.ac.le.cs.moment2.bridge.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.ecore.EGenericType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;

import uk.ac.le.cs.moment2.registry.Moment2Registry;

/**
 * Turns a Moment2 term into EMF resources. Parsing runs in the constructor, so a malformed term
 * fails construction, and getResources only assembles what was already parsed.
 */
public class Moment2ModelBuilder
{
    private Moment2Parser parser_;
    private ArrayList<IPath> targetPath_ = new ArrayList<IPath>();
    private Moment2Registry moment2Registry_;
    
    
    /**
     * Parses the term received as parameter and throws an exception
     * during the process (parsing).
     * 
     * @param input_term the moment2 term to be parsed
     * @param target_path the paths of the models created from the parsed input
     * @param moment2Registry the moment2Registry to be consulted during the construction process
     * 
     * @throws Exception (may be thrown during the parsing of the term)
     */
    public Moment2ModelBuilder(String input_term, ArrayList<IPath> target_path, Moment2Registry moment2Registry) throws Exception
    {
        this.targetPath_ = target_path;
        this.moment2Registry_ = moment2Registry;
        this.parser_ = new Moment2Parser(this.moment2Registry_);
        this.parser_.parseModels(input_term);
    }
    
    
    /**
     * Returns the EMF resources containing the parsed objects
     *  
     * @return list of resources
     */
    public List<Resource> getResources()
    {
        List<Resource> resource_list = new ArrayList<Resource>();        
        int i = 0;
        //creates one resource for each parsed model and adds the root objects to it
        for (Moment2Parser.ParsedModel pModel : this.parser_.getParsedModelTerms()) 
        {
            // Paths are matched to parsed models by position, so the list needs at least one entry
            // per "<< >>" block in the term. The i-th model goes to the i-th path.
            IPath path = this.targetPath_.get(i++);
            Resource new_r = this.moment2Registry_.createModel(path.toString());
            
            // Features must be set before roots are picked. Setting containment references gives
            // objects a container, and only objects still uncontained afterwards are added as
            // roots.
            this.completeParsedModel(pModel);
      
            // EGenericType instances are never added as roots, even when uncontained.
            for(EObject o : pModel.getObjectPool().values()) 
               if((o.eContainer()==null) && (! (o instanceof EGenericType)))
                   new_r.getContents().add(o);
            
            resource_list.add(new_r);
        }
        
        return resource_list;
    }
    
    
    /**
     * Sets the values into the features.
     * 
     * @param pModel the parsed model which holds the data
     */
    private void completeParsedModel(Moment2Parser.ParsedModel pModel) 
    {
        Map<String, List<String>> feature_map = null;
        List<Object> l_obj = null;
            
        
        EStructuralFeature f = null;
        EObject modifying_obj = null;
        
        for(String oid : pModel.getObjectFeatures().keySet())
        {
            modifying_obj = pModel.getObjectPool().get(oid);
            feature_map = pModel.getObjectFeatures().get(oid);

            for(String fName : feature_map.keySet())
            {
                try
                {
                    // The object's EClass is assumed to sit directly in an EPackage. Any other
                    // container makes the cast fail, and the catch below then skips that feature.
                    f = this.moment2Registry_.getEStructuralFeature(((EPackage)modifying_obj.eClass().eContainer()).getNsURI(), modifying_obj.eClass().getName(), fName);
                    
                    //only writable features are set
                    if((f != null) && f.isChangeable() && ! f.isDerived() && ! f.isTransient())
                    {
                        //if the feature is a collection, this collection is received and the values are added in the running order
                        if(f.isMany()) 
                        {
                            // Values resolve against the pool of every parsed model, so a
                            // reference may point into another model. Values are appended to the
                            // existing list rather than replacing it.
                            l_obj = (List<Object>)TransformData.getFeatureValue(f, this.parser_.getGlobalObjectPool(), feature_map.get(fName));
                            for(Object o : l_obj)
                                ((List)modifying_obj.eGet(f)).add(o);
                            
                        }
                        else //TODO: verificar esta solucao! disparar evento uml
                            if(f.getEContainingClass().getName().equals("EClassifier") && f.getName().equals("instanceTypeName"))
                            {
                                // An empty instanceTypeName is stored as null rather than as the
                                // empty string.
                                if(TransformData.getFeatureValue(f, this.parser_.getGlobalObjectPool(), feature_map.get(fName)).equals(""))
                                    modifying_obj.eSet(f, null);
                                else
                                    modifying_obj.eSet(f, TransformData.getFeatureValue(f, this.parser_.getGlobalObjectPool(), feature_map.get(fName)));
                            }
                            else
                                modifying_obj.eSet(f, TransformData.getFeatureValue(f, this.parser_.getGlobalObjectPool(), feature_map.get(fName)));
                    } 
                } //TODO: the exception handling could be made better
                catch(Exception e)
                {
                    // A failure drops only the current feature. Remaining features and objects are
                    // still set, so the resource may be partly filled.
                    e.printStackTrace();
                }
            }
        }
    }
}
