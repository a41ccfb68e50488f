/*
 * Represents an open review task on a document version. It keeps a map of review-cycle position
 * releases, a comma-joined text of their realm codes, the id of the review-cycle node instance it
 * belongs to, a sample-control flag and a status int. makeRealmDescription derives the text from
 * the map, so the map must be set first. The task reports itself active and returns null for its
 * done and obsoleted dates; among the visitor overloads shown, it matches the ReviewableTask one.
 */
package at.cdes.bo.data.task;

import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

/**
 * @hibernate.class table="ReviewTask" lazy="true" polymorphism = "explicit"
 * @hibernate.joined-subclass-key column="id"
 */

public class ReviewTask extends DocumentVersionTaskBase implements Serializable, ReviewableTask, ReviewCycleNodeInstanceTaskQuery {
  private static final long serialVersionUID = 1L;
  private String realmDescription;
  private Map reviewCyclePositionReleases;
  private Integer reviewCycleNodeInstanceId;
  private boolean isSampleControlReview;
  private int taskStatus;

  public ReviewTask() {
    super();
  }

  /**
   * Copies field by field; the releases map is assigned by reference, so both tasks share the map
   * the source returns.
   */
  public ReviewTask(ReviewTask task) {
    super(task);
    this.realmDescription = task.getRealmDescription();
    this.reviewCyclePositionReleases = task.getReviewCyclePositionReleases();
    this.reviewCycleNodeInstanceId = task.getReviewCycleNodeInstanceId();
    this.isSampleControlReview = task.isSampleControlReview();
    this.taskStatus = task.getTaskStatus();
  }

  /**
   * @hibernate.property not-null="true"
   * @struts.validator type="required"
   * @struts.validator type="mask" msgkey="errors.notno" msgname="personNo"
   * @struts.validator-var name="mask" value="no"
   */
  public String getRealmDescription() {
    return realmDescription;
  }

  public void setRealmDescription(String realmDescpription) {
    this.realmDescription = realmDescpription;
  }

  public String getDisplayName() {
    return getName();
  }

  public String getActionImageName() {
    return "planpruefung_durchfuehren.gif";
  }

  public Map getReviewCyclePositionReleases() {
    return reviewCyclePositionReleases;
  }

  public void setReviewCyclePositionReleases(Map reviewCyclePositionReleases) {
    this.reviewCyclePositionReleases = reviewCyclePositionReleases;
  }

  /**
   * Rebuilds the text from scratch, joining each release's realm code with ", " in the map's
   * iteration order. Codes A and B give "A, B", an empty map gives an empty string, and a null map
   * throws.
   */
  public void makeRealmDescription() {
    Iterator it = reviewCyclePositionReleases.values().iterator();
    realmDescription = "";
    while (it.hasNext()) {
      ReviewCyclePositionRelease r = (ReviewCyclePositionRelease)it.next();
      if (realmDescription.length() > 0) {
        realmDescription = realmDescription + ", ";
      }
      realmDescription = realmDescription + r.getRealm().getCode();
    }
  }

  public boolean isActive() {
    return true;
  }

  /**
   * @hibernate.property type="calendar"
   */
  public Calendar getObsoletedDate() {
    // No field backs this, so the value is null whatever the task's state.
    return null;
  }

  public Object accept(TaskVisitor visitor) {
    return visitor.visit(this);
  }

  /**
   * @hibernate.property
   */
  public Integer getReviewCycleNodeInstanceId() {
    return reviewCycleNodeInstanceId;
  }

  public void setReviewCycleNodeInstanceId(Integer reviewCycleNodeInstanceId) {
    this.reviewCycleNodeInstanceId = reviewCycleNodeInstanceId;
  }

  /**
   * Likewise always null; ReviewTaskDone holds a real done date.
   */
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
    return taskStatus;
  }

  public void setTaskStatus(int taskStatus) {
    this.taskStatus = taskStatus;
  }

  /**
   * A status of 0, which is both the int default and TASK_UNREVIEWED, gives false.
   */
  public boolean isTaskInSignatureFolder() {
    return taskStatus == TASK_IN_SIGNATURE_FOLDER;
  }
}
