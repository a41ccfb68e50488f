/*
 * Ties a node template to the preconditions and actions kept for it, each map keyed by Integer.
 * WorkflowNodeTemplate holds a map of these objects and each WorkflowActionPrecondition points
 * back to its listener. The setters here assign only their own field, so the caller must set both
 * sides of each link.
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.CdesDataObject;

import java.util.Map;

public class WorkflowActionListener implements CdesDataObject {
	
	private static final long serialVersionUID = 2473420120922720918L;
	
	public Integer id;
	/**
	 * These fields are public, so they can be read and written without going through the accessors
	 * below.
	 */
	public WorkflowNodeTemplate workflowNodeTemplate;
	
	public Map<Integer, WorkflowActionPrecondition> workflowActionPreconditions;
	public Map<Integer, WorkflowAction> workflowActions;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public Map<Integer, WorkflowActionPrecondition> getWorkflowActionPreconditions() {
		return workflowActionPreconditions;
	}

	public void setWorkflowActionPreconditions(
			Map<Integer, WorkflowActionPrecondition> workflowActionPreconditions) {
		this.workflowActionPreconditions = workflowActionPreconditions;
	}

	public Map<Integer, WorkflowAction> getWorkflowActions() {
		return workflowActions;
	}

	public void setWorkflowActions(Map<Integer, WorkflowAction> workflowActions) {
		this.workflowActions = workflowActions;
	}

	public WorkflowNodeTemplate getWorkflowNodeTemplate() {
		return workflowNodeTemplate;
	}

	public void setWorkflowNodeTemplate(WorkflowNodeTemplate workflowNodeTemplate) {
		this.workflowNodeTemplate = workflowNodeTemplate;
	}

}
