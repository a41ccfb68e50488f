/*
 * Builds a serializable row for a two-level tree in which one type stands for either an object or
 * one of its object planners, chosen by the type field. The object constructors start an empty
 * child list that callers fill with planner-level rows. The planner constructor works out display
 * names for the current planner, the assignable planner, the review cycle and each staffed
 * position. The aggregate checks then walk the children or the document versions to decide whether
 * a row is locked, fully copied or holds a selection.
 */
package at.cdes.bo.data.object;

import at.cdes.bo.data.document.AsBuiltDocumentTO;
import at.cdes.bo.data.project.ProjectParticipation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.xnap.commons.i18n.I18n;

public class AsBuiltObjectTO implements Serializable
{
  private static final long serialVersionUID = 2057726416024696253L;
  /**
   * Type codes: 0 marks an object row and 1 a planner row. Only the planner constructor switches
   * away from the default 0, and the aggregate checks return true at once for type 1.
   */
  public static final int AS_BUILT_OBJECT = 0;
  public static final int AS_BUILT_OBJECT_PLANNER = 1;
  private int type = AS_BUILT_OBJECT;
  private Integer id;
  private String code;
  private String name;
  private boolean selected;
  private boolean alreadyCopied;
  private boolean duplicatedCode;
  private boolean hasDocumentVersions;
  private boolean hasReleasedVersions;
  /**
   * Child planner rows of an object row. The object constructors set this to an empty list; the
   * planner constructor leaves it null, so planner rows report no selected children.
   */
  private List<AsBuiltObjectTO> objectPlanners;
  private String plannerName;
  private String assignablePlannerName;
  private String reviewCycleInstanceName;
  private Integer reviewCycleInstanceId;
  /**
   * Position display data keyed by position id. Only the planner constructor or the setter fills
   * it, so it is null on object rows and the two position lookups then return null.
   */
  private HashMap<Integer, AsBuiltObjectPlannerPositionTO> objectPlannerPositions;
  private List<AsBuiltDocumentTO> documentVersions;
  private boolean plannerUnchangable;
  private String sourceSubProjectText;

  /**
   * Copies id, code and name. Released versions are reported only when the object's map is
   * non-null and non-empty; the selection and duplicate-code flags start cleared.
   */
  public AsBuiltObjectTO(CDESObjectImpl object, boolean alreadyCopied)
  {
    this.id = object.getId();
    this.code = object.getCode();
    this.name = object.getName();
    this.selected = false;
    this.duplicatedCode = false;
    this.alreadyCopied = alreadyCopied;
    this.setObjectPlanners(new ArrayList<AsBuiltObjectTO>());
    this.hasReleasedVersions = object.getReleasedVersions() != null && !object.getReleasedVersions().isEmpty();
  }

  /**
   * Works like the object constructor, except that hasReleasedVersions keeps its default false
   * because nothing here reads released versions.
   */
  public AsBuiltObjectTO(ReleasedCDESObject object, boolean alreadyCopied)
  {
    this.id = object.getId();
    this.code = object.getCode();
    this.name = object.getName();
    this.selected = false;
    this.duplicatedCode = false;
    this.alreadyCopied = alreadyCopied;
    this.setObjectPlanners(new ArrayList<AsBuiltObjectTO>());
  }

