/*
 * Describes one condition attached to an action: an id, an integer type code, a target node
 * template and a target entity status. The full constructor takes the type as a primitive int and
 * boxes it into the Integer field, while the no-argument constructor leaves all four fields null.
 * Every value is stored by reference, without checks.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class WorkflowActionPreconditionDTO implements Serializable {

	private static final long serialVersionUID = -3976960196533376154L;

	private Integer id;

	/**
	 * Stored boxed, but read and written through int accessors, so every access goes through
	 * auto-unboxing or boxing.
	 */
	private Integer type;

	private WorkflowNodeTemplateDTO targetWorfklowNodeTemplate;

	private WorkflowEntityStatusDTO targetWorkflowEntityStatus;

	public WorkflowActionPreconditionDTO() {
		super();
	}

	public WorkflowActionPreconditionDTO(Integer id, int type,
			WorkflowNodeTemplateDTO targetWorfklowNodeTemplate,
			WorkflowEntityStatusDTO targetWorkflowEntityStatus) {
		super();
		this.id = id;
		this.type = type;
		this.targetWorfklowNodeTemplate = targetWorfklowNodeTemplate;
		this.targetWorkflowEntityStatus = targetWorkflowEntityStatus;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public WorkflowNodeTemplateDTO getTargetWorfklowNodeTemplate() {
		return targetWorfklowNodeTemplate;
	}

	public void setTargetWorfklowNodeTemplate(
			WorkflowNodeTemplateDTO targetWorfklowNodeTemplate) {
		this.targetWorfklowNodeTemplate = targetWorfklowNodeTemplate;
	}

	public WorkflowEntityStatusDTO getTargetWorkflowEntityStatus() {
		return targetWorkflowEntityStatus;
	}

	public void setTargetWorkflowEntityStatus(
			WorkflowEntityStatusDTO targetWorkflowEntityStatus) {
		this.targetWorkflowEntityStatus = targetWorkflowEntityStatus;
	}

}
