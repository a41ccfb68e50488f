package at.cdes.preview.api;

/**
 * A value the renderer writes into a PDF it produces.
 */
public class PDFProperty {

	private final PDFPropertyType type;
	private final String value;

	public PDFProperty(PDFPropertyType type, String value) {
		this.type = type;
		this.value = value;
	}

	public PDFPropertyType getType() {
		return this.type;
	}

	public String getValue() {
		return this.value;
	}
}
