/*
 * A serializable status-list row for one document in a review cycle. It holds the Document
 * together with an optional ReleasedDocument and DocumentVersion, plus status texts and flags.
 * Read methods take each value from the most specific source present: the version first, then the
 * released document, then the base document. Values that only a version can supply return "", null
 * or false when no version is set.
 */
package at.cdes.bo.data.review;

import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;

import java.io.Serializable;
import java.util.Date;

public class ReviewCycleStatusListEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Must be set before getDocumentNumber is called, and before getName or getContent when the
	 * more specific sources are absent.
	 */
	private Document document;
	private ReleasedDocument releasedDocument;
	private DocumentVersion documentVersion;
	private String documentStatus;
	private String currentNode;

	private boolean deletedObjectPlanner;
	private String objectPlannerText;
	private Date effectiveEndDate;

	/**
	 * A stored flag, whereas isReleasedNegative is derived from documentVersion.
	 */
	private boolean releasedVersionOfRevision;

	public Date getEffectiveEndDate() {
		return effectiveEndDate;
	}

	public void setEffectiveEndDate(Date effectiveEndDate) {
		this.effectiveEndDate = effectiveEndDate;
	}

	public boolean isDeletedObjectPlanner() {
		return deletedObjectPlanner;
	}

	public void setDeletedObjectPlanner(boolean deletedObjectPlanner) {
		this.deletedObjectPlanner = deletedObjectPlanner;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document doc) {
		this.document = doc;
	}

	public DocumentVersion getDocumentVersion() {
		return documentVersion;
	}

	public void setDocumentVersion(DocumentVersion documentVersion) {
		this.documentVersion = documentVersion;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Reads straight from document, so calling it before setDocument throws a
	 * NullPointerException.
	 */
	public Integer getDocumentNumber() {
		return document.getNumber();
	}

	/**
	 * Example: with a version set, its name wins even if a released document exists. With only a
	 * released document, that document's name is returned. Otherwise the base document's name is
	 * used.
	 */
	public String getName() {
		if(documentVersion != null)
			return documentVersion.getName();
		if(releasedDocument != null)
			return releasedDocument.getName();
		return document.getName();
	}

	/**
	 * Skips documentVersion: it uses the released document's content when present, otherwise the
	 * base document's.
	 */
	public String getContent() {
		if(releasedDocument != null)
			return releasedDocument.getContent();
		return document.getContent();
	}

	/**
	 * Gives the upload Date as text in Date.toString form. Returns "" when no version is set or
	 * the version has no upload date.
	 */
	public String getUploadDate() {
		if(documentVersion != null)
			return documentVersion.getUploaded() != null ? documentVersion.getUploaded().toString() : "";
		return "";
	}

	/**
	 * Same source as getUploadDate, but returns the Date itself, or null in either missing case.
	 */
	public Date getUploaded() {
		if(documentVersion != null)
			return documentVersion.getUploaded();
		return null;
	}

	/**
	 * Without a version this reports false, as do isInvalidatedAll and isDeleted.
	 */
	public boolean isInvalidated() {
		if(documentVersion != null)
			return documentVersion.isInvalidated();
		return false;
	}

	public boolean isInvalidatedAll() {
		if(documentVersion != null)
			return documentVersion.isInvalidatedAll();
		return false;
	}

	public boolean isDeleted() {
		if(documentVersion != null)
			return documentVersion.isDeleted();
		return false;
	}

	public String getDocumentStatus() {
		return documentStatus;
	}

	public void setDocumentStatus(String documentStatus) {
		this.documentStatus = documentStatus;
	}

	public String getCurrentNode() {
		return currentNode;
	}

	public void setCurrentNode(String currentNode) {
		this.currentNode = currentNode;
	}
	
	public String getObjectPlannerText() {
		return objectPlannerText;
	}

	public void setObjectPlannerText(String objectPlannerText) {
		this.objectPlannerText = objectPlannerText;
	}

	public ReleasedDocument getReleasedDocument() {
		return releasedDocument;
	}

	public void setReleasedDocument(ReleasedDocument releasedDocument) {
		this.releasedDocument = releasedDocument;
	}

	public boolean isReleasedVersionOfRevision() {
		return releasedVersionOfRevision;
	}

	public void setReleasedVersionOfRevision(boolean releasedVersionOfRevision) {
		this.releasedVersionOfRevision = releasedVersionOfRevision;
	}

	/**
	 * False when no version is set, otherwise the version's own answer.
	 */
	public boolean isReleasedNegative() {
		return documentVersion != null && documentVersion.isReleasedNegative();
	}
	
}
