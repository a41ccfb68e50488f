/*
 * Gathers the data of one review task: document and version ids and names, object, planner and
 * node names, a kilometre text, scale, two boolean flags, node positions, comment result nodes,
 * comment options and a review history. It extends ContextDTO and passes the CDESContext to its
 * constructor; beyond that, every member just reads or writes a field. Only the positions list is
 * created here, so the other lists and the history stay null until their setters run.
 */
package at.cdes.oldGwtDto;

import java.util.ArrayList;
import java.util.List;

public class ReviewContextDTO extends ContextDTO {

	/**
	 * Fixed serialization version id; changing it makes instances serialized under the old id
	 * unreadable.
	 */
	private static final long serialVersionUID = -8739575205730995415L;
	private Integer taskId;
	private Integer documentVersionId;
	private Integer documentId;
	private Integer objectPlannerReleaseId;
	private String documentVersionName;
	private String objectName;
	private String objectPlannerName;
	private String reviewCycleInstanceName;
	private String nodeName;
	private String nodeStatus;
	private String plannerName;
	private String plannerOrganisationName;
	/**
	 * Kept as free text, so no numeric range is parsed or checked here.
	 */
	private String kms;
	private Integer documentNumber;
	private String documentContent;
	private String scale;
	/**
	 * Both boolean flags default to false and change only through their setters.
	 */
	private boolean sampleControlReview;
	
	private boolean taskInSignatureFolder;
	
	private List<ReviewCycleNodePositionDTO> positions;
	private List<ReviewCycleCommentResultNodeDTO> commentResultNodes;
	private List<ReviewCycleCommentOptionDTO> commentOptions;
	private ReviewHistoryDTO reviewHistory;
	
	@SuppressWarnings("unused")
	private ReviewContextDTO() {
		super(null);
	}

	/**
	 * Creates an empty positions list, so getPositions returns a list ready for adding even if
	 * setPositions is never called. commentResultNodes, commentOptions and reviewHistory are not
	 * initialised and stay null.
	 */
	public ReviewContextDTO(CDESContext context) {
		super(context);
		positions = new ArrayList<ReviewCycleNodePositionDTO>();
	}
	
	public Integer getDocumentVersionId() {
		return documentVersionId;
	}
	public void setDocumentVersionId(Integer documentVersionId) {
		this.documentVersionId = documentVersionId;
	}
	public String getObjectName() {
		return objectName;
	}
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	public String getObjectPlannerName() {
		return objectPlannerName;
	}
	public void setObjectPlannerName(String objectPlannerName) {
		this.objectPlannerName = objectPlannerName;
	}

	public String getReviewCycleInstanceName() {
		return reviewCycleInstanceName;
	}
	public void setReviewCycleInstanceName(String reviewCycleInstanceName) {
		this.reviewCycleInstanceName = reviewCycleInstanceName;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getNodeStatus() {
		return nodeStatus;
	}
	public void setNodeStatus(String nodeStatus) {
		this.nodeStatus = nodeStatus;
	}
	public String getPlannerName() {
		return plannerName;
	}
	public void setPlannerName(String plannerName) {
		this.plannerName = plannerName;
	}
	public String getPlannerOrganisationName() {
		return plannerOrganisationName;
	}
	public void setPlannerOrganisationName(String plannerOrganisationName) {
		this.plannerOrganisationName = plannerOrganisationName;
	}
	public String getKms() {
		return kms;
	}
	public void setKms(String kms) {
		this.kms = kms;
	}
	public Integer getDocumentNumber() {
		return documentNumber;
	}
	public void setDocumentNumber(Integer documentNumber) {
		this.documentNumber = documentNumber;
	}
	public String getDocumentContent() {
		return documentContent;
	}
	public void setDocumentContent(String documentContent) {
		this.documentContent = documentContent;
	}
	public String getScale() {
		return scale;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public List<ReviewCycleNodePositionDTO> getPositions() {
		return positions;
	}
	/**
	 * Replaces the list created by the constructor with the caller's list, null included; the
	 * earlier list and anything added to it are no longer held by this object.
	 */
	public void setPositions(List<ReviewCycleNodePositionDTO> positions) {
		this.positions = positions;
	}
	public void setDocumentVersionName(String documentVersionName) {
		this.documentVersionName = documentVersionName;
	}
	public String getDocumentVersionName() {
		return documentVersionName;
	}
	
	public ReviewHistoryDTO getReviewHistory() {
		return reviewHistory;
	}
	public void setReviewHistory(ReviewHistoryDTO reviewHistory) {
		this.reviewHistory = reviewHistory;
	}
	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}
	public Integer getTaskId() {
		return taskId;
	}
	/**
	 * Returns null until setCommentResultNodes is called, unlike getPositions after the public
	 * constructor.
	 */
	public List<ReviewCycleCommentResultNodeDTO> getCommentResultNodes() {
		return commentResultNodes;
	}
	/**
	 * Likewise null until setCommentOptions is called.
	 */
	public List<ReviewCycleCommentOptionDTO> getCommentOptions() {
		return commentOptions;
	}
	public void setCommentResultNodes(
			List<ReviewCycleCommentResultNodeDTO> commentResultNodes) {
		this.commentResultNodes = commentResultNodes;
	}
	public void setCommentOptions(List<ReviewCycleCommentOptionDTO> commentOptions) {
		this.commentOptions = commentOptions;
	}
	public Integer getObjectPlannerReleaseId() {
		return objectPlannerReleaseId;
	}
	public void setObjectPlannerReleaseId(Integer objectPlannerReleaseId) {
		this.objectPlannerReleaseId = objectPlannerReleaseId;
	}
	public Integer getDocumentId() {
		return documentId;
	}
	public void setDocumentId(Integer documentId) {
		this.documentId = documentId;
	}
	public boolean isSampleControlReview() {
		return sampleControlReview;
	}
	public void setSampleControlReview(boolean sampleControlReview) {
		this.sampleControlReview = sampleControlReview;
	}
	public boolean isTaskInSignatureFolder() {
		return taskInSignatureFolder;
	}
	public void setTaskInSignatureFolder(boolean taskInSignatureFolder) {
		this.taskInSignatureFolder = taskInSignatureFolder;
	}

}
