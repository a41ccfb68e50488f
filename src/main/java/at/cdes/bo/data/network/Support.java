/*
 * Holds a support contact's title, email address, free text and owning network, and identifies the
 * contact by id alone for equality and hashing.
 */
package at.cdes.bo.data.network;

import at.cdes.bo.data.CdesDataObject;

/**
 * A support contact, listed and edited through the network operations.
 */
public class Support implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String title;
	/**
	 * A plain String. No format check is made here, so any text, including null, is kept.
	 */
	private String emailAddress;
	private String text;
	/**
	 * A plain reference. The Network class shown holds no list of supports, so the link exists
	 * only on this side.
	 */
	private Network network;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id 3 the hash is 31 * 1 + 3 = 34. Title, address and text do not affect it.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Support and its subclasses pass, so a subclass instance with the same id compares equal.
		if (!Support.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final Support other = (Support) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
