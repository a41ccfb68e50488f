/*
 * Holds a role template for a network type: name, description, flags, role type, the network type,
 * a migration reference id and its action rule defaults keyed by id. Its fields match Role's
 * except that it has no network, persons or contractor flag, and it names its kind roleType
 * instead of type. Identity is the id alone.
 */
package at.cdes.bo.data.role;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.network.NetworkType;

import java.util.Map;

/**
 * Network-type default of a Role; new networks copy their roles from these.
 */
public class RoleDefault implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String description;
	private boolean contextDefaultRole;
	private int projectFlag;
	private RoleType roleType;
	private NetworkType networkType;
	/**
	 * A plain nullable Integer that equals and hashCode ignore.
	 */
	private Integer migrateReferenceId;
	/**
	 * The reverse link lives in ActionRuleDefault.defaultRoles, which hasDefaultRole checks by
	 * this object's id. A default with no id yet can only match there through a null key.
	 */
	private Map<Integer, ActionRuleDefault> actionRuleDefaults;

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

	public boolean isContextDefaultRole() {
		return contextDefaultRole;
	}

	public void setContextDefaultRole(boolean contextDefaultRole) {
		this.contextDefaultRole = contextDefaultRole;
	}

	public int getProjectFlag() {
		return projectFlag;
	}

	public void setProjectFlag(int projectFlag) {
		this.projectFlag = projectFlag;
	}

	public RoleType getRoleType() {
		return roleType;
	}

	public void setRoleType(RoleType roleType) {
		this.roleType = roleType;
	}

	public Map<Integer, ActionRuleDefault> getActionRuleDefaults() {
		return actionRuleDefaults;
	}

	public void setActionRuleDefaults(Map<Integer, ActionRuleDefault> actionRuleDefaults) {
		this.actionRuleDefaults = actionRuleDefaults;
	}

	public NetworkType getNetworkType() {
		return networkType;
	}

	public void setNetworkType(NetworkType networkType) {
		this.networkType = networkType;
	}

	public Integer getMigrateReferenceId() {
		return migrateReferenceId;
	}

	public void setMigrateReferenceId(Integer migrateReferenceId) {
		this.migrateReferenceId = migrateReferenceId;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// An unsaved default hashes to 31; a saved one to 31 + id, so id 12 gives 43.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Subclass instances pass this check, so equality across the hierarchy rests on the id
		// only.
		if (!RoleDefault.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final RoleDefault other = (RoleDefault) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
