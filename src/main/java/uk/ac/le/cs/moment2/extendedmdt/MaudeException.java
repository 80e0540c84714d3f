package uk.ac.le.cs.moment2.extendedmdt;

/**
 * Thrown when Maude fails to reduce a term or reduces it to a term of another sort.
 */
public class MaudeException extends Exception {

	private static final long serialVersionUID = 1L;

	public MaudeException(String message) {
		super(message);
	}
}
