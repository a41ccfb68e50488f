/*
 * Contract shared by the task types here: names and display text, planning dates, done state,
 * localisation, mail snippets and an object planner. accept hands the task to a TaskVisitor, so
 * each concrete type reaches its matching visit overload, as in TaskProjectResolver and
 * TaskStateValidator.
 */
package at.cdes.bo.data.task;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.localisation.Localisation;
import at.cdes.bo.data.object.ObjectPlanner;

import java.util.Calendar;
import java.util.Map;

public interface Task extends CdesDataObject {
  public Localisation getLocalisation();

  public Map getMailSnippets();

  public String getName();

  public Object accept(TaskVisitor visitor);

  public String getDisplayName();

  public String getActionImageName();

  /**
   * fungiert als "red flag", d.h. Aufgabe erledigt, wurde durch eine Nachfolgeaufgabe obsolete gemacht.
   */
  public Calendar getObsoletedDate();

  public Calendar getBeginDate();

  public Calendar getEndDate();

  public Calendar getDoneDate();

  public boolean isDone();

  public void setBeginDate(Calendar pBeginDate);

  public void setEndDate(Calendar pEndDate);

  public int getDeltaT();

  public int getBeginDelay();

  public ObjectPlanner getObjectPlanner();
}
