package uk.ac.le.cs.moment2.compiler;

/**
 *	Common utilities to manage the transformation compilation/generation. 
 */
public class Moment2CodeGenerationUtils {
	
	/**
	 * Returns i tab characters; zero or a negative i gives an empty string.
	 */
	public static String indent(int i){
		String res = "";
		for (int j=0; j<i;j++){
			res += "\t";
		}
		return res;
	}
}
