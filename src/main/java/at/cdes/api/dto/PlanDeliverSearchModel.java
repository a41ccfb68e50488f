package at.cdes.api.dto;

import java.io.Serializable;

/**
 * Search filter of the plan deliver catalogue. Every field may be null, which means no
 * restriction.
 */
public class PlanDeliverSearchModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Search text for the document number; see at.cdes.controller.helper.SearchHelper.
	 */
	private String documentNumber;
	/**
	 * Search text for the document name (content).
	 */
	private String documentName;
	/**
	 * Lower bound of the upload day, in seconds since the epoch.
	 */
	private Double documentVersionFrom;
	/**
	 * Upper bound of the upload day, in seconds since the epoch.
	 */
	private Double documentVersionTo;
	private Long objectPlannerReleaseId;
	private Long objectReleaseId;
	private Long organisationPersonId;

	public String getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(String documentNumber) {
		this.documentNumber = documentNumber;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public Double getDocumentVersionFrom() {
		return documentVersionFrom;
	}

	public void setDocumentVersionFrom(Double documentVersionFrom) {
		this.documentVersionFrom = documentVersionFrom;
	}

	public Double getDocumentVersionTo() {
		return documentVersionTo;
	}

	public void setDocumentVersionTo(Double documentVersionTo) {
		this.documentVersionTo = documentVersionTo;
	}

	public Long getObjectPlannerReleaseId() {
		return objectPlannerReleaseId;
	}

	public void setObjectPlannerReleaseId(Long objectPlannerReleaseId) {
		this.objectPlannerReleaseId = objectPlannerReleaseId;
	}

	public Long getObjectReleaseId() {
		return objectReleaseId;
	}

	public void setObjectReleaseId(Long objectReleaseId) {
		this.objectReleaseId = objectReleaseId;
	}

	public Long getOrganisationPersonId() {
		return organisationPersonId;
	}

	public void setOrganisationPersonId(Long organisationPersonId) {
		this.organisationPersonId = organisationPersonId;
	}
}
