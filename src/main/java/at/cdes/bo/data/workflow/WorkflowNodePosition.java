/*
 * Places a project participation on one workflow node, together with meta information keyed by
 * Integer, a due date with a remark, an optional second due date and a flag for holding the owner
 * token. WorkflowToken uses these objects as its initiator and owner.
 * WorkflowToken.getWorkflowEntity reaches the workflow through getWorkflowNode(), so a position
 * used as an initiator needs its node set.
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.meta.MetaInformation;
import at.cdes.bo.data.project.ProjectParticipation;

import java.util.Date;
import java.util.Map;

public class WorkflowNodePosition implements CdesDataObject {
	
	private static final long serialVersionUID = 5694628827599722429L;
	
	private Integer id;
	
	private WorkflowNode workflowNode;
	
	private ProjectParticipation projectParticipation;
	
	private Map<Integer, MetaInformation> metaInformations;
	
	private Date dueDate;
	
	private String dueDateRemark;
	
	/**
	 * This date is independent of dueDate, and nothing here compares or orders the two.
	 */
	private Date optionalDueDate;
	
	/**
	 * This flag is stored on its own, and setting a WorkflowToken's owner does not change it.
	 */
	private boolean hasOwnerToken;
	
	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public WorkflowNode getWorkflowNode() {
		return workflowNode;
	}

	public void setWorkflowNode(WorkflowNode workflowNode) {
		this.workflowNode = workflowNode;
	}

	public ProjectParticipation getProjectParticipation() {
		return projectParticipation;
	}

	public void setProjectParticipation(ProjectParticipation projectParticipation) {
		this.projectParticipation = projectParticipation;
	}
	
	public Map<Integer, MetaInformation> getMetaInformations() {
		return metaInformations;
	}

	public void setMetaInformations(Map<Integer, MetaInformation> metaInformations) {
		this.metaInformations = metaInformations;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public String getDueDateRemark() {
		return dueDateRemark;
	}

	public void setDueDateRemark(String dueDateRemark) {
		this.dueDateRemark = dueDateRemark;
	}

	public Date getOptionalDueDate() {
		return optionalDueDate;
	}

	public void setOptionalDueDate(Date optionalDueDate) {
		this.optionalDueDate = optionalDueDate;
	}

	/**
	 * The getter name keeps the field name after the usual "is" prefix for boolean getters.
	 */
	public boolean isHasOwnerToken() {
		return hasOwnerToken;
	}

	public void setHasOwnerToken(boolean hasOwnerToken) {
		this.hasOwnerToken = hasOwnerToken;
	}
	
}
