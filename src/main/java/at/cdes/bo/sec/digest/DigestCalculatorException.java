package at.cdes.bo.sec.digest;

public class DigestCalculatorException extends Exception {
	/**
	 * Exception during the creation of a digest.
	 */
	static final long serialVersionUID = 1L;

	public DigestCalculatorException(String message) {
		super(message);
	}
	
	public DigestCalculatorException(String message, Throwable e) {
		super(message, e);
	}
}
