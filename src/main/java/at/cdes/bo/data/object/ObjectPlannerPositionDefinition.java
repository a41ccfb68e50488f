/*
 * Describes one position of a project's object planner definition: its name, the role type a
 * holder needs and a status notification setting, linked back to the owning definition. Identity
 * rests only on the id.
 */
package at.cdes.bo.data.object;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.role.RoleType;

/**
 * A position of an ObjectPlannerDefinition.
 */
public class ObjectPlannerPositionDefinition implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private ObjectPlannerDefinition objectPlannerDefinition;
	private String name;
	/**
	 * The kind of role a participation needs to take this position.
	 */
	private RoleType roleType;
	/**
	 * Which status mails the holder of the position gets.
	 */
	private int statusNotification;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ObjectPlannerDefinition getObjectPlannerDefinition() {
		return objectPlannerDefinition;
	}

	public void setObjectPlannerDefinition(ObjectPlannerDefinition objectPlannerDefinition) {
		this.objectPlannerDefinition = objectPlannerDefinition;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RoleType getRoleType() {
		return roleType;
	}

	public void setRoleType(RoleType roleType) {
		this.roleType = roleType;
	}

	public int getStatusNotification() {
		return statusNotification;
	}

	/**
	 * The int is stored as given; no range is checked here.
	 */
	public void setStatusNotification(int statusNotification) {
		this.statusNotification = statusNotification;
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
		// isAssignableFrom lets an instance of a subclass pass, so it is compared by id like this
		// class; any other type returns false before the cast.
		if (!ObjectPlannerPositionDefinition.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ObjectPlannerPositionDefinition other = (ObjectPlannerPositionDefinition) obj;
		// A null id equals only another null id; a set id is compared with Integer.equals, by
		// value.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
