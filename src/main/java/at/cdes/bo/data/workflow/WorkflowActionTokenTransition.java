/*
 * An action naming a target node template, plus a flag that limits it to the token initiator.
 */
package at.cdes.bo.data.workflow;

public class WorkflowActionTokenTransition extends WorkflowAction {
	
	private static final long serialVersionUID = 2213411704654081568L;
	
	private WorkflowNodeTemplate targetNode;
	
	/**
	 * This is a primitive boolean, so it stays false until setOnlyToTokenInitiator(true) is
	 * called.
	 */
	private boolean onlyToTokenInitiator;

	public WorkflowNodeTemplate getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(WorkflowNodeTemplate targetNode) {
		this.targetNode = targetNode;
	}

	public boolean isOnlyToTokenInitiator() {
		return onlyToTokenInitiator;
	}

	public void setOnlyToTokenInitiator(boolean onlyToTokenInitiator) {
		this.onlyToTokenInitiator = onlyToTokenInitiator;
	}
	
}
