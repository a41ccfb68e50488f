/*
 * A serializable transfer object that carries a status row as flat values: integer ids of the
 * entry, document, version, released object planner and released object, plus a status, a document
 * number and display strings. Unlike ReviewCycleStatusListEntry, it keeps no domain objects and
 * derives nothing. Each getter returns what its setter stored.
 */
package at.cdes.bo.data.review;

import java.io.Serializable;

public class ReviewCycleStatusTO implements Serializable {
	private static final long serialVersionUID = -5450022311540849326L;

	/**
	 * The ids are Integer and stay null until set, while status and documentNumber are int and
	 * default to 0.
	 */
	private Integer entryId;
	private Integer documentId;
	private Integer documentVersionId;
	private Integer releasedObjectPlannerId;
	private Integer releasedObjectId;

	private int status;
	/**
	 * This field is an int, while ReviewCycleStatusListEntry.getDocumentNumber returns Integer;
	 * passing a null Integer to setDocumentNumber throws a NullPointerException on unboxing.
	 */
	private int documentNumber;
	private String name;
	private String content;
	private String objectPlannerText;
	/**
	 * Kept as a preformatted String, the same type ReviewCycleStatusListEntry.getUploadDate
	 * returns.
	 */
	private String uploadDate;
	/**
	 * Stored alongside the numeric status, but nothing here keeps the two consistent.
	 */
	private String statusText;

	/**
	 * Defaults to false until set.
	 */
	private boolean fromDeletedObjectPlanner;

	/**
	 * Defaults to false and is copied, not derived.
	 */
	private boolean releasedVersionOfRevision;

	public Integer getEntryId() {
		return entryId;
	}

	public void setEntryId(Integer entryId) {
		this.entryId = entryId;
	}

	public Integer getDocumentId() {
		return documentId;
	}

	public void setDocumentId(Integer documentId) {
		this.documentId = documentId;
	}

	public Integer getDocumentVersionId() {
		return documentVersionId;
	}

	public void setDocumentVersionId(Integer documentVersionId) {
		this.documentVersionId = documentVersionId;
	}

	public Integer getReleasedObjectPlannerId() {
		return releasedObjectPlannerId;
	}

	public void setReleasedObjectPlannerId(Integer releasedObjectPlannerId) {
		this.releasedObjectPlannerId = releasedObjectPlannerId;
	}

	public Integer getReleasedObjectId() {
		return releasedObjectId;
	}

	public void setReleasedObjectId(Integer releasedObjectId) {
		this.releasedObjectId = releasedObjectId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(int documentNumber) {
		this.documentNumber = documentNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getObjectPlannerText() {
		return objectPlannerText;
	}

	public void setObjectPlannerText(String objectPlannerText) {
		this.objectPlannerText = objectPlannerText;
	}

	public String getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	
	public boolean isFromDeletedObjectPlanner() {
		return fromDeletedObjectPlanner;
	}

	public void setFromDeletedObjectPlanner(boolean fromDeletedObjectPlanner) {
		this.fromDeletedObjectPlanner = fromDeletedObjectPlanner;
	}

	public boolean isReleasedVersionOfRevision() {
		return releasedVersionOfRevision;
	}

	public void setReleasedVersionOfRevision(boolean releasedVersionOfRevision) {
		this.releasedVersionOfRevision = releasedVersionOfRevision;
	}
}
