/*
 * FrontendException subtype with no extra state. Calling accept dispatches it to the
 * FrontendExceptionVisitor overload for this type, and each constructor hands its arguments to the
 * parent.
 */
package at.cdes.service.exception;

public class UserNotLoggedInException extends FrontendException {

	static final long serialVersionUID = 1L;

	public UserNotLoggedInException() {
		super();
	}

	public UserNotLoggedInException(String key) {
		super(key);
	}

	public UserNotLoggedInException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
