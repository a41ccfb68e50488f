/*
 * Holds a workflow node template together with two integer-keyed maps, one of action preconditions
 * and one of actions, as a serializable data carrier. Every field is public and also has a getter
 * and setter pair, so a direct field write and a setter call change the same state. Neither
 * constructor copies or defaults the maps: the full constructor stores the passed references, and
 * the no-argument constructor leaves every field null.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Map;

public class WorkflowActionListenerDTO implements Serializable {

	/**
	 * Changing this constant makes Java serialization reject instances written with the old value.
	 */
	private static final long serialVersionUID = -9092941508124068294L;

	public Integer id;

	public WorkflowNodeTemplateDTO workflowNodeTemplate;

	public Map<Integer, WorkflowActionPreconditionDTO> workflowActionPreconditions;

	public Map<Integer, WorkflowActionDTO> workflowActions;

	public WorkflowActionListenerDTO() {
		super();
	}

	public WorkflowActionListenerDTO(Integer id,
			WorkflowNodeTemplateDTO workflowNodeTemplate,
			Map<Integer, WorkflowActionPreconditionDTO> workflowActionPreconditions,
			Map<Integer, WorkflowActionDTO> workflowActions) {
		super();
		this.id = id;
		this.workflowNodeTemplate = workflowNodeTemplate;
		this.workflowActionPreconditions = workflowActionPreconditions;
		this.workflowActions = workflowActions;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Map<Integer, WorkflowActionPreconditionDTO> getWorkflowActionPreconditions() {
		return workflowActionPreconditions;
	}

	public void setWorkflowActionPreconditions(
			Map<Integer, WorkflowActionPreconditionDTO> workflowActionPreconditions) {
		this.workflowActionPreconditions = workflowActionPreconditions;
	}

	public Map<Integer, WorkflowActionDTO> getWorkflowActions() {
		return workflowActions;
	}

	public void setWorkflowActions(Map<Integer, WorkflowActionDTO> workflowActions) {
		this.workflowActions = workflowActions;
	}

	public WorkflowNodeTemplateDTO getWorkflowNodeTemplate() {
		return workflowNodeTemplate;
	}

	public void setWorkflowNodeTemplate(
			WorkflowNodeTemplateDTO workflowNodeTemplate) {
		this.workflowNodeTemplate = workflowNodeTemplate;
	}

}
