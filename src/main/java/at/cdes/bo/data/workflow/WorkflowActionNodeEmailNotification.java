/*
 * An action holding an email subject, an email body and the node template it is aimed at. It only
 * stores these three values on top of WorkflowAction and sends nothing itself.
 */
package at.cdes.bo.data.workflow;

public class WorkflowActionNodeEmailNotification extends WorkflowAction {
	
	private static final long serialVersionUID = 4531638141285274258L;

	private String emailSubject;
	
	private String emailBody;
	
	private WorkflowNodeTemplate targetNode;

	public String getEmailBody() {
		return emailBody;
	}

	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}

	public WorkflowNodeTemplate getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(WorkflowNodeTemplate targetNode) {
		this.targetNode = targetNode;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}
	
}
