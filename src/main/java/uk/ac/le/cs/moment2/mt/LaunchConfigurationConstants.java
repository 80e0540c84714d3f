package uk.ac.le.cs.moment2.mt;

/**
 * String keys under which launch configuration attributes for a transformation run are stored and
 * read.
 */
public interface LaunchConfigurationConstants {
	// Name of the transformation to be executed
	public static final String TRANSFORMATION_NAME = "TransformationName";
	
	public static final String SEARCH_COMMAND = "SearchCommand";
	
	public static final String MC_MODEL_PREDICATES = "MCModelPredicates";
	
	public static final String MC_COMMAND = "MCCommand";
	
	public static final String METAMODEL_NSPREFIX = "MetamodelNsPrefix";
	
	public static final String METAMODEL_DOMAIN_NAME = "DomainName";
	
	public static final String INPUT_MODEL_NAME = "InputModelName";
	
	public static final String OUTPUT_MODEL_NAME = "OutputModelName";
	
	public static final String METAMODEL_FILE_PATH = "MetamodelFilePath";
	
	public static final String TRANSFORMATION_ARGUMENTS = "TransformationArguments";
	
	public static final String CONSISTENT_UPDATE = "ConsistentUpdate";
	
	public static final String CONSISTENT_REMOVE = "ConsistentRemove";
	
	public static final String CONSISTENT_DESTROY = "ConsistentDestroy";
	
	public static final String BASIC_TIME_SAMPLING = "BasicTimeSamplingStrategy";
	
	/**
	 * The constant's name and its key string differ, so the stored attribute is found under
	 * "MaximalTimeSamplingStrategy".
	 */
	public static final String EVENT_DRIVEN_SIMULATION = "MaximalTimeSamplingStrategy";
	
	
}
