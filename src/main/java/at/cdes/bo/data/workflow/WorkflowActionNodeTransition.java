/*
 * An action naming the node template that a workflow moves to next, held in nextNodeTemplate on
 * top of WorkflowAction.
 */
package at.cdes.bo.data.workflow;

public class WorkflowActionNodeTransition extends WorkflowAction {

	private static final long serialVersionUID = 8773817163223400479L;
	
	private WorkflowNodeTemplate nextNodeTemplate;

	public WorkflowNodeTemplate getNextNodeTemplate() {
		return nextNodeTemplate;
	}

	public void setNextNodeTemplate(WorkflowNodeTemplate nextNodeTemplate) {
		this.nextNodeTemplate = nextNodeTemplate;
	}

}
