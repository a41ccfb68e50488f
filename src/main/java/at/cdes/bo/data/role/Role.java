/*
 * Holds a network role as plain data: its id, name, kind, flags, owning network, the network-type
 * default it links to, its action rules and a map of network persons. The only logic is hasAction,
 * which walks the values of the rule map and compares each rule's action name. Equality and
 * hashing use the id alone.
 */
package at.cdes.bo.data.role;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkPerson;

import java.util.Map;

/**
 * A role of a network; its action rules are keyed by rule id.
 */
public class Role implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Sole input to equals and hashCode, so changing it after the role is stored in a hash set or
	 * used as a map key leaves that entry unreachable.
	 */
	private Integer id;
	private String name;
	private String description;
	private RoleType type;
	private boolean contextDefaultRole;
	private boolean contractorRole;
	private int projectFlag;
	private Network network;
	private RoleDefault roleDefault;
	/**
	 * Read by hasAction, which looks only at the values, never the keys; a null map counts as
	 * having no rules.
	 */
	private Map<Integer, ActionRule> actionRules;
	private Map<Integer, NetworkPerson> networkPersons;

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

	public RoleType getType() {
		return type;
	}

	public void setType(RoleType type) {
		this.type = type;
	}

	public boolean isContextDefaultRole() {
		return contextDefaultRole;
	}

	public void setContextDefaultRole(boolean contextDefaultRole) {
		this.contextDefaultRole = contextDefaultRole;
	}

	public boolean isContractorRole() {
		return contractorRole;
	}

	public void setContractorRole(boolean contractorRole) {
		this.contractorRole = contractorRole;
	}

	public int getProjectFlag() {
		return projectFlag;
	}

	public void setProjectFlag(int projectFlag) {
		this.projectFlag = projectFlag;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public RoleDefault getRoleDefault() {
		return roleDefault;
	}

	public void setRoleDefault(RoleDefault roleDefault) {
		this.roleDefault = roleDefault;
	}

	public Map<Integer, ActionRule> getActionRules() {
		return actionRules;
	}

	public void setActionRules(Map<Integer, ActionRule> actionRules) {
		this.actionRules = actionRules;
	}

	public Map<Integer, NetworkPerson> getNetworkPersons() {
		return networkPersons;
	}

	public void setNetworkPersons(Map<Integer, NetworkPerson> networkPersons) {
		this.networkPersons = networkPersons;
	}

	/**
	 * True when one of the role's action rules is for the action with the given name. A role
	 * without rules has no action.
	 */
	public boolean hasAction(String actionName) {
		// Without this guard, values() on an unset map would throw a NullPointerException.
		if (actionRules == null) {
			return false;
		}
		for (ActionRule rule : actionRules.values()) {
			// Rules without an action are skipped, and a rule whose action has a null name simply
			// fails to match. actionName is the receiver of equals, so a null actionName throws
			// once a rule with an action is reached. Example: with rules for actions "read" and
			// "write", asking for "write" returns true at the second rule.
			if (rule.getAction() != null && actionName.equals(rule.getAction().getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// An unsaved role hashes to 31 (31 * 1 + 0); a saved one hashes to 31 + id, because an
		// Integer's hash is its value, so id 7 gives 38.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// isAssignableFrom also accepts subclasses of Role, so a subclass instance with the same
		// id equals a plain Role.
		if (!Role.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final Role other = (Role) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
