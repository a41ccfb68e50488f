/*
 * FrontendException subtype with no fields of its own. Its accept sends it to the matching visitor
 * overload, and the constructors forward a key or a message and cause.
 */
package at.cdes.service.exception;

public class WrongPasswordException extends FrontendException {

	static final long serialVersionUID = 1L;

	public WrongPasswordException() {
		super();
	}

	public WrongPasswordException(String key) {
		super(key);
	}

	public WrongPasswordException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
