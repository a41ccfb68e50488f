package at.cdes.preview.api;

/**
 * The document is protected and may not be rendered.
 */
public class DRMError extends PreviewException {

	private static final long serialVersionUID = 1L;

	public DRMError(String message) {
		super(message);
	}

	public DRMError(String message, Throwable cause) {
		super(message, cause);
	}
}
