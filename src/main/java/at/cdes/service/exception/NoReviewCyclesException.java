/*
 * Unchecked frontend exception with no extra state. Its accept dispatches to the
 * UncheckedFrontendExceptionVisitor overload for this type, and each constructor passes a key or a
 * message and cause to the parent.
 */
package at.cdes.service.exception;

public class NoReviewCyclesException extends UncheckedFrontendException {

	private static final long serialVersionUID = 1L;

	public NoReviewCyclesException() {
		super();
	}

	public NoReviewCyclesException(final String key) {
		super(key);
	}

	public NoReviewCyclesException(final String message, final Throwable cause) {
		super(message, cause);
	}

	@Override
	public void accept(UncheckedFrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
