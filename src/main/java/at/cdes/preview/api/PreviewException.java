package at.cdes.preview.api;

/**
 * Checked failure of the preview renderer and of the mime sources built on it. The subclasses
 * IOError, DRMError, HPGSError and Timeout name the kinds that callers translate separately.
 */
public class PreviewException extends Exception {

	private static final long serialVersionUID = 1L;

	public PreviewException(String message) {
		super(message);
	}

	public PreviewException(String message, Throwable cause) {
		super(message, cause);
	}
}
