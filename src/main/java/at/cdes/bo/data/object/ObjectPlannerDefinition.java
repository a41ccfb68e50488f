/*
 * Holds the position definitions a project uses for its object planners, together with the project
 * and the template they came from. Apart from accessors it only defines identity: equals and
 * hashCode look at the id alone, so name, project, template and positions never affect comparison.
 */
package at.cdes.bo.data.object;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.project.Project;

import java.util.Map;

/**
 * The positions an object planner of a project has (e.g. planner, checker), copied from a
 * template.
 */
public class ObjectPlannerDefinition implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private Project project;
	/**
	 * The template this definition was copied from.
	 */
	private ObjectPlannerDefinitionTemplate template;
	private Map<Integer, ObjectPlannerPositionDefinition> positions;

	public Integer getId() {
		return id;
	}

	/**
	 * Since hashCode is the id, setting the id of an instance already held in a HashSet or as a
	 * HashMap key leaves it under its old hash.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public ObjectPlannerDefinitionTemplate getTemplate() {
		return template;
	}

	public void setTemplate(ObjectPlannerDefinitionTemplate template) {
		this.template = template;
	}

	public Map<Integer, ObjectPlannerPositionDefinition> getPositions() {
		return positions;
	}

	public void setPositions(Map<Integer, ObjectPlannerPositionDefinition> positions) {
		this.positions = positions;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id 7: 31 * 1 + 7 = 38; any null id gives 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!ObjectPlannerDefinition.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ObjectPlannerDefinition other = (ObjectPlannerDefinition) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
