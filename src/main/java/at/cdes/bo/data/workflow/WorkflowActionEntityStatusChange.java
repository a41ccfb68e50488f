/*
 * An action that carries the entity status to set, adding only targetStatus to what WorkflowAction
 * holds.
 */
package at.cdes.bo.data.workflow;

public class WorkflowActionEntityStatusChange extends WorkflowAction {

	private static final long serialVersionUID = -6264547928725605094L;
	
	private WorkflowEntityStatus targetStatus;

	public WorkflowEntityStatus getTargetStatus() {
		return targetStatus;
	}

	public void setTargetStatus(WorkflowEntityStatus targetStatus) {
		this.targetStatus = targetStatus;
	}
	
}
