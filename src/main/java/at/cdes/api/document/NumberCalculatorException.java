package at.cdes.api.document;

/**
 * Thrown when a document number cannot be parsed or calculated.
 */
public class NumberCalculatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public NumberCalculatorException(String message) {
		super(message);
	}

	public NumberCalculatorException(String message, Throwable cause) {
		super(message, cause);
	}
}
