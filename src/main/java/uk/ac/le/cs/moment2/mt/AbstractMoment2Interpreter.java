package uk.ac.le.cs.moment2.mt;

import java.util.ArrayList;

import uk.ac.le.cs.moment2.registry.Moment2Registry;

/**
 * This abstract class defines facilities that all Moment2 interpreters should
 * provide. It mainly provides the attributes and operations used in the GUI and
 * transformation processors and that are independent from the kind of
 * transformation being executed (MOMENT2_TRAFO, MOMENT2_SEARCH or MOMENT2_MC).
 * It is abstract because some of the methods are declared but not defined here.
 */
public abstract class AbstractMoment2Interpreter {
	/**
	 * The three kind codes are compared in Moment2Interpreter's switch; an interpreter starts as
	 * MOMENT2_TRAFO and moves to SEARCH or MC only when its root has the matching command.
	 */
	protected static final int MOMENT2_TRAFO = 0;
	protected static final int MOMENT2_SEARCH = 1;
	protected static final int MOMENT2_MC = 2;
	/**
	 * Starts as "none" and subclasses append space-separated flags, so a value looks like "none
	 * simpleDestroy basicTimeSamplingStrategy".
	 */
	protected String compilingOptions_ = "none";
	protected String trafoPath_;
	protected String basePath_;
	protected Moment2Registry registry_;
	
	public String getCompilingOptions() {
		return compilingOptions_;
	}
	
	/**
	 * This method gets the transformation arguments for the current transformation.
	 */
	public abstract ArrayList<TransfArgument> getTransformationfArguments();

	/** 
	 * Returns the path of the .moment2 file that contains the transformation to be
	 * executed. */
	public String getTrafoPath() {
		return trafoPath_;
	}
	
	/**
	 * Return the transformation name.
	 */
	public abstract String getTransformationName();
}
