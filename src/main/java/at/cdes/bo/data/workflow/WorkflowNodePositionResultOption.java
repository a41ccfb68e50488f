/*
 * Describes one result option of a node template's position as a plain bean: an id, a title, a
 * description, the template it belongs to and its actions in a map keyed by integer. The fields
 * are set and read independently of each other. Equality and hashing look at the id alone, so two
 * options that differ only in title or actions count as the same.
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.CdesDataObject;

import java.util.Map;

/**
 * A result a position of a node template can choose, with the actions it triggers.
 */
public class WorkflowNodePositionResultOption implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String title;
	private String description;
	private WorkflowNodeTemplate workflowNodeTemplate;
	private Map<Integer, WorkflowAction> workflowActions;

	public WorkflowNodePositionResultOption() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public WorkflowNodeTemplate getWorkflowNodeTemplate() {
		return workflowNodeTemplate;
	}

	public void setWorkflowNodeTemplate(WorkflowNodeTemplate workflowNodeTemplate) {
		this.workflowNodeTemplate = workflowNodeTemplate;
	}

	public Map<Integer, WorkflowAction> getWorkflowActions() {
		return workflowActions;
	}

	public void setWorkflowActions(Map<Integer, WorkflowAction> workflowActions) {
		this.workflowActions = workflowActions;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id 12 gives 31 + 12 = 43, and a null id gives 31; an option put into a hash set
		// before its id is set is not found there after setId.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Subclass instances pass this check too and are then compared by id only.
		if (!WorkflowNodePositionResultOption.class.isAssignableFrom(obj.getClass()))
			return false;
		final WorkflowNodePositionResultOption other = (WorkflowNodePositionResultOption) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
