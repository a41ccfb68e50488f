/*
 * Records a training for one person as an id, the owning Person and a free-text comment, reached
 * through plain accessors. hashCode and equals read only getId(), so an instance's hash changes
 * once its id is set, and one stored in a hash set before that point is no longer found there
 * afterwards.
 */
package at.cdes.bo.data.person;

import at.cdes.bo.data.CdesDataObject;

/**
 * A training a person attended.
 */
public class PersonTraining implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Person person;
	private String comment;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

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
		// Instances of any subclass pass this check too.
		if (!PersonTraining.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final PersonTraining other = (PersonTraining) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
