/*
 * Holds one status of a workflow entity: its id, name, description and initial-status flag, all
 * filled through setters after the no-argument constructor. Equality and hashing look only at the
 * id, so changing the name, description or flag never moves an instance within a hash set or map.
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.CdesDataObject;

/**
 * A status a workflow entity can have; one status is the initial one.
 */
public class WorkflowEntityStatus implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String description;
	private boolean initialStatus;

	public WorkflowEntityStatus() {
	}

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

	public boolean isInitialStatus() {
		return initialStatus;
	}

	public void setInitialStatus(boolean initialStatus) {
		this.initialStatus = initialStatus;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id contributes 0, giving 31; id 5 gives 31 + 5 = 36.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// isAssignableFrom lets an instance of a subclass equal a plain status with the same id.
		if (!WorkflowEntityStatus.class.isAssignableFrom(obj.getClass()))
			return false;
		final WorkflowEntityStatus other = (WorkflowEntityStatus) obj;
		// Two instances that both have a null id count as equal, whatever their names.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
