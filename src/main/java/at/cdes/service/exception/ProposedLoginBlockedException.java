/*
 * FrontendException subtype with no extra state. Its accept sends it to the
 * FrontendExceptionVisitor overload for this type, and the constructors forward a key or a message
 * and cause.
 */
package at.cdes.service.exception;

public class ProposedLoginBlockedException extends FrontendException {

	static final long serialVersionUID = 1L;

	public ProposedLoginBlockedException() {
		super();
	}

	public ProposedLoginBlockedException(String key) {
		super(key);
	}

	public ProposedLoginBlockedException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
