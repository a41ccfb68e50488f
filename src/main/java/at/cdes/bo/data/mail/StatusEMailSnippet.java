/*
 * Mail snippet reporting a status change of a document version. type holds one of the STATUS_
 * constants, which run from 1 to 10. getProject follows the same chain as the node-listener
 * snippet: version, document, list, sub-project, project. accept passes this object to the
 * matching visitor overload.
 */
package at.cdes.bo.data.mail;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.project.Project;

public class StatusEMailSnippet extends EMailSnippet {
	private static final long serialVersionUID = 1L;
	/**
	 * Not checked against the constants, and the default 0 matches none of them.
	 */
	private int type;
	private DocumentVersion documentVersion;
	
	public static final int STATUS_RELEASED=1; 
	public static final int STATUS_TASKS_INVALIDATED=2; 
	public static final int STATUS_TASKS_OBSOLETED=3; 
	public static final int STATUS_DOCUMENT_VERSION_INVALIDATED=4; 
	public static final int STATUS_DOCUMENT_INVALIDATED=5; 
	public static final int STATUS_DOCUMENT_VERSION_DELETED=6;
	public static final int STATUS_DOCUMENT_RELEASE_DENIED=7;
	public static final int STATUS_DOCUMENT_VERSION_REVISED=8;
	public static final int STATUS_ORIGINAL_DOCUMENT_VERSION_PROVIDED=9;
	public static final int STATUS_ORIGINAL_DOCUMENT_VERSION_DECLINED=10;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public DocumentVersion getDocumentVersion() {
		return documentVersion;
	}
	public void setDocumentVersion(DocumentVersion documentVersion) {
		this.documentVersion = documentVersion;
	}
	@Override
	public Project getProject() {
		// Throws NullPointerException if the document version, or any link on the way to the
		// project, is null.
		return getDocumentVersion().
		getDocument().
		getDocumentList().
		getSubProject().
		getProject();
	}
	@Override
	public void accept(EMailSnippetVisitor visitor) {
		visitor.visit(this);
	}	
}
