/*
 * Visitor over the kinds of text field. Each field's accept calls the overload that matches its
 * type, as SignatureTextField does, so the handler is chosen by the field's concrete class; any
 * visit may throw IOException.
 */
package at.cdes.bo.data.label;

import java.io.IOException;

public interface TextFieldVisitor {
	public void visit(SignatureTextField signatureTextField) throws IOException;
	public void visit(DocumentVersionTextField documentVersionTextField) throws IOException;
	public void visit(TemporaryCustomTextField temporaryCustomTextField) throws IOException;
	public void visit(FreeTextLabelTextField freeTextLabelTextField) throws IOException;
}
