/*
 * Unchecked frontend exception with no extra state; accept dispatches to its
 * UncheckedFrontendExceptionVisitor overload. The explicit serialVersionUID keeps serialized
 * instances readable as long as it stays unchanged.
 */
package at.cdes.service.exception;

public class ReadOnlyException extends UncheckedFrontendException {

	private static final long serialVersionUID = -1947450541769351931L;

	public ReadOnlyException() {
		super();
	}

	public ReadOnlyException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ReadOnlyException(final String message) {
		super(message);
	}

	@Override
	public void accept(UncheckedFrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
