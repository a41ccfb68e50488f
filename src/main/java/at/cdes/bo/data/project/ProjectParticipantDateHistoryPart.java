/*
 * Records one dated period for a project participant, together with who entered it and when, as a
 * plain bean linked back to its ProjectParticipant. The start, end and edit dates are stored as
 * given and returned as the same Date objects, so mutating a returned date changes this record.
 * Identity rests on the id alone.
 */
package at.cdes.bo.data.project;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.person.OrganisationPerson;

import java.util.Date;

/**
 * One period of a project participant (from startDate to endDate, open while endDate is null).
 */
public class ProjectParticipantDateHistoryPart implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private ProjectParticipant projectParticipant;
	/**
	 * Who made the change.
	 */
	private OrganisationPerson organisationPerson;
	/**
	 * No check ties startDate to endDate here; either may be null and their order is up to the
	 * caller.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * When the change was made.
	 */
	private Date editDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ProjectParticipant getProjectParticipant() {
		return projectParticipant;
	}

	public void setProjectParticipant(ProjectParticipant projectParticipant) {
		this.projectParticipant = projectParticipant;
	}

	public OrganisationPerson getOrganisationPerson() {
		return organisationPerson;
	}

	public void setOrganisationPerson(OrganisationPerson organisationPerson) {
		this.organisationPerson = organisationPerson;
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

	public Date getEditDate() {
		return editDate;
	}

	public void setEditDate(Date editDate) {
		this.editDate = editDate;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashing only the id keeps it in step with equals; id 3 gives 34, a null id gives 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!ProjectParticipantDateHistoryPart.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ProjectParticipantDateHistoryPart other = (ProjectParticipantDateHistoryPart) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
