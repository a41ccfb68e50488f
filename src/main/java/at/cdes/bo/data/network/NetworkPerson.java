/*
 * Links one organisation person to one role within one network, under its own id. The full
 * constructor sets all four fields at once, while the default one leaves them for the setters.
 * Equality and the hash use the id only.
 */
package at.cdes.bo.data.network;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.role.Role;

/**
 * Gives an organisation person a role in a network.
 */
public class NetworkPerson implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Network network;
	private Role role;
	private OrganisationPerson organisationPerson;

	/**
	 * Every field stays null until the setters fill it.
	 */
	public NetworkPerson() {
	}

	/**
	 * Stores all four references as given, with no null checks. A null id yields an instance equal
	 * to every other NetworkPerson whose id is null.
	 */
	public NetworkPerson(Integer id, Network network, Role role, OrganisationPerson organisationPerson) {
		this.id = id;
		this.network = network;
		this.role = role;
		this.organisationPerson = organisationPerson;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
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
		// An id of 21 gives 31 * 1 + 21 = 52. The network, role and person references play no
		// part, so changing them keeps the hash stable.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// A subclass instance with the same id counts as equal, because only assignability to
		// NetworkPerson is tested.
		if (!NetworkPerson.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final NetworkPerson other = (NetworkPerson) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
