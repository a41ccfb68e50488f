package at.cdes.bo.data.label;

import java.io.IOException;

/**
 * A text field filled from the document version; content names what is printed.
 */
public class DocumentVersionTextField extends TextField {
	static final long serialVersionUID = 1L;

	private String content;

	public DocumentVersionTextField() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void accept(TextFieldVisitor visitor) throws IOException {
		visitor.visit(this);
	}
}
