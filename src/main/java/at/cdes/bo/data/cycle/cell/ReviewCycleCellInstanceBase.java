package at.cdes.bo.data.cycle.cell;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstancePositionComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The base class for a Reviewcyclecellinstance. 
 */
public class ReviewCycleCellInstanceBase implements CdesDataObject, ReviewCycleCellInstance {
	
	static final long serialVersionUID = 1;
	
	/** The id. */
	protected Integer id;
	
	/** The duration in days. */
	protected int duration;

	/** The review cycle instance. */
	protected ReviewCycleInstance reviewCycleInstance;
	
	/** The review cycle cell. */
	protected ReviewCycleCell reviewCycleCell;
	
	/** The review cycle node instances contained in this review cycle cell. */
	protected Map reviewCycleNodeInstances;
	
	/** The review cycle node instances that have no position. */
	protected Map freeReviewCycleNodeInstances;
	
	/** true if this is a start cell. */
	protected boolean startCell;
	
	/**
	 * Change status of this cell.
	 * This value can be 0=unchanged, 1=changed, 2=new 
	 */
	protected int changed;

	/** If true, a complete subproject may be added to this final cell. */
	protected boolean projectsAllowedFinalReviewCycleCell;

	/**
	 * Change status of the cell: 0 unchanged, 1 changed, 2 new. These match the STATUS_ constants
	 * of ReviewCycleCellInstanceImpl and ReviewCycleCellInstanceRelease.
	 */
	public int getChanged() {
		return changed;
	}

	public void setChanged(int changed) {
		this.changed = changed;
	}

	/**
	 * Gets the node instance with node id nodeId.
	 * 
	 * @param nodeId the node id
	 * 
	 * @return the node instance
	 */
	public ReviewCycleNodeInstance getNodeInstance(Integer nodeId) {
		return getNodeInstance(nodeId, getReviewCycleNodeInstances());
	}
	
	public ReviewCycleNodeInstance getFreeNodeInstance(Integer nodeId) {
		return getNodeInstance(nodeId, getFreeReviewCycleNodeInstances());
	}
	
	/**
	 * Linear search over the map values by the id of each node's ReviewCycleNode; map keys are not
	 * used. Returns null for a null or empty map, a null nodeId, or no match. Nodes whose
	 * ReviewCycleNode id is null never match.
	 */
	private ReviewCycleNodeInstance getNodeInstance(Integer nodeId, Map nodes) {
		if((nodes == null) || (nodes.isEmpty())) return(null);
		if(nodeId == null)	return(null);
		Iterator it = nodes.values().iterator();
		while(it.hasNext()) {
			ReviewCycleNodeInstance res = (ReviewCycleNodeInstance) it.next();
			if((res.getReviewCycleNode().getId() != null) && 
					(res.getReviewCycleNode().getId().equals(nodeId)))	return(res);
		}
		return(null);
	}
	
	/* @see ReviewCycleCellInstance#getReviewCycleNodeInstancesSortedByPosition() */
	public List getReviewCycleNodeInstancesSortedByPosition() {
		// Sorts a new list, so the map itself keeps its order. The node instance map must be set
		// before this is called.
		List ret = new ArrayList();
		ret.addAll(getReviewCycleNodeInstances().values());
		Collections.sort(ret, new ReviewCycleNodeInstancePositionComparator());
		return(ret);
	}
	
	/**
	 * Returns the node with the smallest position strictly greater than the position of n, or null
	 * if there is none or the map is null. Example: positions 1, 3 and 4 with n at 3 give the node
	 * at 4; n at 4 gives null.
	 */
	public ReviewCycleNodeInstance getNextNodeInstance(ReviewCycleNodeInstance n) {
		if(reviewCycleNodeInstances == null)
			return(null);
		Iterator it = reviewCycleNodeInstances.values().iterator();
		ReviewCycleNodeInstance ret = null;
		while(it.hasNext()) {
			ReviewCycleNodeInstance ni = (ReviewCycleNodeInstance) it.next();
			// Nodes at or before the position of n, including n itself, are skipped.
			if(ni.getReviewCycleNode().getPosition().intValue() <= n.getReviewCycleNode().getPosition().intValue())
				continue;
			if((ret == null) || (ni.getReviewCycleNode().getPosition().intValue() < ret.getReviewCycleNode().getPosition().intValue())) {
				ret = ni;
			}
		}
		return(ret);
	}
	
	/**
	 * Gets the duration.
	 * 
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * Sets the duration in days.
	 * 
	 * @param duration the duration in days
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Sets the id.
	 * 
	 * @param id the new id
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Gets the review cycle cell.
	 * 
	 * @return the review cycle cell
	 */
	public ReviewCycleCell getReviewCycleCell() {
		return reviewCycleCell;
	}

	/**
	 * Sets the review cycle cell.
	 * 
	 * @param reviewCycleCell the new review cycle cell
	 */
	public void setReviewCycleCell(ReviewCycleCell reviewCycleCell) {
		this.reviewCycleCell = reviewCycleCell;
	}

	/**
	 * Gets the review cycle instance.
	 * 
	 * @return the review cycle instance
	 */
	public ReviewCycleInstance getReviewCycleInstance() {
		return reviewCycleInstance;
	}

