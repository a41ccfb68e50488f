/*
 * Holds one workflow node as a plain bean: its id, the workflow it belongs to, the template it was
 * made from, and its positions in a map keyed by integer, each set and read through its own
 * accessor. Identity rests on the id alone, so two nodes with the same id are equal and hash alike
 * whatever their other fields hold.
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.CdesDataObject;

import java.util.Map;

/**
 * A node of a workflow, made from a node template.
 */
public class WorkflowNode implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private Workflow workflow;
	private WorkflowNodeTemplate workflowNodeTemplate;
	private Map<Integer, WorkflowNodePosition> workflowNodePositions;

	public WorkflowNode() {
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

	public WorkflowNodeTemplate getWorkflowNodeTemplate() {
		return workflowNodeTemplate;
	}

	public void setWorkflowNodeTemplate(WorkflowNodeTemplate workflowNodeTemplate) {
		this.workflowNodeTemplate = workflowNodeTemplate;
	}

	public Map<Integer, WorkflowNodePosition> getWorkflowNodePositions() {
		return workflowNodePositions;
	}

	public void setWorkflowNodePositions(Map<Integer, WorkflowNodePosition> workflowNodePositions) {
		this.workflowNodePositions = workflowNodePositions;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With id 5 the result is 31 * 1 + 5 = 36, and with a null id it is 31; changing the id of
		// a node already held in a hash set or used as a map key loses it there.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// isAssignableFrom lets an instance of any subclass of WorkflowNode pass this check, and
		// it is then compared by id like a plain node.
		if (!WorkflowNode.class.isAssignableFrom(obj.getClass()))
			return false;
		final WorkflowNode other = (WorkflowNode) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
