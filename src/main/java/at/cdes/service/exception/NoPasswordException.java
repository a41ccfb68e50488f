/*
 * FrontendException subtype with no fields of its own. Its accept routes to the matching
 * FrontendExceptionVisitor overload, and the constructors forward their arguments.
 */
package at.cdes.service.exception;

public class NoPasswordException extends FrontendException {

	static final long serialVersionUID = 1L;

	public NoPasswordException() {
		super();
	}

	public NoPasswordException(String key) {
		super(key);
	}

	public NoPasswordException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
