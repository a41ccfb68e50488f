/*
 * FrontendException subtype whose accept routes to the FrontendExceptionVisitor overload for this
 * type. The String constructor hands its key argument straight to the parent constructor.
 */
package at.cdes.service.exception;

public class Challenge1AreadyUsedException extends FrontendException {

	private static final long serialVersionUID = 1L;

	public Challenge1AreadyUsedException() {
		super();
	}

	public Challenge1AreadyUsedException(final String key) {
		super(key);
	}

	public Challenge1AreadyUsedException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
