/*
 * Adds a target node template to the base action; the no-argument constructor leaves the id, name
 * and target null.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class WorkflowActionTokenTransitionDTO extends WorkflowActionDTO implements Serializable {

	private static final long serialVersionUID = -3348852932735426444L;

	private WorkflowNodeTemplateDTO targetNode;

	public WorkflowActionTokenTransitionDTO() {
		super(null, null);
	}

	public WorkflowActionTokenTransitionDTO(Integer id, String name, WorkflowNodeTemplateDTO targetNode) {
		super(id, name);
		// Uses the setter so both construction paths assign the target the same way.
		setTargetNode(targetNode);
	}

	public WorkflowNodeTemplateDTO getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(WorkflowNodeTemplateDTO targetNode) {
		this.targetNode = targetNode;
	}
}
