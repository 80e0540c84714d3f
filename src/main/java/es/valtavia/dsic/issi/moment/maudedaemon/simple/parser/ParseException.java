package es.valtavia.dsic.issi.moment.maudedaemon.simple.parser;

/**
 * Thrown when a text cannot be split into Maude jobs
 * 
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
