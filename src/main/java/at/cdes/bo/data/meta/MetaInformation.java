/*
 * Abstract base that holds an id, a meta tag and a map of workflow node positions keyed by
 * Integer, all behind plain getters and setters for subclasses. The setters keep the references
 * they are given, so a caller that passes in a map shares it with this object.
 */
package at.cdes.bo.data.meta;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.workflow.WorkflowNodePosition;

import java.util.Map;

public abstract class MetaInformation implements CdesDataObject {

	private static final long serialVersionUID = -7769915998202657690L;
	
	private Integer id;
	private MetaTag metaTag;
	private Map<Integer,WorkflowNodePosition> workflowNodePositions;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public MetaTag getMetaTag() {
		return metaTag;
	}
	public void setMetaTag(MetaTag metaTag) {
		this.metaTag = metaTag;
	}

	public Map<Integer, WorkflowNodePosition> getWorkflowNodePositions() {
		return workflowNodePositions;
	}

	public void setWorkflowNodePositions(Map<Integer, WorkflowNodePosition> workflowNodePositions) {
		this.workflowNodePositions = workflowNodePositions;
	}

}
