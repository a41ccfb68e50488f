package at.cdes.preview.api;

/**
 * A file could not be found, read or written while producing a preview.
 */
public class IOError extends PreviewException {

	private static final long serialVersionUID = 1L;

	public IOError(String message) {
		super(message);
	}

	public IOError(String message, Throwable cause) {
		super(message, cause);
	}
}
