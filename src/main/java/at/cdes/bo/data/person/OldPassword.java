package at.cdes.bo.data.person;

import at.cdes.bo.data.CdesDataObject;

/**
 * A password a person used before, kept with the time (epoch milliseconds) it had been set,
 * so that a new password can be checked against the old ones.
 */
public class OldPassword implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Person person;
	private String password;
	private Long setTs;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Long getSetTs() {
		return setTs;
	}

	public void setSetTs(Long setTs) {
		this.setTs = setTs;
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
		if (!OldPassword.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final OldPassword other = (OldPassword) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
