package at.cdes.bo.data.role;

import at.cdes.bo.data.CdesDataObject;

import java.util.Map;

/**
 * Network-type default of an ActionRule, linking an action to default roles.
 */
public class ActionRuleDefault implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private CDESAction action;
	private Context destinationContext;
	private boolean checkMember;
	private boolean selected;
	private Map<Integer, RoleDefault> defaultRoles;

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

	public Map<Integer, RoleDefault> getDefaultRoles() {
		return defaultRoles;
	}

	public void setDefaultRoles(Map<Integer, RoleDefault> defaultRoles) {
		this.defaultRoles = defaultRoles;
	}

	/**
	 * True when the default role is among this rule's default roles, which are keyed by id. The
	 * map must be set.
	 */
	public boolean hasDefaultRole(RoleDefault roleDefault) {
		return defaultRoles.containsKey(roleDefault.getId());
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
		if (!ActionRuleDefault.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ActionRuleDefault other = (ActionRuleDefault) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
