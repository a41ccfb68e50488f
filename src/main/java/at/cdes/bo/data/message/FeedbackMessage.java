/*
 * Stores the feedback of one organisation person as an id plus a reference to that person.
 * Equality and the hash rest on the id alone.
 */
package at.cdes.bo.data.message;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.person.OrganisationPerson;

/**
 * Feedback of an organisation person; one per organisation person.
 */
public class FeedbackMessage implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private OrganisationPerson organisationPerson;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public OrganisationPerson getOrganisationPerson() {
		return organisationPerson;
	}

	public void setOrganisationPerson(OrganisationPerson organisationPerson) {
		this.organisationPerson = organisationPerson;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Integer.hashCode returns the value itself, so id 7 gives 31 * 1 + 7 = 38, and a null id
		// gives 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Accepts FeedbackMessage and any subclass of it. Objects of any other class are unequal,
		// even with the same id.
		if (!FeedbackMessage.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final FeedbackMessage other = (FeedbackMessage) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
