/*
 * Holds one person-in-charge type of a network, with id, name, description and the owning Network,
 * read and written through plain accessors. hashCode and equals use only the id, so two types with
 * the same id are equal even if their names or networks differ.
 */
package at.cdes.bo.data.planningNotification;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.network.Network;

/**
 * Planning notification master data of a network, copied from PersonInChargeTypeDefault.
 */
public class PersonInChargeType implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String description;
	private Network network;

	public PersonInChargeType() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Integer's hash is its value, so id 7 gives 31 + 7 = 38 and a null id gives 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Instances of any subclass pass this check as well.
		if (!PersonInChargeType.class.isAssignableFrom(obj.getClass()))
			return false;
		final PersonInChargeType other = (PersonInChargeType) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
