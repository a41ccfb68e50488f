/*
 * Frontend exception with no fields of its own. Its accept routes to the matching
 * FrontendExceptionVisitor overload, and the constructors pass a message and cause on unchanged.
 */
package at.cdes.service.exception;

public class MimeHPGSError extends FrontendException {

	private static final long serialVersionUID = 1L;

	public MimeHPGSError() {
		super();
	}

	public MimeHPGSError(final String msg) {
		super(msg);
	}

	public MimeHPGSError(final String msg, final Throwable e) {
		super(msg,e);
	}

	@Override
	public void accept(final FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
