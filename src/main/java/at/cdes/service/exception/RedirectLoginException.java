/*
 * FrontendException carrying the address a visitor should send the user to. Every constructor
 * takes redirectURL first, and getRedirectURL returns it unchanged.
 */
package at.cdes.service.exception;

public class RedirectLoginException extends FrontendException {

	static final long serialVersionUID = 1L;
	/**
	 * Final, so the target cannot change after construction; it is not checked, so null is kept if
	 * passed.
	 */
	private final String redirectURL;

	public RedirectLoginException(String redirectURL) {
		super();
		this.redirectURL = redirectURL;
	}

	public RedirectLoginException(String redirectURL, String msg) {
		super(msg);
		this.redirectURL = redirectURL;
	}

	public RedirectLoginException(String redirectURL, String msg, Throwable e) {
		super(msg, e);
		this.redirectURL = redirectURL;
	}

	@Override
	public void accept(FrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

	public String getRedirectURL() {
		return redirectURL;
	}

}
