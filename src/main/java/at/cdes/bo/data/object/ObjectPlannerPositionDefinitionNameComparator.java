/*
 * Sorts position definitions by name with case-sensitive String.compareTo. Arguments of any other
 * type cause a ClassCastException, and a null name a NullPointerException.
 */
package at.cdes.bo.data.object;

import java.util.Comparator;

public class ObjectPlannerPositionDefinitionNameComparator implements Comparator
{

  public int compare( Object o1, Object o2 )
  {
    ObjectPlannerPositionDefinition pos1 = (ObjectPlannerPositionDefinition) o1;
    ObjectPlannerPositionDefinition pos2 = (ObjectPlannerPositionDefinition) o2;
    return pos1.getName().compareTo( pos2.getName() );
  }
}
