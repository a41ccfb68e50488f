package at.cdes.bo.data.task;

import java.util.Calendar;

/**
 * Open entry task of a review cycle, bound to a whole document through DocumentTask. It always
 * reports null done and obsoleted dates.
 */
public class ReviewCycleEntryTask extends DocumentTask implements
		ReviewCycleTask {

	private static final long serialVersionUID = -4632464918404067261L;

	private Integer reviewCycleId;

	private Calendar overallEndDate;

	/**
	 * Default Constructor
	 */
	public ReviewCycleEntryTask() {
		super();
	}

	/**
	 * Copy Constructor
	 * @param task Task to copy
	 */
	public ReviewCycleEntryTask(ReviewCycleEntryTask task) {
		super(task);
		reviewCycleId = task.getReviewCycleId();
		overallEndDate = task.getOverallEndDate();

	}

	/**
	 * Overall End Date
	 * @return Overall End Date
	 */
	public Calendar getOverallEndDate() {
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

	public Object accept(TaskVisitor visitor) {
		return visitor.visit(this);
	}

	public String getDisplayName() {
		return getName();
	}

	public String getActionImageName() {
		return "upload.gif";
	}

	public Calendar getObsoletedDate() {
		return null;
	}

	public Calendar getDoneDate() {
		return null;
	}

	/**
	 * Urgency is fixed at 0 and setUrgency ignores its argument, so callers cannot raise it for
	 * this task type.
	 */
	public int getUrgency() {
		return 0;
	}

	public void setUrgency(int u) {
	}


}
