/*
 * Describes one position of an object planner definition template, with the same data as a project
 * position definition: name, role type and status notification, plus a link to its owning
 * template. Comparison and hashing use the id alone.
 */
package at.cdes.bo.data.object;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.role.RoleType;

/**
 * A position of an ObjectPlannerDefinitionTemplate.
 */
public class ObjectPlannerPositionDefinitionTemplate implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Refers to the ObjectPlannerDefinitionTemplate that holds this position.
	 */
	private ObjectPlannerDefinitionTemplate objectPlannerDefinition;
	private String name;
	private RoleType roleType;
	private int statusNotification;

	public Integer getId() {
		return id;
	}

	/**
	 * Changing the id changes hashCode, so set it before putting the instance into a hash-based
	 * collection.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public ObjectPlannerDefinitionTemplate getObjectPlannerDefinition() {
		return objectPlannerDefinition;
	}

	public void setObjectPlannerDefinition(ObjectPlannerDefinitionTemplate objectPlannerDefinition) {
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

	public void setStatusNotification(int statusNotification) {
		this.statusNotification = statusNotification;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Integer.hashCode is the value itself, so id 12 gives 31 + 12 = 43.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!ObjectPlannerPositionDefinitionTemplate.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ObjectPlannerPositionDefinitionTemplate other = (ObjectPlannerPositionDefinitionTemplate) obj;
		// Two instances without ids are equal, so unsaved positions collapse to one entry in a
		// Set.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
