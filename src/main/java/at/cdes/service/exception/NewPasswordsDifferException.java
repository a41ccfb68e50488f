/*
 * FrontendException subtype with no fields of its own. Calling accept routes it to its
 * FrontendExceptionVisitor overload, and each constructor hands its arguments to the parent.
 */
package at.cdes.service.exception;

public class NewPasswordsDifferException extends FrontendException {

	static final long serialVersionUID = 1L;

	public NewPasswordsDifferException() {
		super();
	}

	public NewPasswordsDifferException(String key) {
		super(key);
	}

	public NewPasswordsDifferException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
