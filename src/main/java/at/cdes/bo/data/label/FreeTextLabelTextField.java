/*
 * Holds the fixed text of a label text field, while position, box and font come from the TextField
 * base.
 */
package at.cdes.bo.data.label;

import java.io.IOException;

/**
 * A text field with a fixed free text.
 */
public class FreeTextLabelTextField extends TextField {
	static final long serialVersionUID = 1L;

	private String content;

	public FreeTextLabelTextField() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Passing this picks the visitor's overload for this class.
	 */
	public void accept(TextFieldVisitor visitor) throws IOException {
		visitor.visit(this);
	}
}
