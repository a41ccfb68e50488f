/*
 * Abstract base of the unchecked frontend exceptions. Every concrete subclass must implement
 * accept, and each shown subclass does so by calling the UncheckedFrontendExceptionVisitor
 * overload for its own type.
 */
package at.cdes.service.exception;

import java.io.Serializable;

public abstract class UncheckedFrontendException extends RuntimeException implements Serializable {

	public UncheckedFrontendException() {
		super();
	}

	public UncheckedFrontendException(final String message) {
		super(message);
	}

	public UncheckedFrontendException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public abstract void accept(UncheckedFrontendExceptionVisitor visitor);

}
