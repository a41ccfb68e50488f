/*
 * Declares a versioned list of objects belonging to one sub-project. Active objects sit in a raw
 * map and inactivated ones in a map keyed by Integer.
 */
package at.cdes.bo.data.object;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.project.SubProject;

import java.util.Map;

public interface ObjectList extends CdesDataObject
{

  public Map getObjects();

  public void setObjects( Map objects );

  public SubProject getSubProject();

  public void setSubProject( SubProject subProject );

  public int getVersion();

  public void setVersion( int version );

  public Map<Integer, CDESObject> getInactivatedObjects();

}
