/*
 * Frontend exception with no no-argument constructor, so every instance needs a message. Its
 * accept dispatches to the FrontendExceptionVisitor overload for this type.
 */
package at.cdes.service.exception;

public class MimeSeekIOError extends FrontendException {

	private static final long serialVersionUID = 1L;

	public MimeSeekIOError(final String msg) {
		super(msg);
	}

	public MimeSeekIOError(final String msg, final Throwable e) {
		super(msg,e);
	}

	@Override
	public void accept(final FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
