/*
 * Contract for review-cycle tasks with an urgency level, a project participation id and an overall
 * end date; the four constants give urgency values 0 to 3, with normal as 0.
 */
package at.cdes.bo.data.task;

import at.cdes.bo.data.object.ObjectPlanner;

import java.util.Calendar;

public interface ReviewCycleTask extends Task {
  public static final int URGENCY_NORMAL = 0;
  public static final int URGENCY_DELAYED_NODE = 1;
  public static final int URGENCY_DELAYED_CYCLE = 2;
  public static final int URGENCY_DELAYED_HOPELESS = 3;

  public int getUrgency();

  public void setUrgency(int pUrgency);

  public ObjectPlanner getObjectPlanner();

  public Integer getProjectParticipationId();

  public void setProjectParticipationId(Integer id);

  public Calendar getOverallEndDate();

  public void setOverallEndDate(Calendar date);
}
