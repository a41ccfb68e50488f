/*
 * A RuntimeException with a message and an optional cause, so code that throws it need not declare
 * it in a throws clause.
 */
package at.cdes.bo.sec.digest;

public class UncheckedDigestCalculatorException extends RuntimeException {
	static final long serialVersionUID = 1;

	public UncheckedDigestCalculatorException(String message) {
		super(message);
	}

	public UncheckedDigestCalculatorException(String message, Throwable cause) {
		super(message, cause);
	}
}
