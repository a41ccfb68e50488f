/*
 * Orders objects by their full code using case-sensitive String comparison, so "A10" sorts before
 * "A9". Both arguments must implement CDESObject or the cast throws ClassCastException.
 */
package at.cdes.bo.data.object;

import java.io.Serializable;
import java.util.Comparator;

public class ObjectCodeComparator implements Comparator, Serializable
{
  private static final long serialVersionUID = 1L;

  public int compare( Object o1, Object o2 )
  {
    CDESObject obj1 = (CDESObject) o1;
    CDESObject obj2 = (CDESObject) o2;
    return obj1.getCode().compareTo( obj2.getCode() );
  }
}
