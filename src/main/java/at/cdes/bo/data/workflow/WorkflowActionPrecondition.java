/*
 * Describes one condition attached to a WorkflowActionListener. An int type picks the check, and
 * the target node template and target entity status are its operands. The object only holds these
 * values; nothing here evaluates the condition.
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.CdesDataObject;

public class WorkflowActionPrecondition implements CdesDataObject {
	
	private static final long serialVersionUID = -283630487467949618L;
	
	/**
	 * These are the only two type codes defined here, and setType accepts any int without checking
	 * it against them.
	 */
	public static final int TYPE_NODE_HAS_STATUS = 0;
	public static final int TYPE_NODE_NAS_NO_TOKENS = 1;
	
	private Integer id;
	
	/**
	 * Left unset, the int default 0 makes a new precondition read as TYPE_NODE_HAS_STATUS.
	 */
	private int type;
	
	private WorkflowNodeTemplate targetWorkflowNodeTemplate;
	
	private WorkflowEntityStatus targetWorkflowEntityStatus;
	
	private WorkflowActionListener workflowActionListener;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public WorkflowEntityStatus getTargetWorkflowEntityStatus() {
		return targetWorkflowEntityStatus;
	}

	public void setTargetWorkflowEntityStatus(
			WorkflowEntityStatus targetWorkflowEntityStatus) {
		this.targetWorkflowEntityStatus = targetWorkflowEntityStatus;
	}

	public WorkflowActionListener getWorkflowActionListener() {
		return workflowActionListener;
	}
	public void setWorkflowActionListener(
			WorkflowActionListener workflowActionListener) {
		this.workflowActionListener = workflowActionListener;
	}

	public WorkflowNodeTemplate getTargetWorkflowNodeTemplate() {
		return targetWorkflowNodeTemplate;
	}

	public void setTargetWorkflowNodeTemplate(
			WorkflowNodeTemplate targetWorkflowNodeTemplate) {
		this.targetWorkflowNodeTemplate = targetWorkflowNodeTemplate;
	}

}
