/*
 * Links one workflow activity to an organisation person and a send time.
 * WorkflowActivitySortingHelper groups these by following getWorkflowActivity().getWorkflow(), so
 * any snippet passed there needs its activity set, and that activity needs its workflow set.
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.person.OrganisationPerson;

import java.util.Calendar;

public class WorkflowActivityNotificationSnippet implements CdesDataObject {
	
	private static final long serialVersionUID = 8308534713471320500L;
	
	private Integer id;
	
	private WorkflowActivity workflowActivity;
	
	private OrganisationPerson organisationPerson;
	
	/**
	 * The setter keeps the Calendar object it receives, so later changes to that object show up
	 * here.
	 */
	private Calendar sendTime;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id= id;
	}

	public WorkflowActivity getWorkflowActivity() {
		return workflowActivity;
	}

	public void setWorkflowActivity(WorkflowActivity workflowActivity) {
		this.workflowActivity = workflowActivity;
	}

	public OrganisationPerson getOrganisationPerson() {
		return organisationPerson;
	}

	public void setOrganisationPerson(OrganisationPerson organisationPerson) {
		this.organisationPerson = organisationPerson;
	}

	public Calendar getSendTime() {
		return sendTime;
	}

	public void setSendTime(Calendar sendTime) {
		this.sendTime = sendTime;
	}
	
}
