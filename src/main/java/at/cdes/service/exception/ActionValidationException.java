/*
 * Unchecked frontend exception whose accept calls the UncheckedFrontendExceptionVisitor overload
 * for this exact type. A handler therefore picks its reaction through that static overload instead
 * of a chain of instanceof checks.
 */
package at.cdes.service.exception;

public class ActionValidationException extends UncheckedFrontendException {

	private static final long serialVersionUID = 1L;

	public ActionValidationException() {
		super();
	}

	public ActionValidationException(final String key) {
		super(key);
	}

	public ActionValidationException(final String msg, final Exception e) {
		super(msg, e);
	}

	@Override
	public void accept(UncheckedFrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
