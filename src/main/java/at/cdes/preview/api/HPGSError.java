package at.cdes.preview.api;

/**
 * The plot could not be interpreted by the renderer.
 */
public class HPGSError extends PreviewException {

	private static final long serialVersionUID = 1L;

	public HPGSError(String message) {
		super(message);
	}

	public HPGSError(String message, Throwable cause) {
		super(message, cause);
	}
}
