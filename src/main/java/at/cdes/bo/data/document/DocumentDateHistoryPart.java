/*
 * Records one edit of a document's planned dates: when it was made, the resulting start and end
 * dates, an int code for which of them changed, and the organisation person and project
 * participant it is linked to. It is a plain bean that is only filled and read through its
 * accessors, with identity by id.
 */
package at.cdes.bo.data.document;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipant;

import java.util.Date;

/**
 * One change of the planned start and/or end date of a document. modType is 1 (start date),
 * 2 (end date) or 3 (both).
 */
public class DocumentDateHistoryPart implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private DocumentImpl document;
	private Date editDate;
	/**
	 * Either date may be null; nothing here ties them to modType.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * A primitive, so an entry whose type was never set reads 0, which lies outside the codes 1 to
	 * 3.
	 */
	private int modType;
	private OrganisationPerson organisationPerson;
	private ProjectParticipant projectParticipant;

	public DocumentDateHistoryPart() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public DocumentImpl getDocument() {
		return document;
	}

	public void setDocument(DocumentImpl document) {
		this.document = document;
	}

	public Date getEditDate() {
		return editDate;
	}

	public void setEditDate(Date editDate) {
		this.editDate = editDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getModType() {
		return modType;
	}

	public void setModType(int modType) {
		this.modType = modType;
	}

	public OrganisationPerson getOrganisationPerson() {
		return organisationPerson;
	}

	public void setOrganisationPerson(OrganisationPerson organisationPerson) {
		this.organisationPerson = organisationPerson;
	}

	public ProjectParticipant getProjectParticipant() {
		return projectParticipant;
	}

	public void setProjectParticipant(ProjectParticipant projectParticipant) {
		this.projectParticipant = projectParticipant;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id 3 the hash is 31 + 3 = 34, and all entries without an id share 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Instances of a subclass with the same id also pass this check.
		if (!DocumentDateHistoryPart.class.isAssignableFrom(obj.getClass()))
			return false;
		final DocumentDateHistoryPart other = (DocumentDateHistoryPart) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
