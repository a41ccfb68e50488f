/*
 * Holds a workflow template as a plain bean with an id, a name, a comment and its node templates
 * in a map keyed by integer. Equality and hashing use the id only, so a template without an id
 * equals every other template without one.
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.CdesDataObject;

import java.util.Map;

/**
 * Template of a workflow: its node templates keyed by id.
 */
public class WorkflowTemplate implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String comment;
	private Map<Integer, WorkflowNodeTemplate> workflowNodeTemplates;

	public WorkflowTemplate() {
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Map<Integer, WorkflowNodeTemplate> getWorkflowNodeTemplates() {
		return workflowNodeTemplates;
	}

	public void setWorkflowNodeTemplates(Map<Integer, WorkflowNodeTemplate> workflowNodeTemplates) {
		this.workflowNodeTemplates = workflowNodeTemplates;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// An id of 3 yields 31 + 3 = 34; since the id is mutable, set it before using the template
		// as a hash key.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Instances of subclasses of WorkflowTemplate are accepted here as well.
		if (!WorkflowTemplate.class.isAssignableFrom(obj.getClass()))
			return false;
		final WorkflowTemplate other = (WorkflowTemplate) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