  public AsBuiltObjectTO(ObjectPlannerImpl objectPlanner, boolean alreadyCopied, I18n i18n)
  {
    this.type = AS_BUILT_OBJECT_PLANNER;

    this.id = objectPlanner.getId();
    this.code = objectPlanner.getCode();
    // Planner rows show the planner's area in the name column.
    this.name = objectPlanner.getArea();
    this.selected = false;
    this.duplicatedCode = false;
    this.alreadyCopied = alreadyCopied;
    this.hasDocumentVersions = false;
    this.plannerUnchangable = false;
    this.hasReleasedVersions = objectPlanner.getReleasedVersions() != null && !objectPlanner.getReleasedVersions().isEmpty();
    // Preselects the row when the current planner has the same id as the planner of the as-built
    // reference. A missing planner, reference or reference planner leaves the row unselected.
    if ( objectPlanner.getPlanner() != null && 
        ( objectPlanner.getAsBuiltReference() != null && objectPlanner.getAsBuiltReference().getPlanner() != null ) && 
        objectPlanner.getPlanner().getId().equals( objectPlanner.getAsBuiltReference().getPlanner().getId() ) )
    {
      this.selected = true;
    }
    
    ProjectParticipation planner = objectPlanner.getPlanner();
    ProjectParticipation assignablePlanner = null;
    // For a preselected row, the assignable planner comes from the first contractor-role position
    // met in the positions map's iteration order, mapped to its as-built planner participation;
    // with no such position it stays null. Otherwise it is the as-built reference's planner.
    if(selected) {
      for( ObjectPlannerPosition position : (Collection<ObjectPlannerPosition>) objectPlanner.getPositions().values() ) {
        if (position.getRole().isContractorRole()) {
          assignablePlanner = position.getProjectParticipation() != null ? position.getProjectParticipation().getAsBuiltPlannerParticipation() : null;
          break;
        }
      }
    } else {
      assignablePlanner = objectPlanner.getAsBuiltReference() != null ? objectPlanner.getAsBuiltReference().getPlanner() : null;
    }
    
    if( planner != null ) 
    {
      // The display format is the organisation name followed by the main participant's inverse
      // common name in parentheses, so organisation X and person Y give "X (Y)".
      this.plannerName = planner.getOrganisation().getName() + " (" + 
                         planner.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName() + ")";
    }
    else 
    {
      // Without a planner the translated placeholder is shown and the row is marked unchangeable,
      // which makes isAllPlannersUnchangable pass over it.
      this.plannerName = i18n.tr("Kein Planer definiert");
      this.plannerUnchangable = true;
    }
    if( assignablePlanner != null )
    {
      setAssignablePlannerName(assignablePlanner.getOrganisation().getName() + " (" +
          assignablePlanner.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName() + ")");
    }
    else
    {
      setAssignablePlannerName(i18n.tr("Kein Planer definiert"));
    }
    if( objectPlanner.getReviewCycleInstance() != null )
    {
      this.reviewCycleInstanceName = objectPlanner.getReviewCycleInstance().getName();
      this.reviewCycleInstanceId = objectPlanner.getReviewCycleInstance().getId();
    }
    
    // Positions without a project participation are skipped, so lookups for their ids return null.
    // The name-sorted input order is lost because HashMap keeps no ordering.
    objectPlannerPositions = new HashMap<Integer, AsBuiltObjectPlannerPositionTO>();
    Collection<ObjectPlannerPositionImpl> positions = objectPlanner.getPositionsSortedByName();
    for( ObjectPlannerPosition position : positions )
    {
      if( position.getProjectParticipation() == null ) {
        continue;
      }
      objectPlannerPositions.put( position.getId(), new AsBuiltObjectPlannerPositionTO(position.getId(),
          position.getRole().getName(), position.getProjectParticipation().getOrganisation().getName() + " (" + 
          position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName() +
          ")" ));
    }
    
  }

  /**
   * Returns the role name stored for the position, or null if the map is unset or has no entry for
   * the id.
   */
  public String getPositionName( Integer positionId )
  {
    if( objectPlannerPositions != null && objectPlannerPositions.get( positionId ) != null )
    {
      return objectPlannerPositions.get( positionId ).getName();
    }
    else
    {
      return null;
    }
  }

  public String getPositionAssignee( Integer positionId )
  {
    if( objectPlannerPositions != null && objectPlannerPositions.get( positionId ) != null )
    {
      return objectPlannerPositions.get( positionId ).getAssignee();
    }
    else
    {
      return null;
    }
  }

  public int getType()
  {
    return type;
  }

  public void setType( int type )
  {
    this.type = type;
  }

  public Integer getId()
  {
    return id;
  }

  public void setId( Integer id )
  {
    this.id = id;
  }

  public String getCode()
  {
    return code;
  }

  public void setCode( String code )
  {
    this.code = code;
  }

