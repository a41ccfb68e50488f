/*
 * Frontend exception with no extra state. Its accept dispatches to the FrontendExceptionVisitor
 * overload for this type, and the constructors only forward a message and cause.
 */
package at.cdes.service.exception;

public class MimeDRMError extends FrontendException {

	private static final long serialVersionUID = 1L;

	public MimeDRMError() {
		super();
	}

	public MimeDRMError(final String msg) {
		super(msg);
	}

	public MimeDRMError(final String msg, final Throwable e) {
		super(msg,e);
	}

	@Override
	public void accept(final FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
