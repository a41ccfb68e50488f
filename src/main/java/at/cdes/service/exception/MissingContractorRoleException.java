/*
 * FrontendException with only a no-argument and a key constructor, so it cannot carry a cause. Its
 * accept dispatches to its own visitor overload.
 */
package at.cdes.service.exception;

public class MissingContractorRoleException extends FrontendException {

	static final long serialVersionUID = 1L;

	public MissingContractorRoleException() {
		super();
	}

	public MissingContractorRoleException(final String key) {
		super(key);
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
