package at.cdes.bo.data.role;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.network.Network;

import java.util.Map;

/**
 * Grants an action to the roles of a network (or globally when the network is null).
 * selected is the flag an editor sets to link or unlink a role.
 */
public class ActionRule implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private CDESAction action;
	private Context destinationContext;
	private boolean checkMember;
	private boolean selected;
	private Network network;
	private Map<Integer, Role> roles;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public CDESAction getAction() {
		return action;
	}

	public void setAction(CDESAction action) {
		this.action = action;
	}

	public Context getDestinationContext() {
		return destinationContext;
	}

	public void setDestinationContext(Context destinationContext) {
		this.destinationContext = destinationContext;
	}

	public boolean isCheckMember() {
		return checkMember;
	}

	public void setCheckMember(boolean checkMember) {
		this.checkMember = checkMember;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	public Map<Integer, Role> getRoles() {
		return roles;
	}

	public void setRoles(Map<Integer, Role> roles) {
		this.roles = roles;
	}

	/**
	 * True when the role is among this rule's roles, which are keyed by role id. The roles map
	 * must be set.
	 */
	public boolean hasRole(Role role) {
		return roles.containsKey(role.getId());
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
		if (!ActionRule.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ActionRule other = (ActionRule) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
