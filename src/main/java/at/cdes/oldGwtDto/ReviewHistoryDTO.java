/*
 * Context-bound holder for a document and the document references shown with its review history;
 * the public constructor hands its CDESContext to ContextDTO.
 */
package at.cdes.oldGwtDto;

import java.util.ArrayList;
import java.util.List;

public class ReviewHistoryDTO extends ContextDTO {

	private static final long serialVersionUID = -1650971657617799203L;
	private DocumentDTO document;
	private List<DocumentReferenceDTO> documentReferences = new ArrayList<DocumentReferenceDTO>();

	/**
	 * Gives the class a no-argument constructor, passing a null context to the superclass.
	 */
	@SuppressWarnings("unused")
	private ReviewHistoryDTO() {
		super(null);
	}

	public ReviewHistoryDTO(CDESContext context) {
		super(context);
	}

	public void setDocument(DocumentDTO document) {
		this.document = document;
	}

	public DocumentDTO getDocument() {
		return document;
	}

	public void setDocumentReferences(List<DocumentReferenceDTO> documentReferences) {
		this.documentReferences = documentReferences;
	}

	public List<DocumentReferenceDTO> getDocumentReferences() {
		return documentReferences;
	}

}
