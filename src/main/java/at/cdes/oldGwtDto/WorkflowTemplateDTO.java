/*
 * Carries a workflow template as a serializable bean with an id, a name, a comment and its node
 * templates in a map keyed by Integer. The constructor and the setter keep the map they are given.
 * The getter returns that same map, so edits made through it change this object.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Map;

/**
 * A workflow template with its node templates keyed by id.
 */
public class WorkflowTemplateDTO implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable; changing it makes data written under the
	 * old value fail to deserialize.
	 */
	private static final long serialVersionUID = -603148293962760923L;

	private Integer id;
	private String name;
	private String comment;
	private Map<Integer, WorkflowNodeTemplateDTO> workflowNodeTemplates;

	/**
	 * Leaves every field null until the setters fill them.
	 */
	public WorkflowTemplateDTO() {
	}

	public WorkflowTemplateDTO(Integer id, String name, String comment, Map<Integer, WorkflowNodeTemplateDTO> workflowNodeTemplates) {
		this.id = id;
		this.name = name;
		this.comment = comment;
		this.workflowNodeTemplates = workflowNodeTemplates;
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

	public Map<Integer, WorkflowNodeTemplateDTO> getWorkflowNodeTemplates() {
		return workflowNodeTemplates;
	}

	public void setWorkflowNodeTemplates(Map<Integer, WorkflowNodeTemplateDTO> workflowNodeTemplates) {
		this.workflowNodeTemplates = workflowNodeTemplates;
	}
}
