/*
 * FrontendException with only the default constructor; accept dispatches it to its own visitor
 * overload.
 */
package at.cdes.service.exception;

public class LockedException extends FrontendException {

	private static final long serialVersionUID = 1L;

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