	/**
	 * Sets the review cycle instance.
	 * 
	 * @param reviewCycleInstance the new review cycle instance
	 */
	public void setReviewCycleInstance(ReviewCycleInstance reviewCycleInstance) {
		this.reviewCycleInstance = reviewCycleInstance;
	}

	/**
	 * Review cycle nodes in this review cycle cell instance. (ReviewCycleNode -> ReviewCycleNodeInstance)
	 * 
	 * @return the review cycle nodes
	 */
	public Map getReviewCycleNodeInstances() {
		return reviewCycleNodeInstances;
	}

	/**
	 * Sets the review cycle nodes.
	 * 
	 * @param reviewCycleNodeInstances the review cycle nodes
	 */
	public void setReviewCycleNodeInstances(Map reviewCycleNodeInstances) {
		this.reviewCycleNodeInstances = reviewCycleNodeInstances;
	}

	/**
	 * Gets true if this is a start cell.
	 * 
	 * @return true if this is a start cell.
	 * 
	 * @hibernate.property
	 */
	public boolean isStartCell() {
		return startCell;
	}

	/**
	 * Sets a value indicator if this review cycle cell instance is a start cell or not.
	 * 
	 * @param startCell
	 */
	public void setStartCell(boolean startCell) {
		this.startCell = startCell;
	}

	/**
	 * Gets the ReviewCycleNodeInstance with lowest position.
	 */
	public ReviewCycleNodeInstance getFirstNodeInstance() {
		// A null map gives null. The strict less-than keeps the first node met in map iteration
		// order when two nodes share the lowest position.
		if(reviewCycleNodeInstances == null) return(null);
		Iterator it = reviewCycleNodeInstances.values().iterator();
		ReviewCycleNodeInstance ret = null;
		while(it.hasNext()) {
			ReviewCycleNodeInstance ni = (ReviewCycleNodeInstance) it.next();
			if((ret == null) || (ni.getReviewCycleNode().getPosition().intValue() < ret.getReviewCycleNode().getPosition().intValue())) {
				ret = ni;
			}
		}
		return(ret);
	}

	/**
	 * Gets the first ReviewCycleNodeInstance of the freeReviewCycleNodeInstances map.
	 */
	public ReviewCycleNodeInstance getFirstFreeReviewCycleNodeInstance() {
		// Which node counts as first depends on the iteration order of the map that was set. An
		// empty map gives null.
		if(getFreeReviewCycleNodeInstances() == null) return(null);
		Iterator it = getFreeReviewCycleNodeInstances().values().iterator();
		if(it.hasNext()) {
			return((ReviewCycleNodeInstance) it.next());
		}
		return(null);
	}

	/**
	 * Gets the ReviewCycleNodeInstance with the highest position.
	 */
	public ReviewCycleNodeInstance getLastReviewCycleNodeInstance() {
		if((reviewCycleNodeInstances == null) || reviewCycleNodeInstances.isEmpty()) return(null);
		List list = getReviewCycleNodeInstancesSortedByPosition();
		return((ReviewCycleNodeInstance) list.get(list.size() - 1));
	}

	/**
	 * Review cycle nodes in this review cycle cell that are 'free nodes' (theyr position is null). (ReviewCycleNode -> ReviewCycleNodeInstance)
	 * 
	 * @return the free review cycle node instances map
	 */
	public Map getFreeReviewCycleNodeInstances() {
		return freeReviewCycleNodeInstances;
	}

	/**
	 * Sets the review cycle nodes that are free (they don't have any priority).
	 * 
	 * @param freeReviewCycleNodeInstances the free review cycle nodes
	 */
	public void setFreeReviewCycleNodeInstances(Map freeReviewCycleNodeInstances) {
		this.freeReviewCycleNodeInstances = freeReviewCycleNodeInstances;
	}
	
	/* @see ReviewCycleCellInstance#getNodeInstanceByNodePosition(int) */
	public ReviewCycleNodeInstance getNodeInstanceByNodePosition(int position) {
		
		if(getReviewCycleNodeInstances() == null) return null;
		Collection<ReviewCycleNodeInstance> nodes = getReviewCycleNodeInstances().values();
		for (ReviewCycleNodeInstance node : nodes) {
			// The Integer position is unboxed here, so positions compare by value, not by
			// identity.
			if(node.getReviewCycleNode().getPosition() == position){
				return node;
			}
		}
		return null;
	}
	
	public boolean isProjectsAllowedFinalReviewCycleCell() {
		return projectsAllowedFinalReviewCycleCell;
	}

	public void setProjectsAllowedFinalReviewCycleCell(
			boolean projectsAllowedFinalReviewCycleCell) {
		this.projectsAllowedFinalReviewCycleCell = projectsAllowedFinalReviewCycleCell;
	}

	/* @see java.lang.Object#hashCode() */
	@Override
	public int hashCode() {
		// Built from the id alone, in line with equals. The id of an instance must not change
		// while it is held in a hash-based collection.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	/* @see java.lang.Object#equals(Object) */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// isAssignableFrom lets any subclass, such as ReviewCycleCellInstanceImpl or
		// ReviewCycleCellInstanceRelease, compare equal to another instance with the same id,
		// whatever their concrete classes.
		if (!ReviewCycleCellInstanceBase.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCycleCellInstanceBase other = (ReviewCycleCellInstanceBase) obj;
		
		// Two instances whose ids are both null are equal to each other.
		if (getId() == null) {
			if (other.getId() != null)	return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
