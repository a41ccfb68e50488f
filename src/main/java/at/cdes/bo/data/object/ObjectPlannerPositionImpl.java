/*
 * Connects one position of an object planner to the project participation that fills it and the
 * role used there, along with the position's definition and the owning editable planner.
 * ObjectPlannerImpl reads the role and participation of its positions to find its contractor, and
 * ReleasedObjectPlannerPosition copies definition, participation and role from an instance of this
 * class.
 */
package at.cdes.bo.data.object;

import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.role.Role;

/**
 * A position of an object planner and the participation holding it.
 */
public class ObjectPlannerPositionImpl implements ObjectPlannerPosition {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private ObjectPlannerImpl objectPlanner;
	private ObjectPlannerPositionDefinition objectPlannerPositionDefinition;
	/**
	 * Who holds the position; null while nobody is assigned.
	 */
	private ProjectParticipation projectParticipation;
	/**
	 * ObjectPlannerImpl.getContractor skips positions whose role is null and takes the first whose
	 * role is a contractor role.
	 */
	private Role role;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ObjectPlannerImpl getObjectPlanner() {
		return objectPlanner;
	}

	public void setObjectPlanner(ObjectPlannerImpl objectPlanner) {
		this.objectPlanner = objectPlanner;
	}

	public ObjectPlannerPositionDefinition getObjectPlannerPositionDefinition() {
		return objectPlannerPositionDefinition;
	}

	public void setObjectPlannerPositionDefinition(ObjectPlannerPositionDefinition objectPlannerPositionDefinition) {
		this.objectPlannerPositionDefinition = objectPlannerPositionDefinition;
	}

	public ProjectParticipation getProjectParticipation() {
		return projectParticipation;
	}

	public void setProjectParticipation(ProjectParticipation projectParticipation) {
		this.projectParticipation = projectParticipation;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id 100: 31 + 100 = 131; an unsaved position gives 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!ObjectPlannerPositionImpl.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ObjectPlannerPositionImpl other = (ObjectPlannerPositionImpl) obj;
		// Null ids on both sides count as equal, so two new positions match each other.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
