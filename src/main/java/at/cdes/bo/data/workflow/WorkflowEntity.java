/*
 * Base for objects a workflow runs on, holding the workflow, the current WorkflowEntityStatus and
 * an invalidation flag. equals and hashCode use only the id and accept any subclass.
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.CdesDataObject;

/**
 * Something a workflow runs on; it carries the workflow status.
 */
public abstract class WorkflowEntity implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private Workflow workflow;
	/**
	 * Compared by the status's own id when statuses are tested for equality.
	 */
	private WorkflowEntityStatus status;
	/**
	 * Boxed, so besides true and false it can be null, for example before it is ever set.
	 */
	private Boolean invalidated;

	public WorkflowEntity() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	public WorkflowEntityStatus getStatus() {
		return status;
	}

	public void setStatus(WorkflowEntityStatus status) {
		this.status = status;
	}

	/**
	 * Returns the boxed value as is, so using the result directly in an if or other boolean
	 * context throws a NullPointerException while the flag is unset.
	 */
	public Boolean isInvalidated() {
		return invalidated;
	}

	public void setInvalidated(Boolean invalidated) {
		this.invalidated = invalidated;
	}

	/**
	 * The hash comes from the id alone, to match equals.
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
		// Any subclass passes, so entities of different subclasses sharing an id are equal.
		if (!WorkflowEntity.class.isAssignableFrom(obj.getClass()))
			return false;
		final WorkflowEntity other = (WorkflowEntity) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
