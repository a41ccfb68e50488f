/*
 * Holds a set of schedule values for a review task: durations, deadlines, begin and end dates,
 * urgency, localisation and two delta values. It is filled through its setters, and copyToTask
 * then pushes part of the set onto a ReviewTask. The Hibernate tags mark which values are
 * persisted and which are declared not-null.
 */
package at.cdes.bo.data.task;

import at.cdes.bo.data.localisation.Localisation;

import java.util.Calendar;

public class TaskDateHolder {
  /**
   * Plain ints default to 0, so the not-null int columns always have a value, while the Calendar
   * fields start null and need setting before the values are stored.
   */
  private int remainingCycleDuration;
  private int remainingCycleDurationMin;
  private int nodeDuration;
  private int nodeDurationMin;
  private Calendar beginDate;
  private Calendar overallEndDate;
  private Calendar contractualDeadline;
  private Calendar nodeOptimalDeadline;
  private Calendar optimalDeadline;
  /**
   * The holder puts no range on urgency; ReviewCycleTask defines levels 0 to 3.
   */
  private int urgency;
  private Calendar minimalDeadline;
  private Calendar requiredEndDate;
  private Localisation localisation;
  private int deltaT;
  private int minDeltaT;

  /**
   * @hibernate.property type="calendar"
   */
  public Calendar getContractualDeadline() {
    return contractualDeadline;
  }

  public void setContractualDeadline(Calendar contractualDeadline) {
    this.contractualDeadline = contractualDeadline;
  }

  /**
   * @hibernate.component
   */
  public Localisation getLocalisation() {
    return localisation;
  }

  public void setLocalisation(Localisation localisation) {
    this.localisation = localisation;
  }

  /**
   * @hibernate.property type="calendar" not-null="true"
   */
  public Calendar getMinimalDeadline() {
    return minimalDeadline;
  }

  public void setMinimalDeadline(Calendar minimalDeadline) {
    this.minimalDeadline = minimalDeadline;
  }

  /**
   * @hibernate.property not-null="true"
   */
  public int getNodeDuration() {
    return nodeDuration;
  }

  public void setNodeDuration(int nodeDuration) {
    this.nodeDuration = nodeDuration;
  }

  /**
   * @hibernate.property
   */
  public int getNodeDurationMin() {
    return nodeDurationMin;
  }

  public void setNodeDurationMin(int nodeDurationMin) {
    this.nodeDurationMin = nodeDurationMin;
  }

  /**
   * @hibernate.property type="calendar" not-null="true"
   */
  public Calendar getOverallEndDate() {
    return overallEndDate;
  }

  public void setOverallEndDate(Calendar overallEndDate) {
    this.overallEndDate = overallEndDate;
  }

  /**
   * @hibernate.property not-null="true"
   */
  public int getRemainingCycleDuration() {
    return remainingCycleDuration;
  }

  public void setRemainingCycleDuration(int remainingCycleDuration) {
    this.remainingCycleDuration = remainingCycleDuration;
  }

  /**
   * @hibernate.property not-null="true"
   */
  public int getRemainingCycleDurationMin() {
    return remainingCycleDurationMin;
  }

  public void setRemainingCycleDurationMin(int remainingCycleDurationMin) {
    this.remainingCycleDurationMin = remainingCycleDurationMin;
  }

  /**
   * @hibernate.property type="calendar" not-null="true"
   */
  public Calendar getRequiredEndDate() {
    return requiredEndDate;
  }

  public void setRequiredEndDate(Calendar requiredEndDate) {
    this.requiredEndDate = requiredEndDate;
  }

  /**
   * @hibernate.property type="calendar" not-null="true"
   */
  public Calendar getBeginDate() {
    return beginDate;
  }

  /**
   * The parameter is named planDate but sets beginDate, the same value copyToTask hands to the
   * task's setBeginDate.
   */
  public void setBeginDate(Calendar planDate) {
    this.beginDate = planDate;
  }

  /**
   * @hibernate.property type="calendar" not-null="true"
   */
  public Calendar getNodeOptimalDeadline() {
    return nodeOptimalDeadline;
  }

  public void setNodeOptimalDeadline(Calendar nodeOptimalDeadline) {
    this.nodeOptimalDeadline = nodeOptimalDeadline;
  }

  /**
   * @hibernate.property type="calendar" not-null="true"
   */
  public Calendar getOptimalDeadline() {
    return optimalDeadline;
  }

  public void setOptimalDeadline(Calendar optimalDeadline) {
    this.optimalDeadline = optimalDeadline;
  }

  /**
   * @hibernate.property not-null="true"
   */
  public int getUrgency() {
    return urgency;
  }

  public void setUrgency(int urgency) {
    this.urgency = urgency;
  }

  /**
   * @hibernate.property
   */
  public int getDeltaT() {
    return deltaT;
  }

  public void setDeltaT(int deltaT) {
    this.deltaT = deltaT;
  }

  /**
   * @hibernate.property
   */
  public int getMinDeltaT() {
    return minDeltaT;
  }

  public void setMinDeltaT(int minDeltaT) {
    this.minDeltaT = minDeltaT;
  }

  /**
   * Copies ten of the fifteen values onto the given task and returns that same task, typed as
   * DocumentVersionTaskBase. The two remaining cycle durations, both node durations and
   * requiredEndDate are not carried over. No Calendar or Localisation copies are made in this
   * method; each is passed exactly as its getter returns it.
   */
  public DocumentVersionTaskBase copyToTask(ReviewTask task) {
    task.setBeginDate(getBeginDate());
    task.setContractualDeadline(getContractualDeadline());
    task.setDeltaT(getDeltaT());
    task.setLocalisation(getLocalisation());
    task.setMinDeltaT(getMinDeltaT());
    task.setMinimalDeadline(getMinimalDeadline());
    task.setNodeOptimalDeadline(getNodeOptimalDeadline());
    task.setOptimalDeadline(getOptimalDeadline());
    task.setOverallEndDate(getOverallEndDate());
    task.setUrgency(getUrgency());
    return task;
  }
}
