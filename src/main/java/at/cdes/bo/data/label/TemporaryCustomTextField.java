package at.cdes.bo.data.label;

import java.io.IOException;

/**
 * A text field defined only for one custom label rendering; name identifies the value.
 */
public class TemporaryCustomTextField extends TextField {
	static final long serialVersionUID = 1L;

	private String name;

	public TemporaryCustomTextField() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void accept(TextFieldVisitor visitor) throws IOException {
		visitor.visit(this);
	}
}
