/*
 * Carries one workflow with its name, comment and nodes as a plain bean; every field can be set
 * through the full constructor or its setter, and the getters return the fields as stored.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Map;

/**
 * A workflow, named after its template, with its nodes keyed by id.
 */
public class WorkflowDTO implements Serializable {

	private static final long serialVersionUID = -885946318291543740L;

	private Integer id;
	private String name;
	private String comment;
	/**
	 * Keeps the map object handed in, not a copy, so the caller and this DTO share one map of
	 * nodes.
	 */
	private Map<Integer, WorkflowNodeDTO> workflowNodes;
	/**
	 * initialized is a plain flag: nothing in this class sets it on its own or checks it against
	 * the node map.
	 */
	private boolean initialized;

	public WorkflowDTO() {
	}

	public WorkflowDTO(Integer id, String name, String comment, Map<Integer, WorkflowNodeDTO> workflowNodes, boolean initialized) {
		this.id = id;
		this.name = name;
		this.comment = comment;
		this.workflowNodes = workflowNodes;
		this.initialized = initialized;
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Map<Integer, WorkflowNodeDTO> getWorkflowNodes() {
		return workflowNodes;
	}

	public void setWorkflowNodes(Map<Integer, WorkflowNodeDTO> workflowNodes) {
		this.workflowNodes = workflowNodes;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
}
