/*
 * Records a token together with the node position that initiated it and the node position that
 * owns it.
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.CdesDataObject;

public class WorkflowToken implements CdesDataObject {

	private static final long serialVersionUID = -5851898892128093812L;
	
	private Integer id;
	
	private WorkflowNodePosition initiator;
	
	private WorkflowNodePosition owner;
	
	/**
	 * Follows the initiator to its node, then to that node's workflow, and takes the first entity
	 * value. The initiator must be set and the entity map must be non-empty, or the call throws.
	 */
	public WorkflowEntity getWorkflowEntity() {
		return initiator.getWorkflowNode().getWorkflow().getWorkflowEntities().values().iterator().next();
	}
	
	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public WorkflowNodePosition getInitiator() {
		return initiator;
	}

	public void setInitiator(WorkflowNodePosition initiator) {
		this.initiator = initiator;
	}

	public WorkflowNodePosition getOwner() {
		return owner;
	}

	public void setOwner(WorkflowNodePosition owner) {
		this.owner = owner;
	}

}
