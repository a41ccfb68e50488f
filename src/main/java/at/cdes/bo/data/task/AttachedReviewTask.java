package at.cdes.bo.data.task;

import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

/**
 * Open review task on a document version. isActive is always true and the done and obsoleted dates
 * are always null, unlike in AttachedReviewTaskDone.
 */
public class AttachedReviewTask extends DocumentVersionTaskBase implements
		Serializable, ReviewableTask, ReviewCycleNodeInstanceTaskQuery {

	private static final long serialVersionUID = 1L;

	private String realmDescription;

	private Map reviewCyclePositionReleases;

	private Integer reviewCycleNodeInstanceId;

	private boolean isSampleControlReview;

	private int taskStatus;

	/**
	 * Default Constructor
	 */
	public AttachedReviewTask() {
		super();
	}

	/**
	 * Copy Constructor
	 * @param task Task to copy
	 */
	public AttachedReviewTask(AttachedReviewTask task) {
		super(task);
		realmDescription = task.getRealmDescription();
		// The map reference is shared with the source task, so a change through either task shows
		// in both.
		reviewCyclePositionReleases = task.getReviewCyclePositionReleases();
		reviewCycleNodeInstanceId = task.getReviewCycleNodeInstanceId();
		isSampleControlReview = task.isSampleControlReview();
		taskStatus = task.getTaskStatus();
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
	 * Name to be displayed
	 */
	public String getDisplayName() {
		return getName();
	}

	/**
	 * Action Image Name
	 */
	public String getActionImageName() {
		return "planpruefung_durchfuehren.gif";
	}

	/**
	 * Review Cycle Position Releases
	 * @return Review Cycle Position Releases
	 */
	public Map getReviewCyclePositionReleases() {
		return reviewCyclePositionReleases;
	}

	/**
	 * Review Cycle Position Releases
	 * @param reviewCyclePositionReleases Review Cycle Position Releases
	 */
	public void setReviewCyclePositionReleases(
			Map reviewCyclePositionReleases) {
		this.reviewCyclePositionReleases = reviewCyclePositionReleases;
	}

	/**
	 * Creates Realm Description from ReviewCycleReleases
	 */
	public void makeRealmDescription() {

		// Joins the realm codes of all release values with ", " in the map's iteration order; for
		// example, realms A and B give "A, B". An empty map yields "". The map must be set and its
		// values must be AttachedReviewCyclePositionImpl, or this throws.
		Iterator it = reviewCyclePositionReleases.values().iterator();
		realmDescription = "";
		while (it.hasNext()) {
			AttachedReviewCyclePositionImpl r = (AttachedReviewCyclePositionImpl) it
					.next();
			// The separator goes only before the second and later codes, so there is no leading
			// comma.
			if (realmDescription.length() > 0)
				realmDescription += ", ";
			realmDescription += r.getRealm().getCode();
		}

	}

	/**
	 * @return Is Active
	 */
	public boolean isActive() {
		return true;
	}

	public Calendar getObsoletedDate() {
		return null;
	}

	public Object accept(TaskVisitor visitor) {
		return visitor.visit(this);
	}

	public Integer getReviewCycleNodeInstanceId() {
		return reviewCycleNodeInstanceId;
	}

	public void setReviewCycleNodeInstanceId(Integer reviewCycleNodeInstanceId) {
		this.reviewCycleNodeInstanceId = reviewCycleNodeInstanceId;
	}

	public Calendar getDoneDate() {
		return null;
	}

	public boolean isSampleControlReview() {
		return isSampleControlReview;
	}

	public void setSampleControlReview(boolean isSampleControlReview) {
		this.isSampleControlReview = isSampleControlReview;
	}

	public int getTaskStatus() {
		return this.taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	/**
	 * Only TASK_IN_SIGNATURE_FOLDER counts as being in the signature folder; any other value,
	 * including the default TASK_UNREVIEWED, does not.
	 */
	public boolean isTaskInSignatureFolder() {
		return this.taskStatus == TASK_IN_SIGNATURE_FOLDER;
	}

}
