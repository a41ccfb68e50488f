/*
 * FrontendException subtype with no extra state. Its accept sends it to the matching
 * FrontendExceptionVisitor overload, and the constructors only forward a key or a message and
 * cause.
 */
package at.cdes.service.exception;

public class Challenge1NotFoundException extends FrontendException {

	static final long serialVersionUID = 1L;

	public Challenge1NotFoundException() {
		super();
	}

	public Challenge1NotFoundException(String key) {
		super(key);
	}

	public Challenge1NotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
