package at.cdes.preview.api;

/**
 * The renderer did not finish in time.
 */
public class Timeout extends PreviewException {

	private static final long serialVersionUID = 1L;

	public Timeout(String message) {
		super(message);
	}

	public Timeout(String message, Throwable cause) {
		super(message, cause);
	}
}
