/*
 * FrontendException subtype with no extra state. Its accept sends it to the matching
 * FrontendExceptionVisitor overload, and the constructors forward a key or a message and cause.
 */
package at.cdes.service.exception;

public class NewPasswordEmptyException extends FrontendException {

	static final long serialVersionUID = 1L;

	public NewPasswordEmptyException() {
		super();
	}

	public NewPasswordEmptyException(String key) {
		super(key);
	}

	public NewPasswordEmptyException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
