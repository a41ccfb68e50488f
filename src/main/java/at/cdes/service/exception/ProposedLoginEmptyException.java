/*
 * FrontendException subtype with no fields of its own. Calling accept routes it to its own visitor
 * overload, and each constructor passes its arguments to the parent unchanged.
 */
package at.cdes.service.exception;

public class ProposedLoginEmptyException extends FrontendException {

	static final long serialVersionUID = 1L;

	public ProposedLoginEmptyException() {
		super();
	}

	public ProposedLoginEmptyException(String key) {
		super(key);
	}

	public ProposedLoginEmptyException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
