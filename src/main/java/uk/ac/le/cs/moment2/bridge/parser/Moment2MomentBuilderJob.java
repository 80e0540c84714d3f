package uk.ac.le.cs.moment2.bridge.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.XMLResource;

import uk.ac.le.cs.moment2.registry.Moment2Registry;

/**
 * It calls the generation mechanism and saves the result into disk.
 */
public class Moment2MomentBuilderJob extends Job
{
    private IFile sourceFile;
    protected IPath sourcePath_;
    
    /**
     * Namespace URI that selects the UML2 save options. It is compared by exact string equality,
     * so any other UML2 namespace takes the generic path.
     */
    private static final String UML2_URI = "http://www.eclipse.org/uml2/2.1.0/UML";
    
    /**
     * Call it's super constructor, and needs the model's path.
     * 
     * @param name the name of the job
     * @param source the path of the file 
     */
    public Moment2MomentBuilderJob(String name, IPath source) 
    {
        super(name);
        sourcePath_ = source;
    }
    

    /**
     * Takes the file that contains the term and builds the corresponding models.
     * The resulting resources are saved next to the source file, with the
     * "xmi" extension.
     *  
     * @return status the status of the job
     */
    protected IStatus run(IProgressMonitor monitor) 
    { 
        // Three units of work: validation, parsing and saving each report worked(1).
        monitor.beginTask("Generating Term", 3);
        monitor.subTask("Validating the input file...");
        
        if((sourcePath_ == null))
            return new Status (IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", 0, "Source model path invalid.", null);
        
        //Constructs the path of the source file.
        sourceFile = ResourcesPlugin.getWorkspace().getRoot().getFile(sourcePath_);
        
        // getFile returns a handle whether or not the file exists, hence the exists check.
        if((sourceFile == null) || ! sourceFile.exists())
            return new Status (IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", 0, "Source model file does not exist.", null);
        
        // Cancellation is checked only between phases; parsing and saving themselves run to
        // completion.
        if (monitor.isCanceled())
            return performCancel(monitor);
        monitor.worked(1);
        
        List<Resource> rs_list;
        
        //Calls the model generation
        try 
        {
            monitor.subTask("Parsing input terms...");
            
            //Get the text file contents
            String term = this.getFileContents(sourceFile);
            
            //passes the output model file as a parameter
            ArrayList<IPath> plist = new ArrayList<IPath>();
            // Only one output path is given, so a term with more than one "<< >>" model fails in
            // getResources and ends as an ERROR status. Example: /p/a.txt becomes /p/a.xmi.
            plist.add(sourceFile.getLocation().removeFileExtension().addFileExtension("xmi"));
            Moment2ModelBuilder mb = new Moment2ModelBuilder(term, plist, Moment2Registry.getDefault());
            rs_list = mb.getResources();
            
            // Cancelling here discards the built resources before anything is written.
            if (monitor.isCanceled())
                return performCancel(monitor);
           
            monitor.worked(1);
        } 
        catch (CoreException e) 
        {
            e.printStackTrace();
            return new Status (IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", 0, e.getMessage(), null);
        } 
        catch (IOException e)
        {
            e.printStackTrace();
            return new Status (IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", 0, e.getMessage(), null);
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            return new Status (IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", 0, e.getMessage(), null);
        }
        
        //Saves the model created in the file, or raises a proper erro in case of error.
        monitor.subTask("Saving resulting resources...");
        try
        {
            this.setFileContents(rs_list, monitor);
        }
        catch(CoreException e)
        {
            e.printStackTrace();
            return new Status (IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", 0, "A problem was found when saving the resource.", null);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return new Status (IStatus.ERROR, "uk.ac.le.cs.moment2.mt.bridge", 0, "A problem was found when saving the resource.", null);
        }
        
        // A cancel seen after saving still returns CANCEL, though the files are already written.
        if (monitor.isCanceled())
            return performCancel(monitor);
        monitor.worked(1);
        monitor.done();
        
        return new Status (IStatus.OK, "uk.ac.le.cs.moment2.mt.bridge", 0, "Transformation performed succesfully", null);
    }
    
     
    /**
     * It returns the contents (text) of the given file.
     * 
     * @param sourceFile the file which will be read.
     * 
     * @return the string representation of the contents of the file.
     */
    private String getFileContents(IFile sourceFile) throws CoreException, IOException 
    {
        // readLine drops line terminators, so each line is put back with a '\n' after it and
        // tokens on different lines stay apart. The platform default charset is used.
        BufferedReader br = new BufferedReader(new InputStreamReader(sourceFile.getContents()));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = br.readLine()) != null) 
        {
          sb.append(line).append('\n');
        }
        br.close();
        return sb.toString();
    }
    
    
    /**
     * It receives a list of resources and saves its contents to the corresponding file.
     * This method is adapted for the UML2 files
     */
    
    private void setFileContents(List<Resource> rs_list, IProgressMonitor monitor) throws CoreException, IOException
    {
        for(int i=0; i<rs_list.size(); i++)
        {
            // The first root object's package decides the format for the whole resource. A
            // resource with no contents, from the term of an empty model, takes the generic path.
            Map<String, Boolean> options = new HashMap<String, Boolean>();
            
            //Checks wheter the model is UML2 and save it in the corresponding format
            if(!rs_list.get(i).getContents().isEmpty() && rs_list.get(i).getContents().get(0).eClass().getEPackage().getNsURI().equals(Moment2MomentBuilderJob.UML2_URI))
            {
                options.put(XMIResource.OPTION_USE_XMI_TYPE, Boolean.TRUE);
                options.put(XMLResource.OPTION_SAVE_TYPE_INFORMATION, Boolean.TRUE);
                rs_list.get(i).save(options);
            }
            else //if it is not UML2 model, it save with schemalocation specification
            {
                options.put(XMLResource.OPTION_SCHEMA_LOCATION, Boolean.TRUE);
                rs_list.get(i).save(options);
            }
        }
    }
    
    
    /**
     * Creates a cancel status
     * 
     * @param monitor
     * @return IStatus
     */
    private IStatus performCancel(IProgressMonitor monitor)
    {
        return new Status (IStatus.CANCEL, "uk.ac.le.cs.moment2.mt.bridge", 0, "Transformation canceled by the user", null);
    }
}
