package at.cdes.bo.data.search;

import at.cdes.bo.data.task.ReviewCycleTask;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.date.HolidayCalculator;

import java.util.Calendar;
import java.util.Date;

/**
 * Reviewcycle status search.
 * 
 */
public class ReviewCycleStatusSearch extends Search {

  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Delay state: no delay.
   */
  public static final int NODELAY = 1;
  /**
   * Delay state: delay.
   */
  public static final int DELAY = 2;
  /**
   * Delay state: long delay.
   */
  public static final int LONGDELAY = 3;
  /**
   * Document status.
   */
  private int documentStatus;
  /**
   * Reviewcycle id.
   */
  private Integer reviewCycleId;
  /**
   * Reviewcycle cell id.
   */
  private Integer reviewCycleCellId;
  /**
   * Reviewcycle cell id.
   */
  private Integer reviewCycleCellId2;
  /**
   * Reviewcycle node id.
   */
  private Integer reviewCycleNodeId;
  /**
   * Reviewcycle node id.
   */
  private Integer reviewCycleNodeId2;
  /**
   * Object id.
   */
  private Integer objectId;
  /**
   * Filter own objects.
   */
  private boolean filterOwnObjects;
  /**
   * Days of delay.
   */
  private int daysOfDelay;
  /**
   * Document version name.
   */
  private String documentVersionName;
  /**
   * Document content.
   */
  private String documentContent;
  /**
   * Uploaded from.
   */
  private Date uploadedFrom = null;
  /**
   * Uploaded to.
   */
  private Date uploadedTo = null;
  /**
   * Use release date.
   */
  private boolean useReleaseDate;
  /**
   * Document type id.
   */
  private Integer documentTypeId = null;
  /**
   * Size per page.
   */
  private Integer sizePerPage = 20;
  /**
   * Project participation id.
   */
  private Integer projectParticipationId;
  /**
   * With inactivated objects.
   */
  private boolean withInactivatedObjects;

  /**
   * Is with inactivated objects.
   * 
   * @return with inactivated objects.
   */
  public boolean isWithInactivatedObjects() {
    return withInactivatedObjects;
  }

  /**
   * Sets the with inactivated objects.
   * 
   * @param withInactivatedObjects - with inactivated objects.
   */
  public void setWithInactivatedObjects(boolean withInactivatedObjects) {
    this.withInactivatedObjects = withInactivatedObjects;
  }

  /**
   * Constructor.
   */
  public ReviewCycleStatusSearch() {
  }

  /**
   * Constructor.
   * 
   * @param name
   *          - the name.
   */
  public ReviewCycleStatusSearch(String name) {
    // A search built from a name always starts with id 0. setName and setId are inherited from
    // Search.
    this();
    super.setName(name);
    super.setId(0);
  }

