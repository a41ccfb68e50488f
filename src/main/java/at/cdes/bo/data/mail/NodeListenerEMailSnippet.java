/*
 * Mail snippet tied to a document version and a review-cycle node listener. getProject walks from
 * the version through the document, the document list and the sub-project to the project. accept
 * passes this object to the visitor's overload for this type.
 */
package at.cdes.bo.data.mail;

import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeListener;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.project.Project;

public class NodeListenerEMailSnippet extends EMailSnippet {
	private static final long serialVersionUID = 1L;
	private DocumentVersion documentVersion;
	/**
	 * Stored and returned for visitors to read; this class does not use it itself.
	 */
	private ReviewCycleNodeListener nodeListener;
	
	@Override
	public void accept(EMailSnippetVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public Project getProject() {
		// Each link must be set: a null document version, or a null at any step of the chain,
		// throws NullPointerException.
		return getDocumentVersion().
			getDocument().
			getDocumentList().
			getSubProject().
			getProject();
	}

	public DocumentVersion getDocumentVersion() {
		return documentVersion;
	}

	public void setDocumentVersion(DocumentVersion documentVersion) {
		this.documentVersion = documentVersion;
	}

	public ReviewCycleNodeListener getNodeListener() {
		return nodeListener;
	}

	public void setNodeListener(ReviewCycleNodeListener nodeListener) {
		this.nodeListener = nodeListener;
	}
}
