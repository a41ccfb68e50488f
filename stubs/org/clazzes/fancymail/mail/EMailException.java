// Replaces org.clazzes.fancymail.mail.EMailException of the org.clazzes.fancymail library (not
// available); written from its callers in this tree.
package org.clazzes.fancymail.mail;

/**
 * A mail cannot be built or handed over.
 */
public class EMailException extends Exception {

	private static final long serialVersionUID = 1L;

	public EMailException(String message) {
		super(message);
	}

	public EMailException(String message, Throwable cause) {
		super(message, cause);
	}
}
