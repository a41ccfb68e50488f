package at.cdes.bo.data.task;

import at.cdes.bo.data.cycle.ReviewCycleEntryResult;

import java.util.Calendar;

/**
 * Finished review cycle entry task; every constructor calls setDone(true). Only the copy from
 * another done task also carries over the dates and the entry result.
 */
public class ReviewCycleEntryTaskDone extends DocumentTask implements
		ReviewCycleTask {

	private static final long serialVersionUID = 3693397911631892661L;

	private java.util.Calendar obsoletedDate;

	private java.util.Calendar doneDate;
	
	private Calendar overallEndDate;

	private Integer reviewCycleId;

	private ReviewCycleEntryResult reviewCycleEntryResult;

	/**
	 * Default Constructor
	 */
	public ReviewCycleEntryTaskDone() {
		// Runs after the implicit no-argument DocumentTask constructor.
		setDone(true);
	}

	/**
	 * Copy Constructor
	 * @param task Task to copy
	 */
	public ReviewCycleEntryTaskDone(ReviewCycleEntryTaskDone task) {
		super(task);
		// Called after super(task), so the task ends up marked done whatever the base copy set.
		setDone(true);
		reviewCycleId = task.getReviewCycleId();
		overallEndDate = task.getOverallEndDate();
		obsoletedDate = task.getObsoletedDate();
		doneDate = task.getDoneDate();
		reviewCycleEntryResult = task.getReviewCycleEntryResult();

	}

	/**
	 * Copy Constructor
	 * @param task Task to copy
	 */
	public ReviewCycleEntryTaskDone(ReviewCycleEntryTask task) {
		// From an open task only the cycle id and overall end date are added. The dates and entry
		// result stay null until set.
		super(task);
		setDone(true);
		reviewCycleId = task.getReviewCycleId();
		overallEndDate = task.getOverallEndDate();
	}

	public String getActionImageName() {
		return "upload.gif";
	}

	/**
	 * Done Date
	 * @return Done Date
	 */
	public java.util.Calendar getDoneDate() {
		return doneDate;
	}

	/**
	 * Done Date
	 * @param doneDate Done Date
	 */
	public void setDoneDate(java.util.Calendar doneDate) {
		this.doneDate = doneDate;
	}

	/**
	 * Obsoleted Date
	 * @return obsoletedDate
	 */
	public java.util.Calendar getObsoletedDate() {
		return obsoletedDate;
	}

	/**
	 * Obsoleted Date
	 * @param obsoletedDate Obsoleted Date
	 */
	public void setObsoletedDate(java.util.Calendar obsoletedDate) {
		this.obsoletedDate = obsoletedDate;
	}

	/**
	 * Review Cycle Entry Result
	 * @return Review Cycle Entry Result
	 */
	public ReviewCycleEntryResult getReviewCycleEntryResult() {
		return reviewCycleEntryResult;
	}

	/**
	 * Review Cycle Entry Result
	 * @param reviewCycleEntryResult Review Cycle Entry Result
	 */
	public void setReviewCycleEntryResult(
			ReviewCycleEntryResult reviewCycleEntryResult) {
		this.reviewCycleEntryResult = reviewCycleEntryResult;
	}

	public Object accept(TaskVisitor visitor) {
		return visitor.visit(this);
	}

	public String getDisplayName() {
		return getName();
	}

	/**
	 * Review Cycle Id
	 * @return Review Cycle Id
	 */
	public Integer getReviewCycleId() {
		return reviewCycleId;
	}

	/**
	 * Review Cycle Id
	 * @param reviewCycleId Review Cycle Id
	 */
	public void setReviewCycleId(Integer reviewCycleId) {
		this.reviewCycleId = reviewCycleId;
	}

	/**
	 * Overall End Date
	 * @return Overall End Date
	 */
	public java.util.Calendar getOverallEndDate() {
		return overallEndDate;
	}

	/**
	 * Overall End Date
	 * @param overallEndDate Overall End Date
	 */
	public void setOverallEndDate(Calendar overallEndDate) {
		this.overallEndDate = overallEndDate;
	}

	/**
	 * As in the open task, urgency is always 0 and setUrgency does nothing.
	 */
	public int getUrgency() {
		return 0;
	}

	public void setUrgency(int u) {
	}

}
