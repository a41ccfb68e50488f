package at.cdes.bo.data.cycle.node;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;

import java.util.Map;

/**
 * Editable instance of a review cycle node in a cell instance. The positions map holds
 * ReviewCyclePositionImpl objects keyed by id; pendingDocumentVersions holds the document
 * versions waiting at this node, keyed by id.
 */
public class ReviewCycleNodeInstanceImpl implements ReviewCycleNodeInstance {
	static final long serialVersionUID = 1L;

	private Integer id;
	private int duration;
	private int durationMin;
	private boolean free;
	private ReviewCycleCellInstance reviewCycleCellInstance;
	private ReviewCycleNode reviewCycleNode;
	private Map reviewCyclePositions;
	private Map pendingDocumentVersions;

	public ReviewCycleNodeInstanceImpl() {
	}

	/**
	 * Copies everything but the id. The positions map is shared with the source, so a caller that
	 * wants its own positions replaces the map afterwards.
	 */
	public ReviewCycleNodeInstanceImpl(ReviewCycleNodeInstanceImpl node) {
		this.duration = node.getDuration();
		this.durationMin = node.getDurationMin();
		this.free = node.isFree();
		this.reviewCycleCellInstance = node.getReviewCycleCellInstance();
		this.reviewCycleNode = node.getReviewCycleNode();
		this.reviewCyclePositions = node.getReviewCyclePositions();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDurationMin() {
		return durationMin;
	}

	public void setDurationMin(int durationMin) {
		this.durationMin = durationMin;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public ReviewCycleCellInstance getReviewCycleCellInstance() {
		return reviewCycleCellInstance;
	}

	public void setReviewCycleCellInstance(ReviewCycleCellInstance reviewCycleCellInstance) {
		this.reviewCycleCellInstance = reviewCycleCellInstance;
	}

	public ReviewCycleNode getReviewCycleNode() {
		return reviewCycleNode;
	}

	public void setReviewCycleNode(ReviewCycleNode reviewCycleNode) {
		this.reviewCycleNode = reviewCycleNode;
	}

	public Map getReviewCyclePositions() {
		return reviewCyclePositions;
	}

	public void setReviewCyclePositions(Map reviewCyclePositions) {
		this.reviewCyclePositions = reviewCyclePositions;
	}

	public Map getPendingDocumentVersions() {
		return pendingDocumentVersions;
	}

	public void setPendingDocumentVersions(Map pendingDocumentVersions) {
		this.pendingDocumentVersions = pendingDocumentVersions;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!ReviewCycleNodeInstanceImpl.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCycleNodeInstanceImpl other = (ReviewCycleNodeInstanceImpl) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
