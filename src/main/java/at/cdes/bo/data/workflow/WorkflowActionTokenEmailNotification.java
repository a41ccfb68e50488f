/*
 * Extends WorkflowAction with the subject, body and recipient kind of a notification mail, plus a
 * back-reference to its result option. It adds no equals or hashCode, so identity stays
 * WorkflowAction's id-only comparison.
 */
package at.cdes.bo.data.workflow;

/**
 * Sends an e-mail to the token initiator or owner (recipientType) when the result option is chosen.
 */
public class WorkflowActionTokenEmailNotification extends WorkflowAction {
	static final long serialVersionUID = 1L;

	private String emailSubject;
	private String emailBody;
	private int recipientType;
	/**
	 * Back-reference to the owning result option. Identity ignores it, so two actions with the
	 * same id match whatever option they point to.
	 */
	private WorkflowNodePositionResultOption workflowNodePositionResultOption;

	public WorkflowActionTokenEmailNotification() {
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

	public int getRecipientType() {
		return recipientType;
	}

	public void setRecipientType(int recipientType) {
		this.recipientType = recipientType;
	}

	public WorkflowNodePositionResultOption getWorkflowNodePositionResultOption() {
		return workflowNodePositionResultOption;
	}

	public void setWorkflowNodePositionResultOption(WorkflowNodePositionResultOption workflowNodePositionResultOption) {
		this.workflowNodePositionResultOption = workflowNodePositionResultOption;
	}
}
