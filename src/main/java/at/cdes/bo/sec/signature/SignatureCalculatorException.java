/*
 * Checked exception the signature classes use to wrap crypto, I/O and instantiation failures,
 * keeping the cause.
 */
package at.cdes.bo.sec.signature;

public class SignatureCalculatorException extends Exception {
	static final long serialVersionUID = 1L;
	public SignatureCalculatorException(String message) {
		super(message);
	}
	public SignatureCalculatorException(String message, Throwable cause) {
		super(message, cause);
	}
}
