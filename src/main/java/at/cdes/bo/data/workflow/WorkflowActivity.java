/*
 * Base for logged workflow activities, holding the workflow, the issue time, a description and, as
 * plain strings, the token initiator, the token owner and the node name. Being abstract, it exists
 * only as subclass instances. Equality accepts any subclass and compares only ids, so activities
 * of different subclasses with the same id are equal.
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.CdesDataObject;

import java.util.Date;

/**
 * An activity logged in a workflow, with the names of the token initiator and owner and of the
 * node it happened at.
 */
public abstract class WorkflowActivity implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private Workflow workflow;
	/**
	 * The same Date reference goes in and out, so callers must not mutate it after setting it.
	 */
	private Date issued;
	private String description;
	/**
	 * Held as text, not as object references, so later changes to other objects do not alter the
	 * logged values.
	 */
	private String tokenInitiator;
	private String tokenOwner;
	private String workflowNodeName;

	public WorkflowActivity() {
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

	public Date getIssued() {
		return issued;
	}

	public void setIssued(Date issued) {
		this.issued = issued;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTokenInitiator() {
		return tokenInitiator;
	}

	public void setTokenInitiator(String tokenInitiator) {
		this.tokenInitiator = tokenInitiator;
	}

	public String getTokenOwner() {
		return tokenOwner;
	}

	public void setTokenOwner(String tokenOwner) {
		this.tokenOwner = tokenOwner;
	}

	public String getWorkflowNodeName() {
		return workflowNodeName;
	}

	public void setWorkflowNodeName(String workflowNodeName) {
		this.workflowNodeName = workflowNodeName;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id 5 hashes to 31 * 1 + 5 = 36, and a null id gives 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Matches any subclass, which is what lets records of different activity kinds compare by
		// id alone.
		if (!WorkflowActivity.class.isAssignableFrom(obj.getClass()))
			return false;
		final WorkflowActivity other = (WorkflowActivity) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
