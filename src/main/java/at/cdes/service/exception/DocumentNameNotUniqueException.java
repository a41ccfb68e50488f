/*
 * Unchecked frontend exception built from the clashing Document. The document's name becomes both
 * the message and the value that getDocumentName returns.
 */
package at.cdes.service.exception;

import at.cdes.bo.data.document.Document;

public class DocumentNameNotUniqueException extends UncheckedFrontendException {


	static final long serialVersionUID = 1L;
	
	private String documentName;

	/**
	 * doc must be non-null; its name is read twice, once for the message and once for the field.
	 */
	public DocumentNameNotUniqueException(Document doc) {
		super(doc.getName());
		documentName = doc.getName();
	}

	@Override
	public void accept(UncheckedFrontendExceptionVisitor visitor) {
		visitor.visit(this);
	}

	public String getDocumentName() {
		return documentName;
	}

}
