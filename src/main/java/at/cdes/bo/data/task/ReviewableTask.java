/*
 * Contract for open reviewable tasks: position releases, node instance id, sample-control flag and
 * a status int, where 0 means unreviewed and 1 means in the signature folder.
 */
package at.cdes.bo.data.task;

import java.util.Map;

/**
 * @hibernate.joined-subclass-key column="id"
 */

public interface ReviewableTask extends DocumentVersionTask {
  public static final int TASK_UNREVIEWED = 0;
  public static final int TASK_IN_SIGNATURE_FOLDER = 1;

  public Map getReviewCyclePositionReleases();

  public boolean isSampleControlReview();

  public Integer getReviewCycleNodeInstanceId();

  public int getTaskStatus();

  public void setTaskStatus(int taskStatus);

  public boolean isTaskInSignatureFolder();
}
