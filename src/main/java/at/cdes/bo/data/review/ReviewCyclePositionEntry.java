/*
 * A serializable row of review-cycle position data: texts, document numbers, planned and effective
 * dates and durations, reviewer and planner names, and an int status. It has no logic of its own,
 * and every getter returns exactly what its setter stored. Date setters keep the caller's Date
 * object rather than a copy. Whatever fills the entry decides what each value means.
 */
package at.cdes.bo.data.review;

import java.io.Serializable;
import java.util.Date;

public class ReviewCyclePositionEntry implements Serializable {
	/**
	 * Values meant for the status field. A new entry starts at 0, which equals STATUS_NORMAL.
	 */
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_U = 1;
	public static final int STATUS_X = 2;
	/**
	 * The class does not tie this status to the deletedObjectPlanner flag; setting one leaves the
	 * other unchanged.
	 */
	public static final int STATUS_OP_DELETED = 3;

	private static final long serialVersionUID = 1L;

	private String documentStatus;
	private String nodeName;
	private String cellName;
	/**
	 * Defaults to false and is independent of status.
	 */
	private boolean deletedObjectPlanner;
	private String objectText;
	private String objectPlannerText;
	private String reviewCycleInstanceText;
	/**
	 * Nothing derives the unversioned number from this one, so both must be set separately.
	 */
	private String documentNumber;
	private String unversionedDocumentNumber;
	private String documentContent;
	/**
	 * Every Date field stays null until set, and its getter then returns null.
	 */
	private Date releaseDate;
	private Date uploadDate;
	private Date plannedStartDate;
	private Date effectiveStartDate;
	private Date plannedEndDate;
	private Date effectiveEndDate;
	/**
	 * Both durations are plain ints that default to 0. They are not computed from the start and
	 * end dates, so they stay 0 unless set even when the dates are filled.
	 */
	private int effectiveDuration;
	private int plannedDuration;
	private Date signatureDate;
	/**
	 * The catalogue start and end dates are stored apart from the planned and effective dates, and
	 * nothing links them.
	 */
	private Date planDeliverCatalogueStartDate;
	private Date planDeliverCatalogueEndDate;
	private String reviewPositionResultComment;
	private String reviewPositionResultText;
	private String reviewerName;
	private String plannerName;
	private String realmName;
	/**
	 * A free-form string; nothing here restricts its values.
	 */
	private String type;
	/**
	 * Defaults to false until set.
	 */
	private boolean unreleasedWithRevision;
	/**
	 * Holds any int. The constants above are not enforced.
	 */
	private int status;

	public String getDocumentStatus() {
		return documentStatus;
	}

	public void setDocumentStatus(String documentStatus) {
		this.documentStatus = documentStatus;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getCellName() {
		return cellName;
	}

	public void setCellName(String cellName) {
		this.cellName = cellName;
	}

	public boolean isDeletedObjectPlanner() {
		return deletedObjectPlanner;
	}

	public void setDeletedObjectPlanner(boolean deletedObjectPlanner) {
		this.deletedObjectPlanner = deletedObjectPlanner;
	}

	public String getObjectPlannerText() {
		return objectPlannerText;
	}

	public void setObjectPlannerText(String objectPlannerText) {
		this.objectPlannerText = objectPlannerText;
	}

	public String getReviewCycleInstanceText() {
		return reviewCycleInstanceText;
	}

	public void setReviewCycleInstanceText(String reviewCycleInstanceText) {
		this.reviewCycleInstanceText = reviewCycleInstanceText;
	}

	public String getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(String documentNumber) {
		this.documentNumber = documentNumber;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(Date releaseDate) {
		this.releaseDate = releaseDate;
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}

	public Date getPlannedStartDate() {
		return plannedStartDate;
	}

	public void setPlannedStartDate(Date plannedStartDate) {
		this.plannedStartDate = plannedStartDate;
	}

	public Date getEffectiveStartDate() {
		return effectiveStartDate;
	}

	public void setEffectiveStartDate(Date effectiveStartDate) {
		this.effectiveStartDate = effectiveStartDate;
	}

	public Date getPlannedEndDate() {
		return plannedEndDate;
	}

	public void setPlannedEndDate(Date plannedEndDate) {
		this.plannedEndDate = plannedEndDate;
	}

	public Date getEffectiveEndDate() {
		return effectiveEndDate;
	}

	public void setEffectiveEndDate(Date effectiveEndDate) {
		this.effectiveEndDate = effectiveEndDate;
	}

	public String getReviewPositionResultComment() {
		return reviewPositionResultComment;
	}

	public void setReviewPositionResultComment(String reviewPositionResultComment) {
		this.reviewPositionResultComment = reviewPositionResultComment;
	}

	public String getReviewPositionResultText() {
		return reviewPositionResultText;
	}

	public void setReviewPositionResultText(String reviewPositionResultText) {
		this.reviewPositionResultText = reviewPositionResultText;
	}

	public String getReviewerName() {
		return reviewerName;
	}

	public void setReviewerName(String reviewerName) {
		this.reviewerName = reviewerName;
	}

	public String getPlannerName() {
		return plannerName;
	}

	public void setPlannerName(String plannerName) {
		this.plannerName = plannerName;
	}

	public String getDocumentContent() {
		return documentContent;
	}

	public void setDocumentContent(String documentContent) {
		this.documentContent = documentContent;
	}

	public boolean isUnreleasedWithRevision() {
		return unreleasedWithRevision;
	}

	public void setUnreleasedWithRevision(boolean unreleasedWithRevision) {
		this.unreleasedWithRevision = unreleasedWithRevision;
	}

	public String getRealmName() {
		return realmName;
	}

	public void setRealmName(String realmName) {
		this.realmName = realmName;
	}

	public Date getSignatureDate() {
		return signatureDate;
	}

	public void setSignatureDate(Date signatureDate) {
		this.signatureDate = signatureDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getPlanDeliverCatalogueStartDate() {
		return planDeliverCatalogueStartDate;
	}

	public void setPlanDeliverCatalogueStartDate(Date planDeliverCatalogueStartDate) {
		this.planDeliverCatalogueStartDate = planDeliverCatalogueStartDate;
	}

	public Date getPlanDeliverCatalogueEndDate() {
		return planDeliverCatalogueEndDate;
	}

	public void setPlanDeliverCatalogueEndDate(Date planDeliverCatalogueEndDate) {
		this.planDeliverCatalogueEndDate = planDeliverCatalogueEndDate;
	}

	public String getObjectText() {
		return objectText;
	}

	public void setObjectText(String objectText) {
		this.objectText = objectText;
	}

	public String getUnversionedDocumentNumber() {
		return unversionedDocumentNumber;
	}

	public void setUnversionedDocumentNumber(String unversionedDocumentNumber) {
		this.unversionedDocumentNumber = unversionedDocumentNumber;
	}

	/**
	 * Stores the value as given, with no check against the STATUS_ constants.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}

	/**
	 * Returns the stored value, 0 if never set; it is not recalculated from effectiveStartDate and
	 * effectiveEndDate.
	 */
	public int getEffectiveDuration() {
		return effectiveDuration;
	}

	public void setEffectiveDuration(int effectiveDuration) {
		this.effectiveDuration = effectiveDuration;
	}

	/**
	 * Returns the stored value, 0 if never set; plannedStartDate and plannedEndDate are not
	 * consulted.
	 */
	public int getPlannedDuration() {
		return plannedDuration;
	}

	public void setPlannedDuration(int plannedDuration) {
		this.plannedDuration = plannedDuration;
	}
}
