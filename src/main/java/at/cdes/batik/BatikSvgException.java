package at.cdes.batik;

/**
 * Checked failure of the SVG renderer while measuring text or rasterising an SVG.
 */
public class BatikSvgException extends Exception {

	private static final long serialVersionUID = 1L;

	public BatikSvgException(String message) {
		super(message);
	}

	public BatikSvgException(String message, Throwable cause) {
		super(message, cause);
	}
}
