/*
 * Catch-all unchecked frontend exception that wraps any Throwable. The constructors that take a
 * cause copy its stack trace, so logs show where the original failure happened.
 */
package at.cdes.service.exception;

public class DefaultException extends UncheckedFrontendException {

	private static final long serialVersionUID = 1L;

	/**
	 * e must be non-null, because its message and stack trace are read here.
	 */
	public DefaultException(final Throwable e) {
		super(e.getMessage(), e);
		setStackTrace(e.getStackTrace());
	}

	public DefaultException(final String message) {
		super(message);
	}

	public DefaultException(final String message, final Throwable t) {
		super(message, t);
		setStackTrace(t.getStackTrace());
	}

	@Override
	public void accept(UncheckedFrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
