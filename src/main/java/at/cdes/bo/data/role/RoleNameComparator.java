package at.cdes.bo.data.role;

import java.util.Comparator;

/**
 * Role name comparator.
 * 
 */
public class RoleNameComparator implements Comparator {

  /**
   * Role name comparator.
   * 
   * @param arg0 the first role.
   * @param arg1 the second role.
   * @return the comparison result of the role names.
   */
  @Override
  public int compare(Object arg0, Object arg1) {
    // Both arguments must be Role instances with non-null names, or this throws.
    Role t1 = (Role) arg0;
    Role t2 = (Role) arg1;
    return t1.getName().compareTo(t2.getName());
  }
}
