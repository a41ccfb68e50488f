/*
 * Declares what an object exposes to the rest of the system: codes with and without the type
 * suffix, descriptive text, activity and read-only flags, the kilometre stretch it covers, the
 * object list that holds it, and its planners in a raw map. Two getters return derived display
 * strings rather than stored values.
 */
package at.cdes.bo.data.object;

import at.cdes.bo.data.CdesDataObject;

import java.util.Map;

public interface CDESObject extends CdesDataObject
{
  public String getKms ();

  public String getPlannerReviewCycleString ();

  public String getCode();

  public String getCodeWithoutType();

  public void setCodeWithoutType( String code );

  public String getComment();

  public void setComment( String comment );

  public boolean isInactive();

  public void setInactive( boolean inactive );

  public String getName();

  public void setName( String name );

  public ObjectList getObjectList();

  public void setObjectList( ObjectList objectList );

  public float getStretchKmFrom();

  public void setStretchKmFrom( float stretchKmFrom );

  public float getStretchKmTo();

  public void setStretchKmTo( float stretchKmTo );
  
  public Map getObjectPlanners();

  public void setObjectPlanners( Map objectPlanners );
  
  int getModified();

  void setModified( int modified );

  public boolean isReadOnly();
  
  public void setReadOnly( boolean readOnly );

}
