/*
 * Frontend exception whose constructors all require a message, optionally with a cause. Its accept
 * calls the FrontendExceptionVisitor overload for this type.
 */
package at.cdes.service.exception;

public class MimeSeekTimeout extends FrontendException {

	private static final long serialVersionUID = 1L;

	public MimeSeekTimeout(final String msg) {
		super(msg);
	}

	public MimeSeekTimeout(final String msg, final Throwable e) {
		super(msg,e);
	}

	@Override
	public void accept(final FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
