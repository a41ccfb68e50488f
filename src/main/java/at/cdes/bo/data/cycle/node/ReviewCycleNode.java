/*
 * Describes one step of a review cycle, placed at a numeric position inside a ReviewCycleCell and
 * carrying role, comment, listener and skipping-rule settings. Most members only store values. The
 * derived end queries read the owning cell and the position type, so both must be set before
 * isEndOfCell, isEndNode or isEndOfReviewCycle is called. Identity rests on id alone, and equals
 * and hashCode agree for any two instances that share it.
 */
package at.cdes.bo.data.cycle.node;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.ReviewCycleCommentType;
import at.cdes.bo.data.cycle.ReviewCyclePositionType;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeListener;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeListenerPositionComparator;
import at.cdes.bo.data.role.Context;
import at.cdes.bo.data.role.RoleType;
import at.cdes.util.TapestryI18nHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReviewCycleNode implements CdesDataObject
{
    static final long serialVersionUID = 1L;
    private Integer id;
    private String name;

    /**
     * Index of the node inside its cell; isEndOfCell unboxes it, so it must not be null there.
     */
    private Integer position;
    private ReviewCycleCell reviewCycleCell;
    private ReviewCyclePositionType reviewCyclePositionType;
	private Map nodeCrossCommentConnections;
    /**
     * Holds one of the review type constants declared below (0 to 5); the setter accepts any int.
     */
    private int reviewType;
    private RoleType roleType;
    private RoleType attachedReviewerRoleType;
    private ReviewCycleCommentType reviewCycleCommentType;
    /**
     * Raw map whose values getListenersSortedByPosition sorts as ReviewCycleNodeListener objects;
     * the keys are not read here.
     */
    private Map listeners;
    private boolean free;

    private Context defaultPositionRoleContext;
    
	private Map additionalRoleTypes;
    
    //Review types
    public static final int PARALLELREVIEW              = 0;
    public static final int SERIALREVIEW                = 1;
    public static final int SERIALGRAPHICREVIEW         = 2;
    public static final int EMPTYREVIEW                 = 3;

    public static final int PARALLELGRAPHICREVIEW       = 4;

    public static final int SERIALMULTIREALMREVIEW      = 5;

    private String skippingRule;
    private String skippingRuleComment;

    @Override
    public Integer getId()
    {
        return id;
    }

    @Override
    public void setId(final Integer id)
    {
        this.id = id;
    }

    /**
     * Passes the stored name to TapestryI18nHelper.getLocalizedString and returns its result,
     * while getName returns the unchanged value.
     */
    public String getLocname()
    {
        return TapestryI18nHelper.getLocalizedString(name);
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public Integer getPosition()
    {
        return this.position;
    }

    public void setPosition(final Integer position)
    {
        this.position = position;
    }

    public ReviewCycleCell getReviewCycleCell()
    {
        return this.reviewCycleCell;
    }

    public void setReviewCycleCell(final ReviewCycleCell reviewCycleCell)
    {
        this.reviewCycleCell = reviewCycleCell;
    }

    public ReviewCyclePositionType getReviewCyclePositionType()
    {
        return reviewCyclePositionType;
    }

    public void setReviewCyclePositionType(final ReviewCyclePositionType reviewCyclePositionType)
    {
        this.reviewCyclePositionType = reviewCyclePositionType;
    }

    /**
     * Delegates to the position type, so a node without one throws NullPointerException.
     */
    public boolean isEndNode()
    {
      return getReviewCyclePositionType().isEndType();
    }

    /**
     * The condition reads as (end cell and position equals count minus one) or (not end cell and
     * position equals count). Example with four nodes in the cell: in an end cell position 3
     * yields true, in any other cell position 4 does; position 0 or below is never the end.
     */
    public boolean isEndOfCell()
    {
    	int numberOfNodesOfCell = this.reviewCycleCell.getReviewCycleNodes().size();
    	int nodesPos = this.getPosition();

    	if (nodesPos > 0)
    	{
        	if (this.getReviewCycleCell().isEndCell() && ((numberOfNodesOfCell-1) == nodesPos) || !this.getReviewCycleCell().isEndCell() && (numberOfNodesOfCell == nodesPos)  )
        			return true;
    	}
    	
    	return false;
    }

    /**
     * True only when the owning cell is the end cell and this node's position type is an end type;
     * both references must be non-null.
     */
    public boolean isEndOfReviewCycle()
    {
      return this.reviewCycleCell.isEndCell() && this.isEndNode();
    }

	public Map getNodeCrossCommentConnections() {
		return nodeCrossCommentConnections;
	}

	public void setNodeCrossCommentConnections(Map crossCommentConnections) {
		this.nodeCrossCommentConnections = crossCommentConnections;
	}


	public int getReviewType() {
		return reviewType;
	}

	public void setReviewType(int reviewType) {
		this.reviewType = reviewType;
	}

	public RoleType getRoleType() {
		return roleType;
	}

	public void setRoleType(RoleType roleType) {
		this.roleType = roleType;
	}

	public ReviewCycleCommentType getReviewCycleCommentType() {
		return reviewCycleCommentType;
	}

	public void setReviewCycleCommentType(
			ReviewCycleCommentType reviewCycleCommentType) {
		this.reviewCycleCommentType = reviewCycleCommentType;
	}
	
	public Map getListeners() {
		return listeners;
	}

	public void setListeners(Map listeners) {
		this.listeners = listeners;
	}

	/**
	 * Copies the listener map's values into a new list and sorts that list with
	 * ReviewCycleNodeListenerPositionComparator, leaving the map untouched; returns null rather
	 * than an empty list when no map is set.
	 */
	public Collection<ReviewCycleNodeListener> getListenersSortedByPosition()
	{
		if(getListeners()==null)
			return null;

		List ret = new ArrayList();
		ret.addAll(getListeners().values());

		Collections.sort(ret, new ReviewCycleNodeListenerPositionComparator());
		return ret;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public Context getDefaultPositionRoleContext() {
		return defaultPositionRoleContext;
	}

	public void setDefaultPositionRoleContext(Context defaultPositionRoleContext) {
		this.defaultPositionRoleContext = defaultPositionRoleContext;
	}

	public RoleType getAttachedReviewerRoleType() {
		return attachedReviewerRoleType;
	}

	public void setAttachedReviewerRoleType(RoleType attachedReviewerRoleType) {
		this.attachedReviewerRoleType = attachedReviewerRoleType;
	}


	public Map getAdditionalRoleTypes() {
		return additionalRoleTypes;
	}

	public void setAdditionalRoleTypes(Map additionalRoleTypes) {
		this.additionalRoleTypes = additionalRoleTypes;
	}
	/**
	 * Hashes only the id, with 0 for a null id, matching equals.
	 */
	@Override public int hashCode()
	{
	  final int prime  = 31;
	  int       result = 1;
	  result = prime * result + (this.getId() == null ? 0 : this.getId()
	                                                        .hashCode());
	  return result;
	}

	@Override public boolean equals(final Object obj)
	{
	  if (this == obj)
	  {
	    return true;
	  }
	  if (obj == null)
	  {
	    return false;
	  }
	  // isAssignableFrom accepts subclasses as well, so a subclass instance with the same id
	  // counts as equal.
	  if (!(ReviewCycleNode.class.isAssignableFrom(obj.getClass())))
	  {
	    return false;
	  }
	  final ReviewCycleNode other = (ReviewCycleNode) obj;
	  // Two nodes whose ids are both null compare equal.
	  if (this.getId() == null)
	  {
	    if (other.getId() != null)
	    {
	      return false;
	    }
	  }
	  else if (!this.getId().equals(other.getId()))
	  {
	    return false;
	  }
	  return true;
	}

	public void setSkippingRule(String skippingRule)
	{
		this.skippingRule = skippingRule;
	}

	public String getSkippingRule()
	{
		return skippingRule;
	}

	public void setSkippingRuleComment(String skippingRuleComment)
	{
		this.skippingRuleComment = skippingRuleComment;
	}

	public String getSkippingRuleComment()
	{
		return skippingRuleComment;
	}
}
