/*
 * Represents a finished review task. It keeps review-cycle position results instead of releases, a
 * comma-joined realm-code text, the node instance id, a sample-control flag and its own done and
 * obsoleted dates. Every constructor sets the done flag, and isActive always answers false. Built
 * from an open ReviewTask, it carries over only the text, node instance id and flag. Built from an
 * AttachedReviewTaskDone, it carries over every field, including the dates and results.
 */
package at.cdes.bo.data.task;

import at.cdes.bo.data.cycle.ReviewCyclePositionResult;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

/**
 * @hibernate.class table="ReviewTaskDone" lazy="true" polymorphism = "explicit"
 * @hibernate.joined-subclass-key column="id"
 */

public class ReviewTaskDone extends DocumentVersionTaskBase  implements ReviewableTaskDone,
    ReviewCycleNodeInstanceTaskQuery {
  private static final long serialVersionUID = -5086427498855860514L;
  private String realmDescription;
  private Calendar obsoletedDate;
  private Calendar doneDate;
  private Map reviewCyclePositionResults;
  private boolean sampleControlReview;
  private Integer reviewCycleNodeInstanceId;

  public ReviewTaskDone() {
    super();
    setDone(true);
  }

  /**
   * The results map and both dates are not taken from the open task, so they stay null until set;
   * the realm text is copied as it is, not rebuilt.
   */
  public ReviewTaskDone(ReviewTask task) {
    super(task);
    setRealmDescription(task.getRealmDescription());
    this.reviewCycleNodeInstanceId = task.getReviewCycleNodeInstanceId();
    this.sampleControlReview = task.isSampleControlReview();
    setDone(true);
  }

  /**
   * The results map is assigned by reference, so both objects share the map the source returns.
   */
  public ReviewTaskDone(AttachedReviewTaskDone task) {
    super(task);
    this.realmDescription = task.getRealmDescription();
    this.sampleControlReview = task.isSampleControlReview();
    this.obsoletedDate = task.getObsoletedDate();
    this.doneDate = task.getDoneDate();
    this.reviewCycleNodeInstanceId = task.getReviewCycleNodeInstanceId();
    this.reviewCyclePositionResults = task.getReviewCyclePositionResults();
    setDone(true);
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

  /**
   * @hibernate.property type="calendar"
   */
  public Calendar getObsoletedDate() {
    return obsoletedDate;
  }

  public void setObsoletedDate(Calendar obsoletedDate) {
    this.obsoletedDate = obsoletedDate;
  }

  public boolean isActive() {
    return false;
  }

  public String getDisplayName() {
    return getName();
  }

  public String getActionImageName() {
    return "red.png";
  }

  /**
   * Rebuilds the text from the results map by the same rule as ReviewTask: each result's realm
   * code joined by ", " in iteration order, or an empty string for an empty map. Call it only
   * after the results are set, since a null map throws, which is the state of an instance just
   * built from an open ReviewTask.
   */
  public void makeRealmDescription() {
    Iterator it = reviewCyclePositionResults.values().iterator();
    realmDescription = "";
    while (it.hasNext()) {
      ReviewCyclePositionResult r = (ReviewCyclePositionResult)it.next();
      if (realmDescription.length() > 0) {
        realmDescription = realmDescription + ", ";
      }
      realmDescription = realmDescription + r.getRealm().getCode();
    }
  }

  public Map getReviewCyclePositionResults() {
    return reviewCyclePositionResults;
  }

  public void setReviewCyclePositionResults(Map reviewCyclePositionResults) {
    this.reviewCyclePositionResults = reviewCyclePositionResults;
  }

  public Object accept(TaskVisitor visitor) {
    return visitor.visit(this);
  }


  /**
   * @hibernate.property type="calendar"
   */
  public Calendar getDoneDate() {
    return doneDate;
  }

  public void setDoneDate(Calendar doneDate) {
    this.doneDate = doneDate;
  }

  /**
   * @hibernate.property
   */
  public boolean isSampleControlReview() {
    return sampleControlReview;
  }

  public void setSampleControlReview(boolean sampleControlReview) {
    this.sampleControlReview = sampleControlReview;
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

}
