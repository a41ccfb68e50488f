/*
 * Represents an open task for selecting a review-cycle cell connection. It holds a map of
 * review-cycle cell connections, a target description and the node instance id it belongs to.
 * TaskStateValidator compares that id with the document version's current node instance. The
 * display name appends the target to the task name when present, and the task always reports
 * itself active.
 */
package at.cdes.bo.data.task;

import java.util.Map;

/**
 * 
 * @hibernate.class table="SelectCellConnectionTask" lazy="true" polymorphism = "explicit"
 * @hibernate.joined-subclass-key column="id"
 */

public class SelectCellConnectionTask extends DocumentVersionTaskBase implements
    ReviewCycleNodeInstanceTaskQuery {

  private static final long serialVersionUID = 9110142845427021773L;
  private String targetDescription;
  private Map reviewCycleCellConnections;
  private Integer reviewCycleNodeInstanceId;

  public SelectCellConnectionTask() {
    super();
  }

  /**
   * Copies the three fields; the connections map is assigned by reference and shared with the
   * source.
   */
  public SelectCellConnectionTask(SelectCellConnectionTask task) {
    super(task);
    this.targetDescription = task.getTargetDescription();
    this.reviewCycleCellConnections = task.getReviewCycleCellConnections();
    this.reviewCycleNodeInstanceId = task.getReviewCycleNodeInstanceId();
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
   * With name "Select" and target "B2" this gives "Select B2"; a null target gives just the name,
   * while an empty target still appends a trailing space.
   */
  public String getDisplayName() {
    if (getTargetDescription() != null) {
      return getName() + " " + getTargetDescription();
    }
    return getName();

  }

  public String getActionImageName() {
    return "upload.gif";
  }

  public Map getReviewCycleCellConnections() {
    return reviewCycleCellConnections;
  }

  public void setReviewCycleCellConnections(Map reviewCycleCellConnections) {
    this.reviewCycleCellConnections = reviewCycleCellConnections;
  }

  public boolean isActive() {
    return true;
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

}
