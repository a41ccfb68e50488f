/*
 * Holds one workflow instance: its template, its nodes and its entities, each map keyed by
 * Integer, and an initialized flag. Other classes here reach the entities through this object by
 * taking the first value of getWorkflowEntities().
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.CdesDataObject;

import java.util.Map;

public class Workflow implements CdesDataObject {
	
	private static final long serialVersionUID = -3353912389914150264L;
	
	private Integer id;
	
	private WorkflowTemplate workflowTemplate;
	
	private Map<Integer, WorkflowNode> workflowNodes;
	
	private Map<Integer, WorkflowEntity> workflowEntities;
	
	private boolean initialized;
	
	/**
	 * Compares each entity's own getId() with equals, so the map keys play no part. A null map, an
	 * empty map or no match gives null, and every entity needs a non-null id.
	 */
	public WorkflowEntity getWorkflowEntityById(Integer workflowEntityId) {
		if(workflowEntities != null && !workflowEntities.isEmpty()) {
			for(WorkflowEntity we : workflowEntities.values()) {
				if(we.getId().equals(workflowEntityId)) return we;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first node, in map iteration order, whose template is flagged as start. Every
	 * node needs a template, and if none is flagged the result is null.
	 */
	public WorkflowNode getStartNode() {
		if(workflowNodes != null && !workflowNodes.isEmpty()) {
			for(WorkflowNode w : workflowNodes.values()) {
				if(w.getWorkflowNodeTemplate().isStartNode()) return w;
			}
		}
		return null;
	}
	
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

	public Map<Integer, WorkflowNode> getWorkflowNodes() {
		return workflowNodes;
	}

	public void setWorkflowNodes(Map<Integer, WorkflowNode> workflowNodes) {
		this.workflowNodes = workflowNodes;
	}
	
	public Map<Integer, WorkflowEntity> getWorkflowEntities() {
		return workflowEntities;
	}

	public void setWorkflowEntities(Map<Integer, WorkflowEntity> workflowEntities) {
		this.workflowEntities = workflowEntities;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	
}