  /**
   * Is empty.
   * 
   * @return empty.
   */
  public boolean isEmpty() {
    // Counts as empty when no criterion is set: zero, negative, null or zero-length values all
    // count as unset, while a string of spaces counts as set. filterOwnObjects, useReleaseDate,
    // withInactivatedObjects and sizePerPage are not looked at.
    if ((daysOfDelay <= 0)
        && (documentStatus <= 0)
        && (objectId == null || objectId <= 0)
        && uploadedFrom == null
        && uploadedTo == null
        && (documentTypeId == null || documentTypeId <= 0)
        && (projectParticipationId == null || projectParticipationId <= 0)
        && (documentVersionName == null || documentVersionName.length() <= 0)
        && (documentContent == null || documentContent.length() <= 0)
        && (reviewCycleId == null || reviewCycleId <= 0)
        && (reviewCycleCellId == null || reviewCycleCellId <= 0)
        && (reviewCycleCellId2 == null || reviewCycleCellId2 <= 0)
        && (reviewCycleNodeId == null || reviewCycleNodeId <= 0)
        && (reviewCycleNodeId2 == null || reviewCycleNodeId2 <= 0)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Gets the document status.
   * 
   * @return the document status.
   */
  public int getDocumentStatus() {
    return documentStatus;
  }

  /**
   * Sets the document status.
   * 
   * @param documentStatus
   *          - the document status.
   */
  public void setDocumentStatus(int documentStatus) {
    // Zero or negative leaves this criterion unset for isEmpty.
    this.documentStatus = documentStatus;
  }

  /**
   * Gets the reviewcycle cell id.
   * 
   * @return reviewcycle cell id.
   */
  public Integer getReviewCycleCellId() {
    return reviewCycleCellId;
  }

  /**
   * Sets the reviewcycle cell id.
   * 
   * @param reviewCycleCellId
   *          - the reviewcycle cell id.
   */
  public void setReviewCycleCellId(Integer reviewCycleCellId) {
    // Checked separately from reviewCycleCellId2 in isEmpty; either one being positive makes the
    // search non-empty.
    this.reviewCycleCellId = reviewCycleCellId;
  }

  /**
   * Gets the days of delay.
   * 
   * @return the days of delay.
   */
  public int getDaysOfDelay() {
    return daysOfDelay;
  }

  /**
   * Sets the days of delay.
   * 
   * @param daysOfDelay
   *          - the daysOfDelay.
   */
  public void setDaysOfDelay(int daysOfDelay) {
    // Only a positive value counts as a criterion in isEmpty.
    this.daysOfDelay = daysOfDelay;
  }

  /**
   * Gets the reviewcycle node id.
   * 
   * @return the reviewcycle node id.
   */
  public Integer getReviewCycleNodeId() {
    return reviewCycleNodeId;
  }

  /**
   * Sets the reviewcycle node id.
   * 
   * @param reviewCycleNodeId
   *          - the reviewcycle node id.
   */
  public void setReviewCycleNodeId(Integer reviewCycleNodeId) {
    this.reviewCycleNodeId = reviewCycleNodeId;
  }

  /**
   * Gets the reviewcycle id.
   * 
   * @return the reviewcycle id.
   */
  public Integer getReviewCycleId() {
    return reviewCycleId;
  }

  /**
   * Sets the reviewcycle id.
   * 
   * @param reviewCycleId
   *          - the reviewcycle id.
   */
  public void setReviewCycleId(Integer reviewCycleId) {
    this.reviewCycleId = reviewCycleId;
  }

  /**
   * Gets the object id.
   * 
   * @return the object id.
   */
  public Integer getObjectId() {
    return objectId;
  }

  /**
   * Sets the object id.
   * 
   * @param objectId
   *          - the object id.
   */
  public void setObjectId(Integer objectId) {
    this.objectId = objectId;
  }

  /**
   * Checks for early bird.
   * 
   * @param task
   *          - the task.
   * @return true, if the task has not started yet.
   */
  public boolean checkForEarlyBird(Task task) {
    // True only while now is strictly before the begin date, so at the exact begin millisecond
    // this returns false. The begin date must not be null.
    Long start = task.getBeginDate().getTimeInMillis();
    Long actual = System.currentTimeMillis();
    if ((actual.compareTo(start)) == -1) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Check for no delay.
   * 
   * @param task
   *          - the task.
   * @param hc
   *          - the holiday calculator.
   * @return true, if there is no delay based on given comparisons.
   */
  public boolean checkForNoDelay(ReviewCycleTask task, HolidayCalculator hc) {
    Long actual = System.currentTimeMillis();
    // One day less one second: 86,400,000 - 1,000 = 86,399,000 ms. An end date at midnight gives a
    // deadline of 23:59:59 on that same day.
    long TwentyFourHours = 3600000L * 24 - 1000; // leave out last second
    Long expectedEnd = task.getEndDate().getTimeInMillis() + TwentyFourHours;
    // Delayed only when strictly past the deadline; the deadline millisecond itself still counts
    // as on time.
    if (actual.compareTo(expectedEnd) == 1) {
      return false; // return false if delayed
    } else {
      return true;
    }

  }

  /**
   * Check for delay.
   * 
   * @param task
   *          - the task.
   * @param hc
   *          - the holiday calculator.
   * @return true, if there is delay based on given comparisons.
   */
  public boolean checkForDelay(ReviewCycleTask task, HolidayCalculator hc) {
    // Opposite of checkForNoDelay for the same clock reading: same deadline and same strict
    // comparison. Each method reads the clock on its own.
    Long actual = System.currentTimeMillis();
    long TwentyFourHours = 3600000L * 24 - 1000; // leave out last second
    Long expectedEnd = task.getEndDate().getTimeInMillis() + TwentyFourHours;
    if (actual.compareTo(expectedEnd) == 1) {
      return true; // return true if delayed
    } else {
      return false;
    }

  }

  /**
   * Check for long delay.
   * 
   * @param task
   *          the task.
   * @param hc
   *          the holiday calculator.
   * @return true, if there is a long delay based on the given comparisons.
   */
  public boolean checkForLongDelay(ReviewCycleTask task, HolidayCalculator hc) {
    Long actual = System.currentTimeMillis();
    Calendar nodeEnd = task.getEndDate();
    // The deadline is three working days after the end date, as counted by the holiday calculator,
    // then moved to 23:59:59 of that day. Milliseconds keep whatever value the calendar carried.
    nodeEnd = hc.addWorkingDays(nodeEnd, 3);
    nodeEnd.set(Calendar.HOUR_OF_DAY, 23);
    nodeEnd.set(Calendar.MINUTE, 59);
    nodeEnd.set(Calendar.SECOND, 59);
    Long expectedEnd = nodeEnd.getTimeInMillis();
    // Strictly after the deadline counts as a long delay; equal does not.
    if (actual.compareTo(expectedEnd) == 1) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Gets the document version name.
   * 
   * @return the document version name.
   */
  public String getDocumentVersionName() {
    return documentVersionName;
  }

  /**
   * Sets the document version name.
   * 
   * @param documentVersionName
   *          - the document version name.
   */
  public void setDocumentVersionName(String documentVersionName) {
    this.documentVersionName = documentVersionName;
  }

  /**
   * Gets filter own objects.
   * 
   * @return filter own objects.
   */
  public boolean isFilterOwnObjects() {
    return filterOwnObjects;
  }

  /**
   * Sets filter own objects.
   * 
   * @param filterOwnObjects
   *          - filter own objects.
   */
  public void setFilterOwnObjects(boolean filterOwnObjects) {
    // isEmpty ignores this flag, so setting only it leaves the search empty.
    this.filterOwnObjects = filterOwnObjects;
  }

  /**
   * Gets document content.
   * 
   * @return document content.
   */
  public String getDocumentContent() {
    return documentContent;
  }

  /**
   * Sets document content.
   * 
   * @param documentContent
   *          - document content.
   */
  public void setDocumentContent(String documentContent) {
    this.documentContent = documentContent;
  }

  /**
   * Gets reviewcycle cell id2.
   * 
   * @return reviewcycle cell id.
   */
  public Integer getReviewCycleCellId2() {
    return reviewCycleCellId2;
  }

  /**
   * Sets reviewcycle cell id2.
   * 
   * @param reviewCycleCellId2
   *          - reviewcycle cell id.
   */
  public void setReviewCycleCellId2(Integer reviewCycleCellId2) {
    // Checked in isEmpty independently of reviewCycleCellId.
    this.reviewCycleCellId2 = reviewCycleCellId2;
  }

  /**
   * Gets reviewcycle node id2.
   * 
   * @return reviewcycle node id.
   */
  public Integer getReviewCycleNodeId2() {
    return reviewCycleNodeId2;
  }

  /**
   * Sets reviewcycle node id2.
   * 
   * @param reviewCycleNodeId2
   *          - reviewcycle node id.
   */
  public void setReviewCycleNodeId2(Integer reviewCycleNodeId2) {
    // Checked in isEmpty independently of reviewCycleNodeId.
    this.reviewCycleNodeId2 = reviewCycleNodeId2;
  }

  /**
   * Gets uploaded from.
   * 
   * @return uploaded from.
   */
  public Date getUploadedFrom() {
    return uploadedFrom;
  }

  /**
   * Sets uploaded from.
   * 
   * @param uploadedFrom
   *          - uploaded from.
   */
  public void setUploadedFrom(Date uploadedFrom) {
    // Only null leaves this criterion unset; any date makes the search non-empty.
    this.uploadedFrom = uploadedFrom;
  }

  /**
   * Gets uploaded to.
   * 
   * @return uploaded to.
   */
  public Date getUploadedTo() {
    return uploadedTo;
  }

  /**
   * Sets uploaded to.
   * 
   * @param uploadedTo
   *          - uploaded to.
   */
  public void setUploadedTo(Date uploadedTo) {
    this.uploadedTo = uploadedTo;
  }

  /**
   * Gets documenttype id.
   * 
   * @return documenttype id.
   */
  public Integer getDocumentTypeId() {
    return documentTypeId;
  }

  /**
   * Sets documenttype id.
   * 
   * @param documentTypeId
   *          - documenttype id.
   */
  public void setDocumentTypeId(Integer documentTypeId) {
    this.documentTypeId = documentTypeId;
  }

  /**
   * Gets size per page.
   * 
   * @return size per page.
   */
  public Integer getSizePerPage() {
    return sizePerPage;
  }

  /**
   * Sets size per page.
   * 
   * @param sizePerPage
   *          - size per page.
   */
  public void setSizePerPage(Integer sizePerPage) {
    // Defaults to 20; any value, including null, is stored unchanged.
    this.sizePerPage = sizePerPage;
  }

  /**
   * Gets project participation id.
   * 
   * @return project participation id.
   */
  public Integer getProjectParticipationId() {
    return projectParticipationId;
  }

  /**
   * Sets project participation id.
   * 
   * @param projectParticipationId
   *          - project participation id.
   */
  public void setProjectParticipationId(Integer projectParticipationId) {
    this.projectParticipationId = projectParticipationId;
  }

  /**
   * Is use release date.
   * 
   * @return use release date.
   */
  public boolean isUseReleaseDate() {
    return useReleaseDate;
  }

  /**
   * Sets use release date.
   * 
   * @param useReleaseDate
   *          - use release date.
   */
  public void setUseReleaseDate(boolean useReleaseDate) {
    // isEmpty ignores this flag.
    this.useReleaseDate = useReleaseDate;
  }
}
