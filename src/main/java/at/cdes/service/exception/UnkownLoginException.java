/*
 * FrontendException subtype with no fields of its own. Its accept routes to its visitor overload,
 * and the constructors forward a key or a message and cause.
 */
package at.cdes.service.exception;

public class UnkownLoginException extends FrontendException {

	static final long serialVersionUID = 1L;

	public UnkownLoginException() {
		super();
	}

	public UnkownLoginException(String key) {
		super(key);
	}

	public UnkownLoginException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
