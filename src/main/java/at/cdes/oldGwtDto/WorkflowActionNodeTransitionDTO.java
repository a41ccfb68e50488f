/*
 * Adds a following node template to the base action; the no-argument constructor passes a null id
 * and name upward and leaves the template null.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class WorkflowActionNodeTransitionDTO extends WorkflowActionDTO implements Serializable {

	private static final long serialVersionUID = -8317895871274559405L;

	private WorkflowNodeTemplateDTO nextNodeTemplate;

	public WorkflowActionNodeTransitionDTO() {
		super(null, null);
	}

	public WorkflowActionNodeTransitionDTO(Integer id, String name, WorkflowNodeTemplateDTO nextNodeTemplate) {
		super(id, name);
		// Goes through the setter so that construction and later updates assign the field in the
		// same way.
		setNextNodeTemplate(nextNodeTemplate);
	}

	public WorkflowNodeTemplateDTO getNextNodeTemplate() {
		return nextNodeTemplate;
	}

	public void setNextNodeTemplate(WorkflowNodeTemplateDTO nextNodeTemplate) {
		this.nextNodeTemplate = nextNodeTemplate;
	}

}
