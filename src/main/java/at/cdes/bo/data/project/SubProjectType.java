/*
 * Holds one subproject type of a network: code, name, an as-built flag, the owning Network and
 * MasterDataSet, and an optional link back to the SubProjectTypeDefault it was copied from.
 * Instances made by SubProjectTypeDefault.getAsSubProjectType arrive with only code and name
 * filled. Identity rests on the id alone.
 */
package at.cdes.bo.data.project;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.network.MasterDataSet;
import at.cdes.bo.data.network.Network;

/**
 * A kind of subproject in a network's master data.
 */
public class SubProjectType implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String code;
	private String name;
	/**
	 * Primitive, so it reads false until set; getAsSubProjectType never sets it, so copies from a
	 * default start as false.
	 */
	private boolean asBuiltType;
	private Network network;
	private MasterDataSet masterDataSet;
	/**
	 * The default this type was copied from, if any.
	 */
	private SubProjectTypeDefault subProjectTypeDefault;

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

	public boolean isAsBuiltType() {
		return asBuiltType;
	}

	public void setAsBuiltType(boolean asBuiltType) {
		this.asBuiltType = asBuiltType;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public MasterDataSet getMasterDataSet() {
		return masterDataSet;
	}

	public void setMasterDataSet(MasterDataSet masterDataSet) {
		this.masterDataSet = masterDataSet;
	}

	public SubProjectTypeDefault getSubProjectTypeDefault() {
		return subProjectTypeDefault;
	}

	public void setSubProjectTypeDefault(SubProjectTypeDefault subProjectTypeDefault) {
		this.subProjectTypeDefault = subProjectTypeDefault;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A freshly copied type has a null id and hashes to 31, like every other type without an
		// id.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Admits this class and its subclasses.
		if (!SubProjectType.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final SubProjectType other = (SubProjectType) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
