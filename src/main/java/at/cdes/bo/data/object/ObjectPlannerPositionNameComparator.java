/*
 * Sorts positions by the name of their definition rather than by role. Both the definition and its
 * name must be non-null for the comparison to succeed.
 */
package at.cdes.bo.data.object;

import java.util.Comparator;

public class ObjectPlannerPositionNameComparator implements Comparator
{

  public int compare( Object o1, Object o2 )
  {
    ObjectPlannerPosition pos1 = (ObjectPlannerPosition) o1;
    ObjectPlannerPosition pos2 = (ObjectPlannerPosition) o2;
    return pos1.getObjectPlannerPositionDefinition().getName().compareTo( pos2.getObjectPlannerPositionDefinition().getName() );
  }

}
