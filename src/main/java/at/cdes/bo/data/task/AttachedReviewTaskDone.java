package at.cdes.bo.data.task;

import at.cdes.bo.data.cycle.ReviewCyclePositionResult;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

/**
 * Finished review task; isActive is always false. The default constructor and the constructor from
 * an open task both call setDone(true).
 */
public class AttachedReviewTaskDone extends DocumentVersionTaskBase implements
		Serializable, ReviewableTaskDone, ReviewCycleNodeInstanceTaskQuery {

	private static final long serialVersionUID = 1L;

	private String realmDescription;

	private java.util.Calendar obsoletedDate;

	private java.util.Calendar doneDate;

	private Map reviewCyclePositionResults;

	private Integer reviewCycleNodeInstanceId;

	private boolean sampleControlReview;

	/**
	 * Default Constructor
	 */
	public AttachedReviewTaskDone() {
		super();
		setDone(true);
	}

	/**
	 * Copy Constructor
	 * @param task Task to copy
	 */
	public AttachedReviewTaskDone(AttachedReviewTask task) {
		// Builds a done task from an open one. It carries over the realm description, node
		// instance id and sample control flag; the result map and both dates stay null until set.
		super(task);
		this.setRealmDescription(task.getRealmDescription());
		this.reviewCycleNodeInstanceId = task.getReviewCycleNodeInstanceId();
		this.sampleControlReview = task.isSampleControlReview();
		setDone(true);
	}

	/**
	 * Copy Constructor
	 * @param task Task to copy
	 */
	public AttachedReviewTaskDone(AttachedReviewTaskDone task) {
		super(task);
		this.realmDescription = task.getRealmDescription();
		this.sampleControlReview = task.isSampleControlReview();
		this.obsoletedDate = task.getObsoletedDate();
		this.doneDate = task.getDoneDate();
		this.reviewCycleNodeInstanceId = task.getReviewCycleNodeInstanceId();
		// The result map reference is shared with the source task, not copied.
		this.reviewCyclePositionResults = task.getReviewCyclePositionResults();
	}

	/**
	 * Realm Description
	 * @return Realm Description
	 */
	public String getRealmDescription() {
		return realmDescription;
	}

	/**
	 * Realm Description
	 * @param realmDescpription Realm Description
	 */
	public void setRealmDescription(String realmDescpription) {
		this.realmDescription = realmDescpription;
	}

	/**
	 * Obsoleted Date
	 * @return Obsoleted Date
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
	 * @return Is Active
	 */
	public boolean isActive() {
		return false;
	}

	/**
	 * Name to display
	 * @return Name to display
	 */
	public String getDisplayName() {
		return getName();
	}

	/**
	 * Action image name
	 * @return Action image name
	 */
	public String getActionImageName() {
		return "red.png";
	}

	/**
	 * Creates Realm Description from ReviewCycleReleases
	 */
	public void makeRealmDescription() {

		// Works like the open task's version but over result values, which must be
		// ReviewCyclePositionResult. Realms A and B give "A, B", an empty map gives "", and an
		// unset map throws.
		Iterator it = reviewCyclePositionResults.values().iterator();
		realmDescription = "";
		while (it.hasNext()) {
			ReviewCyclePositionResult r = (ReviewCyclePositionResult) it.next();
			// The separator is added only once a code is already present, so there is no leading
			// comma.
			if (realmDescription.length() > 0)
				realmDescription += ", ";
			realmDescription += r.getRealm().getCode();
		}

	}

	/**
	 * Review Cycle Position Results
	 * @return Review Cycle Position Results
	 */
	public Map getReviewCyclePositionResults() {
		return reviewCyclePositionResults;
	}

	/**
	 * Review Cycle Position Results
	 * @param reviewCyclePositionResults Review Cycle Position Results
	 */
	public void setReviewCyclePositionResults(Map reviewCyclePositionResults) {
		this.reviewCyclePositionResults = reviewCyclePositionResults;
	}

	public Object accept(TaskVisitor visitor) {
		return visitor.visit(this);
	}

	public java.util.Calendar getDoneDate() {
		return doneDate;
	}

	public void setDoneDate(java.util.Calendar doneDate) {
		this.doneDate = doneDate;
	}

	public boolean isSampleControlReview() {
		return sampleControlReview;
	}

	public void setSampleControlReview(boolean sampleControlReview) {
		this.sampleControlReview = sampleControlReview;
	}

	public Integer getReviewCycleNodeInstanceId() {
		return reviewCycleNodeInstanceId;
	}

	public void setReviewCycleNodeInstanceId(Integer reviewCycleNodeInstanceId) {
		this.reviewCycleNodeInstanceId = reviewCycleNodeInstanceId;
	}

}
