/*
 * Holds the code, name and comment of an object type defined for a network type, which ObjectType
 * can point back to. Only the id decides equality and the hash.
 */
package at.cdes.bo.data.object;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.network.NetworkType;

/**
 * Network-type default of an ObjectType.
 */
public class ObjectTypeDefault implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String code;
	private String name;
	private String comment;
	/**
	 * The network type this default belongs to; it is not part of equals or hashCode.
	 */
	private NetworkType networkType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public NetworkType getNetworkType() {
		return networkType;
	}

	public void setNetworkType(NetworkType networkType) {
		this.networkType = networkType;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id contributes 0, so the hash is 31; id 5 gives 36.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An instance of a subclass is accepted and compared by id; any other class is not equal.
		if (!ObjectTypeDefault.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ObjectTypeDefault other = (ObjectTypeDefault) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
