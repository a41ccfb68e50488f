/*
 * Extends the base activity record with a reviewer's outcome for a node position: reviewer, result
 * and entity-status strings, a comment, an attachment path, lists of planning notification
 * attachments and meta information, and the initiating node position as an object. Every
 * constructor ends up with freshly created lists, so only the elements are shared with the caller.
 * The result-option id, the token id and the session upload ids stay null until their setters run.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkflowActivityPositionResultDTO extends WorkflowActivityDTO implements Serializable {

	private static final long serialVersionUID = 6020774252255176499L;

	private String reviewer;

	private String result;

	private String entityStatus;

	private String comment;

	private String attachmentFilePath;

	private Integer workflowNodePositionResultOptionId;

	private Integer workflowTokenId;

	private List<String> sessionFileUploadIds;

	private List<PlanningNotificationAttachmentDTO> planningNotificationAttachments;
	
	private List<PlanningNotificationMetaInformationDTO> metaInformations;
	
	private WorkflowNodePositionDTO tokenInitiatorObj;

	/**
	 * Starts both lists empty so callers can add to them without a null check; the other fields
	 * stay null.
	 */
	public WorkflowActivityPositionResultDTO() {
		planningNotificationAttachments = new ArrayList<PlanningNotificationAttachmentDTO>();
		metaInformations = new ArrayList<PlanningNotificationMetaInformationDTO>();
	}

	public WorkflowActivityPositionResultDTO(Integer id, Date issued, String description, String workflowNodeName,
			String tokenOwner, String tokenInitiator, WorkflowNodePositionDTO tokenInitiatorObj, WorkflowDTO workflow, String reviewer, String result,
			String entityStatus, String comment, String attachmentFilePath, List<PlanningNotificationAttachmentDTO> planningNotificationAttachments, List<PlanningNotificationMetaInformationDTO> metaInformations) {
		super(id, issued, description, workflowNodeName, tokenOwner, tokenInitiator, workflow);
		this.reviewer = reviewer;
		this.result = result;
		this.entityStatus = entityStatus;
		this.comment = comment;
		this.attachmentFilePath = attachmentFilePath;
		// The field is still null here because the parent constructor does not touch it, so a new
		// list is always made. addAll then copies the caller's elements, and a null argument list
		// throws NullPointerException. For example, passing two attachments gives this instance
		// its own two-element list that holds the same two objects.
		if (this.planningNotificationAttachments == null) {
			this.planningNotificationAttachments = new ArrayList<PlanningNotificationAttachmentDTO>();
		}
		this.planningNotificationAttachments.addAll(planningNotificationAttachments);
		if (this.metaInformations == null) {
			this.metaInformations = new ArrayList<PlanningNotificationMetaInformationDTO>();
		}
		this.metaInformations.addAll(metaInformations);
		this.tokenInitiatorObj = tokenInitiatorObj;
	}

	public WorkflowActivityPositionResultDTO(Integer id, Date issued, String description, String workflowNodeName,
			String tokenOwner, String tokenInitiator, WorkflowNodePositionDTO tokenInitiatorObj, String reviewer, String result, String entityStatus,
			String comment, String attachmentFilePath, List<PlanningNotificationAttachmentDTO> planningNotificationAttachments, List<PlanningNotificationMetaInformationDTO> metaInformations) {
		// Forwards a null workflow, which can be attached later through setWorkflow.
		this(id, issued, description, workflowNodeName, tokenOwner, tokenInitiator, tokenInitiatorObj, null, reviewer, result, entityStatus, comment,
				attachmentFilePath, planningNotificationAttachments, metaInformations);
	}

	public String getReviewer() {
		return reviewer;
	}

	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getEntityStatus() {
		return entityStatus;
	}

	public void setEntityStatus(String entityStatus) {
		this.entityStatus = entityStatus;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getAttachmentFilePath() {
		return attachmentFilePath;
	}

	public void setAttachmentFilePath(String attachmentFilePath) {
		this.attachmentFilePath = attachmentFilePath;
	}

	public Integer getWorkflowNodePositionResultOptionId() {
		return workflowNodePositionResultOptionId;
	}

	public void setWorkflowNodePositionResultOptionId(Integer workflowNodePositionResultOptionId) {
		this.workflowNodePositionResultOptionId = workflowNodePositionResultOptionId;
	}

	public Integer getWorkflowTokenId() {
		return workflowTokenId;
	}

	public void setWorkflowTokenId(Integer workflowTokenId) {
		this.workflowTokenId = workflowTokenId;
	}

	public List<String> getSessionFileUploadIds() {
		return sessionFileUploadIds;
	}

	public void setSessionFileUploadIds(List<String> sessionFileUploadIds) {
		this.sessionFileUploadIds = sessionFileUploadIds;
	}

	public List<PlanningNotificationAttachmentDTO> getPlanningNotificationAttachments() {
		return planningNotificationAttachments;
	}

	/**
	 * Unlike the constructors, the setter keeps the caller's list itself, so later changes to that
	 * list show up here, and it also accepts null.
	 */
	public void setPlanningNotificationAttachments(
			List<PlanningNotificationAttachmentDTO> planningNotificationAttachments) {
		this.planningNotificationAttachments = planningNotificationAttachments;
	}

	public List<PlanningNotificationMetaInformationDTO> getMetaInformations() {
		return metaInformations;
	}
	
	/**
	 * Returns the first entry, in list order, whose meta tag name equals the literal below, or
	 * null when the list is empty or nothing matches. For example, with tags X, the literal, and
	 * the literal again, the second entry is returned. Each entry needs a non-null tag and tag
	 * name, because getName() is the receiver of equals, and a null list left by
	 * setMetaInformations makes the loop throw.
	 */
	public PlanningNotificationMetaInformationDTO getFirstMetaInformation() {
		for (PlanningNotificationMetaInformationDTO metaInformation : metaInformations) {
			if (metaInformation.getPlanningNotificationMetaTag().getName().equals("Baulos")) {
				return metaInformation;
			}
		}
		return null;
	}

	public void setMetaInformations(List<PlanningNotificationMetaInformationDTO> metaInformations) {
		this.metaInformations = metaInformations;
	}

	public WorkflowNodePositionDTO getTokenInitiatorObj() {
		return tokenInitiatorObj;
	}

	public void setTokenInitiatorObj(WorkflowNodePositionDTO tokenInitiatorObj) {
		this.tokenInitiatorObj = tokenInitiatorObj;
	}

}
