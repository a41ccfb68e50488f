/*
 * Carries one task row as a serializable bean of identifiers, flags, display texts and dates, with
 * no logic beyond getters and setters that store and return values as given. Callers fill it
 * through setters and read it back. Nothing checks that related fields agree, such as a date and
 * its filter string, or a status text and its OOo twin. The int type is read against the task
 * codes declared in TaskTOContainer, and the review results list is the only field created up
 * front.
 */
package at.cdes.bo.data.task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskTO implements Serializable {

	/**
	 * Fixed at 1, so the serialization id check passes across field changes; whether older streams
	 * still read depends on Java's field compatibility rules.
	 */
	private static final long serialVersionUID = 1L;

	// ID's
	private Integer id;
	/**
	 * These boxed ids, like id above, stay null until set, unlike the int and boolean fields below
	 * that default to 0 and false; unboxing an unset id into an int throws NullPointerException.
	 */
	private Integer projectParticipationId;
	private Integer activeObjectPlannerReleaseId;
	private Integer documentVersionId;
	private Integer documentId;
	private Integer documentNumber;
	private Integer projectId;

	/**
	 * see TaskTOContainer
	 */
	private int type;

	/**
	 * Plain ints that default to 0, so an unset delay reads the same as a delay of zero.
	 */
	private int taskDelay;
	private int reviewCycleDelay;

	private int diff;
	/**
	 * lateTask and ownLateTask are stored independently; setting one never changes the other.
	 */
	private boolean lateTask;
	private boolean ownLateTask;
	private boolean mainParticipant;
	private boolean sampleControlReview;

	private String name;
	private String title;
	private String subTitle;
	private String group;
	private String groupDetails;
	private String subGroup;
	private String subGroupDetails;

	private String mainParticipantCommonName;
	private String mainParticipantTaskRole;
	private String plotOrderJobNumber;

	/**
	 * These texts are independent of the OOo status texts further down; updating one leaves the
	 * other as it was.
	 */
	private String taskStatusText;
	private String reviewCycleStatusText;

	/**
	 * The getters hand out these Date objects themselves and the setters keep the caller's object,
	 * so changing a returned Date changes this task too.
	 */
	private Date uploaded;
	private Date reviewed;

	private String reviewComment;
	private String reviewResult;

	private boolean ownSignatureFolderTask;

	private Date doneDate;
	private String doneResult;

	/**
	 * Created empty so getReviewResultsOOo returns a list even if its setter was never called;
	 * each element is an untyped Object array whose layout this class does not define.
	 */
	private List<Object[]> reviewResultsOOo = new ArrayList<>();

	// strings currently just used by OOo.
	private String objectPlannerNameOOo;
	private String reviewCycleInstanceNameOOo;
	private String taskStatusTextOOo;
	private Date taskStatusDeadlineOOo;
	private String reviewCycleStatusTextOOo;
	private Date reviewCycleStatusDeadlineOOo;

	/**
	 * Kept apart from the Date fields uploaded, reviewed and doneDate; no setter derives one from
	 * the other, so whoever sets a date also sets its string.
	 */
	private String doneDateFilterString;
	private String uploadedFilterString;
	private String reviewedFilterString;

	private String sampleControlReviewResultOptionText;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getProjectParticipationId() {
		return projectParticipationId;
	}

	public void setProjectParticipationId(Integer projectParticipationId) {
		this.projectParticipationId = projectParticipationId;
	}

	public Integer getActiveObjectPlannerReleaseId() {
		return activeObjectPlannerReleaseId;
	}

	public void setActiveObjectPlannerReleaseId(
			Integer activeObjectPlannerReleaseId) {
		this.activeObjectPlannerReleaseId = activeObjectPlannerReleaseId;
	}

	public Integer getDocumentVersionId() {
		return documentVersionId;
	}

	public void setDocumentVersionId(Integer documentVersionId) {
		this.documentVersionId = documentVersionId;
	}

	public Integer getDocumentId() {
		return documentId;
	}

	public void setDocumentId(Integer documentId) {
		this.documentId = documentId;
	}

	public Integer getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(Integer documentNumber) {
		this.documentNumber = documentNumber;
	}

	/**
	 * Returns the stored code as is; setType accepts any int, so values outside TaskTOContainer's
	 * codes 0 to 11 are not rejected. There each done code is its open code plus 6, e.g.
	 * REVIEWTASK 4 and REVIEWTASK_DONE 10.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTaskDelay() {
		return taskDelay;
	}

	public void setTaskDelay(int taskDelay) {
		this.taskDelay = taskDelay;
	}

	public int getReviewCycleDelay() {
		return reviewCycleDelay;
	}

	public void setReviewCycleDelay(int reviewCycleDelay) {
		this.reviewCycleDelay = reviewCycleDelay;
	}

	public int getDiff() {
		return diff;
	}

	public void setDiff(int diff) {
		this.diff = diff;
	}

	public boolean isLateTask() {
		return lateTask;
	}

	public void setLateTask(boolean lateTask) {
		this.lateTask = lateTask;
	}

	public boolean isOwnLateTask() {
		return ownLateTask;
	}

	public void setOwnLateTask(boolean ownLateTask) {
		this.ownLateTask = ownLateTask;
	}

	public boolean isMainParticipant() {
		return mainParticipant;
	}

	public void setMainParticipant(boolean mainParticipant) {
		this.mainParticipant = mainParticipant;
	}

	public boolean isSampleControlReview() {
		return sampleControlReview;
	}

	public void setSampleControlReview(boolean sampleControlReview) {
		this.sampleControlReview = sampleControlReview;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroupDetails() {
		return groupDetails;
	}

	public void setGroupDetails(String groupDetails) {
		this.groupDetails = groupDetails;
	}

	public String getSubGroup() {
		return subGroup;
	}

	public void setSubGroup(String subGroup) {
		this.subGroup = subGroup;
	}

	public String getSubGroupDetails() {
		return subGroupDetails;
	}

	public void setSubGroupDetails(String subGroupDetails) {
		this.subGroupDetails = subGroupDetails;
	}

	public String getMainParticipantCommonName() {
		return mainParticipantCommonName;
	}

	public void setMainParticipantCommonName(String mainParticipantCommonName) {
		this.mainParticipantCommonName = mainParticipantCommonName;
	}

	public String getMainParticipantTaskRole() {
		return mainParticipantTaskRole;
	}

	public void setMainParticipantTaskRole(String mainParticipantTaskRole) {
		this.mainParticipantTaskRole = mainParticipantTaskRole;
	}

	public String getPlotOrderJobNumber() {
		return plotOrderJobNumber;
	}

	public void setPlotOrderJobNumber(String plotOrderJobNumber) {
		this.plotOrderJobNumber = plotOrderJobNumber;
	}

	public String getTaskStatusText() {
		return taskStatusText;
	}

	public void setTaskStatusText(String taskStatusText) {
		this.taskStatusText = taskStatusText;
	}

	public String getReviewCycleStatusText() {
		return reviewCycleStatusText;
	}

	public void setReviewCycleStatusText(String reviewCycleStatusText) {
		this.reviewCycleStatusText = reviewCycleStatusText;
	}

	public Date getUploaded() {
		return uploaded;
	}

	/**
	 * Stores only the date; uploadedFilterString keeps its old value.
	 */
	public void setUploaded(Date uploaded) {
		this.uploaded = uploaded;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Date getReviewed() {
		return reviewed;
	}

	public void setReviewed(Date reviewed) {
		this.reviewed = reviewed;
	}

	public String getReviewComment() {
		return reviewComment;
	}

	public void setReviewComment(String reviewComment) {
		this.reviewComment = reviewComment;
	}

	public void setReviewResult(String reviewResult) {
		this.reviewResult = reviewResult;
	}

	public String getReviewResult() {
		return reviewResult;
	}

	public Date getDoneDate() {
		return doneDate;
	}

	public void setDoneDate(Date doneDate) {
		this.doneDate = doneDate;
	}

	public String getDoneResult() {
		return doneResult;
	}

	public void setDoneResult(String doneResult) {
		this.doneResult = doneResult;
	}

	/**
	 * Returns the live list, so adding to it changes this task's results; it is null only after
	 * setReviewResultsOOo(null).
	 */
	public List<Object[]> getReviewResultsOOo() {
		return reviewResultsOOo;
	}

	/**
	 * Keeps the given list itself in place of the initial empty one, without copying its elements.
	 */
	public void setReviewResultsOOo(List<Object[]> reviewResultsOOo) {
		this.reviewResultsOOo = reviewResultsOOo;
	}

	public String getObjectPlannerNameOOo() {
		return objectPlannerNameOOo;
	}

	public void setObjectPlannerNameOOo(String objectPlannerNameOOo) {
		this.objectPlannerNameOOo = objectPlannerNameOOo;
	}

	public String getReviewCycleInstanceNameOOo() {
		return reviewCycleInstanceNameOOo;
	}

	public void setReviewCycleInstanceNameOOo(String reviewCycleInstanceNameOOo) {
		this.reviewCycleInstanceNameOOo = reviewCycleInstanceNameOOo;
	}

	public String getTaskStatusTextOOo() {
		return taskStatusTextOOo;
	}

	public void setTaskStatusTextOOo(String taskStatusTextOOo) {
		this.taskStatusTextOOo = taskStatusTextOOo;
	}

	public String getReviewCycleStatusTextOOo() {
		return reviewCycleStatusTextOOo;
	}

	public void setReviewCycleStatusTextOOo(String reviewCycleStatusTextOOo) {
		this.reviewCycleStatusTextOOo = reviewCycleStatusTextOOo;
	}

	public Date getTaskStatusDeadlineOOo() {
		return taskStatusDeadlineOOo;
	}

	public void setTaskStatusDeadlineOOo(Date taskStatusDeadlineOOo) {
		this.taskStatusDeadlineOOo = taskStatusDeadlineOOo;
	}

	public Date getReviewCycleStatusDeadlineOOo() {
		return reviewCycleStatusDeadlineOOo;
	}

	public void setReviewCycleStatusDeadlineOOo(
			Date reviewCycleStatusDeadlineOOo) {
		this.reviewCycleStatusDeadlineOOo = reviewCycleStatusDeadlineOOo;
	}

	public String getDoneDateFilterString() {
		return doneDateFilterString;
	}

	/**
	 * Stores only the text; doneDate is left unchanged.
	 */
	public void setDoneDateFilterString(String doneDateFilterString) {
		this.doneDateFilterString = doneDateFilterString;
	}

	public String getUploadedFilterString() {
		return uploadedFilterString;
	}

	public void setUploadedFilterString(String uploadedFilterString) {
		this.uploadedFilterString = uploadedFilterString;
	}

	public String getReviewedFilterString() {
		return reviewedFilterString;
	}

	public void setReviewedFilterString(String reviewedFilterString) {
		this.reviewedFilterString = reviewedFilterString;
	}

	public void setOwnSignatureFolderTask(boolean ownSignatureFolderTask) {
		this.ownSignatureFolderTask = ownSignatureFolderTask;
	}

	public boolean isOwnSignatureFolderTask() {
		return ownSignatureFolderTask;
	}

	/**
	 * Stored independently of the sampleControlReview flag, so a text can be present while the
	 * flag is false.
	 */
	public void setSampleControlReviewResultOptionText(
			String sampleControlReviewResultOptionText) {
		this.sampleControlReviewResultOptionText = sampleControlReviewResultOptionText;
	}

	public String getSampleControlReviewResultOptionText() {
		return sampleControlReviewResultOptionText;
	}
}
