/*
 * Declares a planner assignment on an object: an area and code, the responsible project
 * participation, an optional review cycle and the definition it refers to. The documents and
 * positions attached to it are held as raw maps.
 */
package at.cdes.bo.data.object;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.project.ProjectParticipation;

import java.util.Map;

/**
 * Containertyp für ObjectPlannerPositions (ein ObjectPlanner kann mehrere
 * Positions enthalten)
 *
 */
public interface ObjectPlanner extends CdesDataObject
{

  public String getArea();

  public void setArea( String area );

  public String getCode();

  public void setCode( String code );

  public CDESObject getObject();

  public void setObject( CDESObject object );

  public Map getDocuments();

  public ReviewCycleInstance getReviewCycleInstance();

  public void setReviewCycleInstance( ReviewCycleInstance reviewCycleInstance );

  public ProjectParticipation getPlanner();

  public void setPlanner( ProjectParticipation planner );

  public void setPositions( Map positions );

  /**
   * Values are ObjectPlannerPosition instances, as AsBuiltObjectTO casts them; the keys are not
   * typed.
   */
  public Map getPositions();

  public ObjectPlannerDefinition getObjectPlannerDefinition();

  public void setObjectPlannerDefinition( ObjectPlannerDefinition objectPlannerDefinition );
}
