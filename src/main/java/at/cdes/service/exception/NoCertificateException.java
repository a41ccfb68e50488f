/*
 * Unchecked frontend exception with no extra state. Its accept calls the
 * UncheckedFrontendExceptionVisitor overload for this type, and the constructors only forward a
 * key or a message and cause.
 */
package at.cdes.service.exception;

public class NoCertificateException extends UncheckedFrontendException {

	static final long serialVersionUID = 1L;

	public NoCertificateException() {
		super();
	}

	public NoCertificateException(String key) {
		super(key);
	}

	public NoCertificateException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public void accept(UncheckedFrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

}
