/*
 * Holds a password reset request for one person, with its uuid, date and done flag; it only stores
 * values, and identity rests on id alone.
 */
package at.cdes.bo.data.person;

import at.cdes.bo.data.CdesDataObject;

import java.util.Date;

/**
 * A password reset request, found again by its uuid; done once the password has been reset.
 */
public class PasswordForgottenTicket implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Person person;
	/**
	 * Stored as given, with no format or uniqueness check here.
	 */
	private String uuid;
	/**
	 * Stored as given; nothing here compares it with the current time.
	 */
	private Date date;
	/**
	 * False until set; nothing here sets it, so marking the ticket used is up to the caller.
	 */
	private boolean done;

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

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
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
		// A subclass instance passes this check, so only the id decides equality.
		if (!PasswordForgottenTicket.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final PasswordForgottenTicket other = (PasswordForgottenTicket) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
