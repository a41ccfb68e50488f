package at.cdes.bo.data.role;

import java.util.Comparator;

/**
 * Role Type name comparator.
 * 
 */
public class RoleTypeNameComparator implements Comparator {

  /**
   * Role type name comparator.
   * 
   * @param arg0 the first role type.
   * @param arg1 the second role type.
   * @return the comparison result of the role type names.
   */
  @Override
  public int compare(Object arg0, Object arg1) {
    // Both arguments must be RoleType instances with non-null names, or this throws.
    RoleType t1 = (RoleType) arg0;
    RoleType t2 = (RoleType) arg1;
    return t1.getName().compareTo(t2.getName());
  }
}
