package at.cdes.bo.data.mail;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.project.Project;

import java.util.Calendar;

/**
 * A part of a collective mail for one organisation person, due at sendTime. The subclasses
 * say what it is about.
 */
public abstract class EMailSnippet implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer organisationPersonId;
	private Calendar sendTime;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getOrganisationPersonId() {
		return organisationPersonId;
	}

	public void setOrganisationPersonId(Integer organisationPersonId) {
		this.organisationPersonId = organisationPersonId;
	}

	public Calendar getSendTime() {
		return sendTime;
	}

	public void setSendTime(Calendar sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * The project the snippet is about.
	 */
	public abstract Project getProject();

	public abstract void accept(EMailSnippetVisitor visitor);

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!EMailSnippet.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final EMailSnippet other = (EMailSnippet) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