  public String getName()
  {
    return name;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  public boolean isSelected()
  {
    return selected;
  }

  public void setSelected( boolean selected )
  {
    this.selected = selected;
  }

  public void setAlreadyCopied( boolean alreadyCopied )
  {
    this.alreadyCopied = alreadyCopied;
  }

  public boolean isAlreadyCopied()
  {
    return alreadyCopied;
  }

  public void setObjectPlanners( List<AsBuiltObjectTO> objectPlanners )
  {
    this.objectPlanners = objectPlanners;
  }

  public List<AsBuiltObjectTO> getObjectPlanners()
  {
    return objectPlanners;
  }

  public void setPlannerName( String plannerName )
  {
    this.plannerName = plannerName;
  }

  public String getPlannerName()
  {
    return plannerName;
  }

  public void setReviewCycleInstanceName( String reviewCycleInstanceName )
  {
    this.reviewCycleInstanceName = reviewCycleInstanceName;
  }

  public String getReviewCycleInstanceName()
  {
    return reviewCycleInstanceName;
  }

  public void setReviewCycleInstanceId( Integer reviewCycleInstanceId )
  {
    this.reviewCycleInstanceId = reviewCycleInstanceId;
  }

  public Integer getReviewCycleInstanceId()
  {
    return reviewCycleInstanceId;
  }

  public void setHasDocumentVersions( boolean hasDocumentVersions )
  {
    this.hasDocumentVersions = hasDocumentVersions;
  }

  public boolean isHasDocumentVersions()
  {
    return hasDocumentVersions;
  }

  public void setHasReleasedVersions( boolean hasReleasedVersions )
  {
    this.hasReleasedVersions = hasReleasedVersions;
  }

  public boolean isHasReleasedVersions()
  {
    return hasReleasedVersions;
  }

  public void setObjectPlannerPositions( HashMap<Integer, AsBuiltObjectPlannerPositionTO> objectPlannerPositions )
  {
    this.objectPlannerPositions = objectPlannerPositions;
  }

  public HashMap<Integer, AsBuiltObjectPlannerPositionTO> getObjectPlannerPositions()
  {
    return objectPlannerPositions;
  }

  public void setDocumentVersions( List<AsBuiltDocumentTO> documentVersions )
  {
    this.documentVersions = documentVersions;
  }

  public List<AsBuiltDocumentTO> getDocumentVersions()
  {
    return documentVersions;
  }

  public void setPlannerUnchangable( boolean plannerUnchangable )
  {
    this.plannerUnchangable = plannerUnchangable;
  }

  public boolean isPlannerUnchangable()
  {
    return plannerUnchangable;
  }

  /**
   * An object row is locked unless at least one child is changeable and has neither document
   * versions nor released versions. An empty or null child list, and any planner row, counts as
   * locked. For example, children (unchangeable) and (has released versions) give true; adding a
   * plain changeable child gives false.
   */
  public boolean isAllPlannersUnchangable()
  {
    if( type == AS_BUILT_OBJECT_PLANNER )
    {
      return true;
    }
    else
    {
      if( objectPlanners == null || objectPlanners.isEmpty() )
      {
        return true;
      }
      else
      {
        for( AsBuiltObjectTO op : objectPlanners )
        {
          if( !op.isPlannerUnchangable() && !op.isHasDocumentVersions() && !op.isHasReleasedVersions() )
          {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * True for planner rows and for object rows without children; otherwise true only when each
   * child is marked already copied.
   */
  public boolean isAllObjectPlannersAlreadyCopied()
  {
    if( type == AS_BUILT_OBJECT_PLANNER )
    {
      return true;
    }
    else
    {
      if( objectPlanners == null || objectPlanners.isEmpty() )
      {
        return true;
      }
      else
      {
        for( AsBuiltObjectTO op : objectPlanners )
        {
          if( !op.isAlreadyCopied() )
          {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Takeover is possible only while every document version has STATUS_NOT_TAKEN_OVER_YET. A null
   * or empty list allows it.
   */
  public boolean isPossibleToTakeOverDocuments()
  {
    if( documentVersions != null )
    {
      for( AsBuiltDocumentTO doc : documentVersions )
      {
        if( doc.getStatus() != AsBuiltDocumentTO.STATUS_NOT_TAKEN_OVER_YET )
        {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * A null or empty document list counts as fully taken over; one uncopied version makes the
   * result false.
   */
  public boolean isAllDocumentsTakenOver()
  {
    if( documentVersions != null )
    {
      for( AsBuiltDocumentTO doc : documentVersions )
      {
        if( !doc.isAlreadyCopied() )
        {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * False when the child list is null or empty; true as soon as one child is selected.
   */
  public boolean isContainingSelectedObjectPlanners()
  {
    if( objectPlanners != null )
    {
      for( AsBuiltObjectTO op : objectPlanners )
      {
        if( op.isSelected() )
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Runs the same scan over the document versions; a null list yields false.
   */
  public boolean isContainingSelectedDocumentVersions()
  {
    if( documentVersions != null )
    {
      for( AsBuiltDocumentTO doc : documentVersions )
      {
        if( doc.isSelected() )
        {
          return true;
        }
      }
    }
    return false;
  }

  public void setSourceSubProjectText( String sourceSubProjectText )
  {
    this.sourceSubProjectText = sourceSubProjectText;
  }

  public String getSourceSubProjectText()
  {
    return sourceSubProjectText;
  }

  public void setDuplicatedCode( boolean duplicatedCode )
  {
    this.duplicatedCode = duplicatedCode;
  }

  public boolean isDuplicatedCode()
  {
    return duplicatedCode;
  }

  /**
   * Stores the assignable planner's display name.
   */
  public void setAssignablePlannerName( String assignablePlannerName )
  {
    this.assignablePlannerName = assignablePlannerName;
  }

  public String getAssignablePlannerName()
  {
    return assignablePlannerName;
  }
}
