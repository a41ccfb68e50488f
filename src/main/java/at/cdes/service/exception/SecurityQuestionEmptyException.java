/*
 * FrontendException subtype with no extra state. Its accept calls the matching
 * FrontendExceptionVisitor overload, and each constructor passes a key or a message and cause on
 * to the parent unchanged.
 */
package at.cdes.service.exception;

public class SecurityQuestionEmptyException extends FrontendException {

	static final long serialVersionUID = 1L;

	public SecurityQuestionEmptyException() {
		super();
	}

	public SecurityQuestionEmptyException(String key) {
		super(key);
	}

	public SecurityQuestionEmptyException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
