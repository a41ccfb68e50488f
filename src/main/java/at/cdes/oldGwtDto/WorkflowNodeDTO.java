/*
 * Models one node of a workflow: id, name, start-node flag, an integer position, a
 * multiple-positions flag, the owning workflow, and node positions keyed by integer. Possible
 * project participations and a role type id are set only through their setters. The full
 * constructor replaces a null positions map with an empty HashMap, so nodes built that way can be
 * read and added to right away. The no-argument constructor and setWorkflowNodePositions give no
 * such default and may leave the map null.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowNodeDTO implements Serializable {

	private static final long serialVersionUID = 2351990135799924320L;

	private Integer id;

	private String name;

	private boolean startNode;

	private int position;

	private boolean withMultiplePositions;

	private WorkflowDTO workflow;

	private Map<Integer, WorkflowNodePositionDTO> workflowNodePositions;

	private List<ProjectParticipationDTO> possibleParticipations;

	private Integer roleTypeId;

	public WorkflowNodeDTO() {
		super();
	}

	public WorkflowNodeDTO(Integer id, String name, boolean startNode,
			int position, boolean withMultiplePositions,
			WorkflowDTO workflow,
			Map<Integer, WorkflowNodePositionDTO> workflowNodePositions) {
		super();
		this.id = id;
		this.name = name;
		this.startNode = startNode;
		this.position = position;
		this.withMultiplePositions = withMultiplePositions;
		this.workflow = workflow;
		// For example, passing null yields an empty map on which
		// getWorkflowNodePositions().put(...) works, while passing a map stores that map itself,
		// so the caller and this node share it.
		if (workflowNodePositions == null) {
			this.workflowNodePositions = new HashMap<Integer, WorkflowNodePositionDTO>();
		} else {
			this.workflowNodePositions = workflowNodePositions;
		}
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public WorkflowDTO getWorkflow() {
		return workflow;
	}

	public void setWorkflow(WorkflowDTO workflow) {
		this.workflow = workflow;
	}

	public Map<Integer, WorkflowNodePositionDTO> getWorkflowNodePositions() {
		return workflowNodePositions;
	}

	/**
	 * Accepts null and stores the reference as it is, bypassing the constructor's empty-map
	 * default.
	 */
	public void setWorkflowNodePositions(
			Map<Integer, WorkflowNodePositionDTO> workflowNodePositions) {
		this.workflowNodePositions = workflowNodePositions;
	}

	public List<ProjectParticipationDTO> getPossibleParticipations() {
		return possibleParticipations;
	}

	public void setPossibleParticipations(
			List<ProjectParticipationDTO> possibleParticipations) {
		this.possibleParticipations = possibleParticipations;
	}

	public Integer getRoleTypeId() {
		return roleTypeId;
	}

	public void setRoleTypeId(Integer roleTypeId) {
		this.roleTypeId = roleTypeId;
	}

}
