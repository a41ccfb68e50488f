/*
 * Checked exception with a message and optional cause, so callers must catch or declare it.
 */
package at.cdes.service.exception;

public class FileHandleException extends Exception {

	static final long serialVersionUID = 1L;

	public FileHandleException(String message) {

		super(message);

	}
	
	public FileHandleException(String message, Throwable cause) {

		super(message, cause);

	}
	
	
}
