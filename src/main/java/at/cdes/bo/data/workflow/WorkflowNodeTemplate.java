/*
 * Defines one node of a workflow template: a name, a start flag, an int position, a role type,
 * whether several positions are allowed, and maps of action listeners and result options. Many
 * classes here point at it, including the target and next-node fields of the transition and email
 * actions, precondition targets, and WorkflowActionListener. Workflow.getStartNode reads
 * isStartNode through each node's template.
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.role.RoleType;

import java.util.Map;

public class WorkflowNodeTemplate implements CdesDataObject {
	
	private static final long serialVersionUID = 3189999433580399580L;
	
	private Integer id;
	
	private WorkflowTemplate workflowTemplate;
	
	/**
	 * Each listener in this map has its own back-reference set through setWorkflowNodeTemplate,
	 * and this setter does not fill it in.
	 */
	private Map<Integer, WorkflowActionListener> workflowActionListeners;
	
	private  Map<Integer, WorkflowNodePositionResultOption> workflowNodePositionResultOptions;
	
	private String name;
	
	/**
	 * Nothing here stops several templates from being flagged, and in that case getStartNode
	 * returns whichever node its map yields first.
	 */
	private boolean startNode;
	
	/**
	 * A plain int that is 0 until set; this class does not check it for range or uniqueness.
	 */
	private int position;
	
	private RoleType roleType;
	
	private boolean withMultiplePositions;
	
	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public WorkflowTemplate getWorkflowTemplate() {
		return workflowTemplate;
	}

	public void setWorkflowTemplate(WorkflowTemplate workflowTemplate) {
		this.workflowTemplate = workflowTemplate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isStartNode() {
		return startNode;
	}

	public void setStartNode(boolean startNode) {
		this.startNode = startNode;
	}

	public Map<Integer, WorkflowActionListener> getWorkflowActionListeners() {
		return workflowActionListeners;
	}

	public void setWorkflowActionListeners(Map<Integer, WorkflowActionListener> workflowActionListeners) {
		this.workflowActionListeners = workflowActionListeners;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isWithMultiplePositions() {
		return withMultiplePositions;
	}

	public void setWithMultiplePositions(boolean withMultiplePositions) {
		this.withMultiplePositions = withMultiplePositions;
	}
	
	public RoleType getRoleType() {
		return roleType;
	}

	public void setRoleType(RoleType roleType) {
		this.roleType = roleType;
	}

	public Map<Integer, WorkflowNodePositionResultOption> getWorkflowNodePositionResultOptions() {
		return workflowNodePositionResultOptions;
	}

	public void setWorkflowNodePositionResultOptions(
			Map<Integer, WorkflowNodePositionResultOption> workflowNodePositionResultOptions) {
		this.workflowNodePositionResultOptions = workflowNodePositionResultOptions;
	}
	
}
