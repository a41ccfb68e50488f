/*
 * Holds an object's stored state and derives its display values. The full code appends the object
 * type's code to the type-free code, the stretch is formatted as a kilometre range, and the
 * planners are summed up in one string. Planners are kept in two raw maps, active and inactivated,
 * which getAllObjectPlanners merges. Identity rests on the id alone, so equals and hashCode agree
 * for instances that share an id, subclasses included.
 */
package at.cdes.bo.data.object;

import at.cdes.bo.data.person.OrganisationPerson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CDESObjectImpl implements CDESObject
{
  static final long serialVersionUID = 1L;

  public final static int STATUS_UNCHANGED = 0;
  public final static int STATUS_CHANGED = 1;
  public final static int STATUS_NEW = 2;

  private Integer id;
  private Date modifiedDate;
  private String codeWithoutType;
  private float stretchKmTo;
  private float stretchKmFrom;
  private boolean inactive;
  private String name;
  private String comment;
  private OrganisationPerson modifiedBy;
  private int modified;
  private ObjectList objectList;
  /**
   * These are raw maps without type parameters, and callers cast their values.
   * getPlannerReviewCycleString treats planner values as ObjectPlanner, and getAllObjectPlanners
   * adds them to an ObjectPlannerImpl list unchecked.
   */
  private Map releasedVersions;
  private Map objectPlanners;
  private Map inactivatedObjectPlanners;
  private ObjectType objectType;
  private CDESObjectImpl asBuiltReference;
  private boolean readOnly;

  public ObjectType getObjectType ()
  {
    return this.objectType;
  }
  
  public void setObjectType (ObjectType objectType)
  {
    this.objectType = objectType;
  }
  
  /**
   * Formats both ends with three decimals under Locale.US so the separator is a dot; for example,
   * 1.5 and 12.25 give "1.500 - 12.250".
   */
  public String getKms ()
  {
    return 
        String.format (Locale.US, "%.3f", this.stretchKmFrom) + " - " +
        String.format( Locale.US, "%.3f", this.stretchKmTo);
  }
  
  /**
   * For each planner it appends code, area, review cycle name (if set), organisation name and common
   * name (if a planner is set), each followed by a space. Order follows the map; an empty map yields "".
   */
  public String getPlannerReviewCycleString ()
  {
    String res = "";
    
    // Requires the planner map to be set, since values() is called on it directly.
    Collection<ObjectPlanner> objectPlanners = this.getObjectPlanners ().values ();
    for (ObjectPlanner objectPlanner : objectPlanners)
    {
      res += objectPlanner.getCode () + " " + objectPlanner.getArea () + " ";
      if (objectPlanner.getReviewCycleInstance () != null)
        res += objectPlanner.getReviewCycleInstance ().getName () + " ";
      if (objectPlanner.getPlanner () != null)
      {
        res += objectPlanner.getPlanner ().getMainParticipant ().getOrganisationPerson ().getOrganisation ().getName () + " ";
        res += objectPlanner.getPlanner ().getMainParticipant ().getOrganisationPerson ().getPerson ().getCommonName () + " ";
      }
    }
    
    return res;
  }
  
  public String getCode()
  {
    // A null type-free code becomes empty, so code "A12" with type code "B" gives "A12B", and with
    // no type just "A12".
    if (this.objectType != null)
    {
      return (this.codeWithoutType != null ? this.codeWithoutType : "") + this.objectType.getCode();
    }
    else
    {
      return (this.codeWithoutType != null ? this.codeWithoutType : "");
    }
  }

  /**
   * Never returns null; an unset code reads as empty.
   */
  public String getCodeWithoutType()
  {
    return (this.codeWithoutType != null ? this.codeWithoutType : "");
  }
  
  public void setCodeWithoutType( String code )
  {
    this.codeWithoutType = code;
  }
  
  public String getComment()
  {
    return comment;
  }

  public void setComment( String comment )
  {
    this.comment = comment;
  }

  public Integer getId()
  {
    return id;
  }

  public void setId( Integer id )
  {
    this.id = id;
  }

  public boolean isInactive()
  {
    return inactive;
  }

  public void setInactive( boolean inactive )
  {
    this.inactive = inactive;
  }

  public int getModified()
  {
    return modified;
  }

  public void setModified( int modified )
  {
    this.modified = modified;
  }

  public OrganisationPerson getModifiedBy()
  {
    return modifiedBy;
  }

  public void setModifiedBy( OrganisationPerson modifiedBy )
  {
    this.modifiedBy = modifiedBy;
  }

  public Date getModifiedDate()
  {
    return modifiedDate;
  }

  public void setModifiedDate( Date modifiedDate )
  {
    this.modifiedDate = modifiedDate;
  }

  public String getName()
  {
    return name;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  public ObjectList getObjectList()
  {
    return objectList;
  }

  public void setObjectList( ObjectList objectList )
  {
    this.objectList = objectList;
  }

  public float getStretchKmFrom()
  {
    return stretchKmFrom;
  }

  public void setStretchKmFrom( float stretchKmFrom )
  {
    this.stretchKmFrom = stretchKmFrom;
  }

  public float getStretchKmTo()
  {
    return stretchKmTo;
  }

  public void setStretchKmTo( float stretchKmTo )
  {
    this.stretchKmTo = stretchKmTo;
  }

  public Map getReleasedVersions()
  {
    return releasedVersions;
  }

  public void setReleasedVersions( Map releasedVersions )
  {
    this.releasedVersions = releasedVersions;
  }

  public Map getObjectPlanners()
  {
    return objectPlanners;
  }

  public void setObjectPlanners( Map objectPlanners )
  {
    this.objectPlanners = objectPlanners;
  }

  public Map getInactivatedObjectPlanners()
  {
    return inactivatedObjectPlanners;
  }

  public void setInactivatedObjectPlanners( Map inactivatedObjectPlanners )
  {
    this.inactivatedObjectPlanners = inactivatedObjectPlanners;
  }

  /**
   * Active planners come first, then inactivated ones. Both maps must be non-null or addAll fails.
   */
  public Collection<ObjectPlannerImpl> getAllObjectPlanners()
  {
    List<ObjectPlannerImpl> ret = new ArrayList<ObjectPlannerImpl>();
    ret.addAll( getObjectPlanners().values() );
    ret.addAll( getInactivatedObjectPlanners().values() );
    return ret;
  }

  public void setAsBuiltReference( CDESObjectImpl asBuiltReference )
  {
    this.asBuiltReference = asBuiltReference;
  }

  public CDESObjectImpl getAsBuiltReference()
  {
    return asBuiltReference;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Uses only the id, matching equals. A null id hashes to 31, so all instances without an id
    // share one bucket.
    result = prime * result + ( ( getId() == null ) ? 0 : getId().hashCode() );
    return result;
  }

  @Override
  public boolean equals( Object obj )
  {
    if( this == obj )
      return true;
    if( obj == null )
      return false;
    // Accepts any CDESObjectImpl subclass, so a subclass instance equals a base instance with the
    // same id. Two instances with null ids compare equal.
    if( !CDESObjectImpl.class.isAssignableFrom( obj.getClass() ) )
      return false;
    CDESObjectImpl other = (CDESObjectImpl) obj;
    if( getId() == null )
    {
      if( other.getId() != null )
        return false;
    }
    else if( !getId().equals( other.getId() ) )
      return false;
    return true;
  }

  @Override
  public boolean isReadOnly()
  {
    return readOnly;
  }

  @Override
  public void setReadOnly( boolean readOnly )
  {
    this.readOnly = readOnly;
  }
}
