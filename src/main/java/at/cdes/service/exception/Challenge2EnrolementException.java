/*
 * FrontendException subtype with no extra fields. Calling accept dispatches it to its own
 * FrontendExceptionVisitor overload, and each constructor passes its arguments to the parent
 * unchanged.
 */
package at.cdes.service.exception;

public class Challenge2EnrolementException extends FrontendException {

	static final long serialVersionUID = 1L;

	public Challenge2EnrolementException() {
		super();
	}

	public Challenge2EnrolementException(String key) {
		super(key);
	}

	public Challenge2EnrolementException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
