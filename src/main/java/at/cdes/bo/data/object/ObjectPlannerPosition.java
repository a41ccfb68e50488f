/*
 * Declares one staffed slot of an object planner: the role it fills, the participation assigned to
 * it, which may be null, and the definition that supplies its name.
 */
package at.cdes.bo.data.object;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.role.Role;

public interface ObjectPlannerPosition extends CdesDataObject
{

  public ObjectPlanner getObjectPlanner();

  public Role getRole();

  public ProjectParticipation getProjectParticipation();

  public ObjectPlannerPositionDefinition getObjectPlannerPositionDefinition();

}
