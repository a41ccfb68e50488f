/*
 * Extends the base action with an email subject, body and target node template, all of which are
 * set once through the single constructor.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class WorkflowActionNodeEmailNotificationDTO extends WorkflowActionDTO implements Serializable {

	private static final long serialVersionUID = -6746125315828546755L;

	private String emailHeader;

	private String emailBody;

	private WorkflowNodeTemplateDTO targetNode;

	public WorkflowActionNodeEmailNotificationDTO(Integer id, String name, String emailHeader, String emailBody,
			WorkflowNodeTemplateDTO targetNode) {
		super(id, name);
		this.emailHeader = emailHeader;
		this.emailBody = emailBody;
		this.targetNode = targetNode;
	}

	/**
	 * The subject accessors read and write the field named emailHeader, since there is no separate
	 * subject field.
	 */
	public String getEmailSubject() {
		return emailHeader;
	}

	public void setEmailSubject(String emailHeader) {
		this.emailHeader = emailHeader;
	}

	public String getEmailBody() {
		return emailBody;
	}

	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}

}
