/*
 * Represents a finished cell-connection selection. It keeps the target description, node instance
 * id, a single ReviewCycleCellConnectionResult and its own done and obsoleted dates. Every
 * constructor sets the done flag, and isActive always answers false. Built from an open
 * SelectCellConnectionTask, it takes only the target and node instance id; the copy constructor
 * takes every field. The display name follows the same rule as the open task.
 */
package at.cdes.bo.data.task;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;

import java.util.Calendar;

/**
 * 
 * @hibernate.class table="SelectCellConnectionTaskDone" lazy="true" polymorphism = "explicit"
 * @hibernate.joined-subclass-key column="id"
 */
public class SelectCellConnectionTaskDone extends DocumentVersionTaskBase implements
    ReviewCycleNodeInstanceTaskQuery {
  private static final long serialVersionUID = -7258347171097907992L;
  private String targetDescription;
  private Calendar obsoletedDate;
  private Calendar doneDate;
  private Integer reviewCycleNodeInstanceId;
  private ReviewCycleCellConnectionResult reviewCycleCellConnectionResult;

  public SelectCellConnectionTaskDone() {
    super();
    setDone(true);
  }

  /**
   * The result and both dates are left null here and stay so until set through their setters.
   */
  public SelectCellConnectionTaskDone(SelectCellConnectionTask task) {
    super(task);
    this.targetDescription = task.getTargetDescription();
    this.reviewCycleNodeInstanceId = task.getReviewCycleNodeInstanceId();
    setDone(true);
  }

  /**
   * Copies all five fields on top of super(task); the result object is shared by reference, not
   * cloned.
   */
  public SelectCellConnectionTaskDone(SelectCellConnectionTaskDone task) {
    super(task);
    this.targetDescription = task.getTargetDescription();
    this.obsoletedDate = task.getObsoletedDate();
    this.doneDate = task.getDoneDate();
    this.reviewCycleCellConnectionResult = task.getReviewCycleCellConnectionResult();
    this.reviewCycleNodeInstanceId = task.getReviewCycleNodeInstanceId();
    setDone(true);
  }

  /**
   * @hibernate.property not-null="true"
   * @struts.validator type="required"
   * @struts.validator type="mask" msgkey="errors.notno" msgname="personNo"
   * @struts.validator-var name="mask" value="no"
   */
  public String getTargetDescription() {
    return targetDescription;
  }

  public void setTargetDescription(String targetDescpription) {
    this.targetDescription = targetDescpription;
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

  /**
   * Appends the target after a space when it is not null, so name "Select" and target "B2" give
   * "Select B2"; a null target leaves the plain name.
   */
  public String getDisplayName() {
    if (getTargetDescription() != null) {
      return getName() + " " + getTargetDescription();
    }
    return getName();
  }

  /**
   * Fixed icon name: this finished type uses "red.png", where the open type uses "upload.gif".
   */
  public String getActionImageName() {
    return "red.png";
  }

  public ReviewCycleCellConnectionResult getReviewCycleCellConnectionResult() {
    return reviewCycleCellConnectionResult;
  }

  public void setReviewCycleCellConnectionResult(
      ReviewCycleCellConnectionResult reviewCycleCellConnectionResult) {
    this.reviewCycleCellConnectionResult = reviewCycleCellConnectionResult;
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
  public Integer getReviewCycleNodeInstanceId() {
    return reviewCycleNodeInstanceId;
  }

  public void setReviewCycleNodeInstanceId(Integer reviewCycleNodeInstanceId) {
    this.reviewCycleNodeInstanceId = reviewCycleNodeInstanceId;
  }

}
