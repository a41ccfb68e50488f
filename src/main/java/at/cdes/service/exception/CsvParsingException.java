/*
 * Checked exception with a message and optional cause, so callers must catch or declare it.
 */
package at.cdes.service.exception;

public class CsvParsingException extends Exception {

	static final long serialVersionUID = 1L;

	public CsvParsingException(String message) {

		super(message);

	}
	
	public CsvParsingException(String message, Throwable cause) {

		super(message, cause);

	}
	
	
}
