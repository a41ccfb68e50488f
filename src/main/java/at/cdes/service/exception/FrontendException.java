/*
 * Abstract checked exception for frontend errors; its constructors pass message and cause to
 * Exception, and each concrete subclass must implement accept for a FrontendExceptionVisitor.
 */
package at.cdes.service.exception;

import java.io.Serializable;

public abstract class FrontendException extends Exception implements Serializable {

	public FrontendException() {
		super();
	}

	public FrontendException(final String message) {
		super(message);
	}

	public FrontendException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public abstract void accept(FrontendExceptionVisitor visitor);

}
