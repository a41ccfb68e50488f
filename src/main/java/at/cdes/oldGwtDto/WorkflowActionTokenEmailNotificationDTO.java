/*
 * Extends the base action with the parts of an email notification: subject, body, a linked result
 * option of a node position, and an integer recipient type. The no-argument constructor passes a
 * null id and name to the parent and leaves the added fields unset, so recipientType reads 0 until
 * it is set. The full constructor assigns each argument directly, without copying or validation.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class WorkflowActionTokenEmailNotificationDTO extends WorkflowActionDTO implements Serializable {

	private static final long serialVersionUID = -1264221897551294730L;

	private String emailSubject;

	private String emailBody;

	private WorkflowNodePositionResultOptionDTO workflowNodePositionResultOption;

	/**
	 * Primitive, so it is never null; a default-constructed instance reports 0, and this class
	 * cannot tell that apart from a code chosen on purpose.
	 */
	private int recipientType;

	public WorkflowActionTokenEmailNotificationDTO() {
		super(null, null);
	}

	public WorkflowActionTokenEmailNotificationDTO(Integer id, String name, String emailSubject,
			String emailBody, WorkflowNodePositionResultOptionDTO workflowNodePositionResultOption, int recipientType) {
		super(id, name);
		this.emailSubject = emailSubject;
		this.emailBody = emailBody;
		this.workflowNodePositionResultOption = workflowNodePositionResultOption;
		this.recipientType = recipientType;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getEmailBody() {
		return emailBody;
	}

	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}

	public WorkflowNodePositionResultOptionDTO getWorkflowNodePositionResultOption() {
		return workflowNodePositionResultOption;
	}

	public void setWorkflowNodePositionResultOption(WorkflowNodePositionResultOptionDTO workflowNodePositionResultOption) {
		this.workflowNodePositionResultOption = workflowNodePositionResultOption;
	}

	public int getRecipientType() {
		return recipientType;
	}

	public void setRecipientType(int recipientType) {
		this.recipientType = recipientType;
	}

}
