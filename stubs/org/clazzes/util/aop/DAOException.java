// Replaces org.clazzes.util.aop.DAOException of the org.clazzes.util library (not available);
// written from its callers in this tree.
package org.clazzes.util.aop;

/**
 * Unchecked exception for failures of the data access layer.
 */
public class DAOException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DAOException(Throwable cause) {
		super(cause);
	}

	public DAOException(String message, Throwable cause) {
		super(message, cause);
	}
}
