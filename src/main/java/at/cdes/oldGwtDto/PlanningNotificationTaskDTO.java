/*
 * Carries the data of one planning-notification workflow task as a plain Serializable holder:
 * reviewer, construction-phase and workflow ids and names, texts, due dates, a statutory-duty flag
 * and a map of projects. Apart from getDueDateRemark, every accessor simply reads or writes its
 * field, so instances hold no logic and keep no relations between fields. The due-date remark is
 * stored as the string form of a WorkflowNodePositionDTO.dateRemarks constant and is turned into a
 * German display label only when read. Maps and dates are kept by reference, so callers share them
 * with the object.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class PlanningNotificationTaskDTO implements Serializable {
	
	
	/**
	 * Fixed serialization version id. Java serialization rejects a stream whose stored id differs,
	 * so changing it stops instances written with the old value from being read.
	 */
	private static final long serialVersionUID =  -8812826100608478411L;


	private String taskName;
	private String reviewer;
	/**
	 * The reviewer name and this id are separate fields and nothing here keeps them in step, so a
	 * change of reviewer needs both setters.
	 */
	private Integer reviewerId;
	private Integer reviewerPositionId;
	private Integer initiatorPositionId;
	private String constructionPhase;
	private Integer constructionPhaseId;
	private String ordersText;
	private String planningNotification;
	private String documentPosition;
	private String authorizedInspector;
	/**
	 * Not a constructor parameter, so it stays null until setSerialNumber is called.
	 */
	private Long serialNumber;
	/**
	 * Independent of statutoryDutyId: setting the flag neither sets nor clears the id, and the
	 * constructor takes only the flag.
	 */
	private boolean statutoryDuty;
	private Long statutoryDutyId;
	private String comment;
	private String entityStatus;
	private Date dueDate;
	private Date optionalDueDate;
	private String dueDateRemark;
	private String network;
	private String representativeFor;
	
	/**
	 * The constructor and the setter store the caller's map itself, not a copy, so later changes
	 * to that map show through getProjects and the other way round.
	 */
	private Map<Integer, ProjectDTO> projects;
	
	private Integer workflowTokenId;
	private Integer workflowNodeId;
	private Integer workflowEntityId;
	private Integer workflowId;
	
	
	/**
	 * Leaves every reference field null and statutoryDuty false; values arrive only through the
	 * setters.
	 */
	public PlanningNotificationTaskDTO() { }

	/**
	 * Assigns each argument to the field of the same name; serialNumber and statutoryDutyId have
	 * no parameter and stay null. Many String and Integer parameters sit next to each other, so a
	 * swapped pair still compiles.
	 */
	public PlanningNotificationTaskDTO(String taskName, String reviewer, Integer reviewerId, Integer reviewerPositionId,
			Integer initiatorPositionId, String constructionPhase, Integer constructionPhaseId, String ordersText,
			String planningNotification, String documentPosition, String authorizedInspector,
			boolean statutoryDuty, String comment, String entityStatus, Date dueDate,
			Date optionalDueDate, String dueDateRemark, String network, String representativeFor,
			Map<Integer, ProjectDTO> projects,
			Integer workflowTokenId, Integer workflowNodeId, Integer workflowEntityId,
			Integer workflowId) {
		this.taskName = taskName;
		this.reviewer = reviewer;
		this.reviewerId = reviewerId;
		this.reviewerPositionId = reviewerPositionId;
		this.initiatorPositionId = initiatorPositionId;
		this.constructionPhase = constructionPhase;
		this.constructionPhaseId = constructionPhaseId;
		this.ordersText = ordersText;
		this.planningNotification = planningNotification;
		this.documentPosition = documentPosition;
		this.authorizedInspector = authorizedInspector;
		this.statutoryDuty = statutoryDuty;
		this.comment = comment;
		this.entityStatus = entityStatus;
		this.dueDate = dueDate;
		this.optionalDueDate = optionalDueDate;
		this.dueDateRemark = dueDateRemark;
		this.network = network;
		this.representativeFor = representativeFor;
		this.projects = projects;
		this.workflowTokenId = workflowTokenId;
		this.workflowNodeId = workflowNodeId;
		this.workflowEntityId = workflowEntityId;
		this.workflowId = workflowId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getConstructionPhase() {
		return constructionPhase;
	}

	public void setConstructionPhase(String constructionPhase) {
		this.constructionPhase = constructionPhase;
	}

	/**
	 * @return the constructionPhaseId
	 */
	public Integer getConstructionPhaseId() {
		return constructionPhaseId;
	}

	/**
	 * @param constructionPhaseId the constructionPhaseId to set
	 */
	public void setConstructionPhaseId(Integer constructionPhaseId) {
		this.constructionPhaseId = constructionPhaseId;
	}

	public String getOrdersText() {
		return ordersText;
	}

	public void setOrdersText(String ordersText) {
		this.ordersText = ordersText;
	}

	public String getDocumentPosition() {
		return documentPosition;
	}

	public void setDocumentPosition(String documentPosition) {
		this.documentPosition = documentPosition;
	}

	public String getAuthorizedInspector() {
		return authorizedInspector;
	}

	public void setAuthorizedInspector(String authorizedInspector) {
		this.authorizedInspector = authorizedInspector;
	}

	public boolean isStatutoryDuty() {
		return statutoryDuty;
	}

	public void setStatutoryDuty(boolean statutoryDuty) {
		this.statutoryDuty = statutoryDuty;
	}

	/**
	 * @return the statutoryDutyId
	 */
	public Long getStatutoryDutyId() {
		return statutoryDutyId;
	}

	/**
	 * @param statutoryDutyId the statutoryDutyId to set
	 */
	public void setStatutoryDutyId(Long statutoryDutyId) {
		this.statutoryDutyId = statutoryDutyId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getRepresentativeFor() {
		return representativeFor;
	}

	public void setRepresentativeFor(String representativeFor) {
		this.representativeFor = representativeFor;
	}

	/**
	 * @return the projects
	 */
	public Map<Integer, ProjectDTO> getProjects() {
		return projects;
	}

	/**
	 * @param projects the projects to set
	 */
	public void setProjects(Map<Integer, ProjectDTO> projects) {
		this.projects = projects;
	}

	/**
	 * @return the workflowTokenId
	 */
	public Integer getWorkflowTokenId() {
		return workflowTokenId;
	}

	/**
	 * @param workflowTokenId the workflowTokenId to set
	 */
	public void setWorkflowTokenId(Integer workflowTokenId) {
		this.workflowTokenId = workflowTokenId;
	}

	/**
	 * @return the workflowNodeId
	 */
	public Integer getWorkflowNodeId() {
		return workflowNodeId;
	}

	/**
	 * @param workflowNodeId the workflowNodeId to set
	 */
	public void setWorkflowNodeId(Integer workflowNodeId) {
		this.workflowNodeId = workflowNodeId;
	}

	/**
	 * @return the workflowEntityId
	 */
	public Integer getWorkflowEntityId() {
		return workflowEntityId;
	}

	/**
	 * @param workflowEntityId the workflowEntityId to set
	 */
	public void setWorkflowEntityId(Integer workflowEntityId) {
		this.workflowEntityId = workflowEntityId;
	}

	public String getEntityStatus() {
		return entityStatus;
	}

	public void setEntityStatus(String entityStatus) {
		this.entityStatus = entityStatus;
	}


	public Integer getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(Integer workflowId) {
		this.workflowId = workflowId;
	}

	/**
	 * Returns the stored Date object itself, so changing it through the returned reference changes
	 * this task's due date.
	 */
	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public Date getOptionalDueDate() {
		return optionalDueDate;
	}

	public void setOptionalDueDate(Date optionalDueDate) {
		this.optionalDueDate = optionalDueDate;
	}

	/**
	 * Returns a German label for the stored remark rather than the raw value. Each branch compares
	 * the raw string, case-sensitively, with the string form of one dateRemarks constant. For
	 * example, a stored value equal to dateRemarks.beforeStarting.toString() yields "vor
	 * Inbetriebnahme", while a value that matches no constant falls through every branch and is
	 * returned unchanged.
	 */
	public String getDueDateRemark() {
		// Starting from the raw value is what lets unmatched remarks pass through untouched.
		String result = this.dueDateRemark;
		// Checked first because calling equals on a null field would throw NullPointerException;
		// null is returned as null.
		if (this.dueDateRemark == null) {
			result = null;
		} else if (this.dueDateRemark.equals(WorkflowNodePositionDTO.dateRemarks.noEntries.toString())) {
			result = "Keine Eintr\u00e4ge";
		} else if (this.dueDateRemark.equals(WorkflowNodePositionDTO.dateRemarks.beforeConstruction.toString())) {
			result = "vor Baubeginn";  
		} else if (this.dueDateRemark.equals(WorkflowNodePositionDTO.dateRemarks.whileConstruction.toString())) {
			result = "w\u00e4hrend Bau";
		} else if (this.dueDateRemark.equals(WorkflowNodePositionDTO.dateRemarks.duringConstruction.toString())) {
			result = "w\u00e4hrend der gesamten Bauzeit";
		} else if (this.dueDateRemark.equals(WorkflowNodePositionDTO.dateRemarks.beforeStarting.toString())) {
			result = "vor Inbetriebnahme";
		} else if (this.dueDateRemark.equals(WorkflowNodePositionDTO.dateRemarks.afterConstruction.toString())) {
			result = "nach Bau";
		} else if (this.dueDateRemark.equals(WorkflowNodePositionDTO.dateRemarks.inOperation.toString())) {
			result = "Betriebsphase";
		} else if (this.dueDateRemark.equals(WorkflowNodePositionDTO.dateRemarks.tillOperationApproval.toString())) {
			result = "bis zur Betriebsbewilligung";
		}
		return result;
	}

	/**
	 * Stores the raw code without translation. Passing a label from getDueDateRemark back in
	 * stores the label itself, which then matches no constant and is returned as it is, so the
	 * code form is lost on that round trip.
	 */
	public void setDueDateRemark(String dueDateRemark) {
		this.dueDateRemark = dueDateRemark;
	}

	public String getPlanningNotification() {
		return planningNotification;
	}

	public void setPlanningNotification(String planningNotification) {
		this.planningNotification = planningNotification;
	}

	public String getReviewer() {
		return reviewer;
	}

	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}

	/**
	 * @return the reviewerId
	 */
	public Integer getReviewerId() {
		return reviewerId;
	}

	/**
	 * @param reviewerId the reviewerId to set
	 */
	public void setReviewerId(Integer reviewerId) {
		this.reviewerId = reviewerId;
	}

	public Integer getReviewerPositionId() {
		return reviewerPositionId;
	}

	public void setReviewerPositionId(Integer reviewerPositionId) {
		this.reviewerPositionId = reviewerPositionId;
	}

	public Integer getInitiatorPositionId() {
		return initiatorPositionId;
	}

	public void setInitiatorPositionId(Integer initiatorPositionId) {
		this.initiatorPositionId = initiatorPositionId;
	}

	public Long getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(Long serialNumber) {
		this.serialNumber = serialNumber;
	}

}
