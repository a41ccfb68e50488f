/*
 * Holds one node's outcome for a document version as a plain bean: the chosen result option, a
 * finished flag, arrival and departure dates with the object list active at each, the per-position
 * results, and links to the node, the version and the enclosing cell result. Every getter returns
 * the field as stored and every setter replaces it, with no checks between fields. Identity rests
 * on the id only, so two results with matching ids count as the same object for hashing and
 * equality.
 */
package at.cdes.bo.data.cycle.node;

import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ObjectList;

import java.util.Date;
import java.util.Map;

/**
 * Result of a review cycle node for a document version. The position results map holds
 * ReviewCyclePositionResult objects keyed by id.
 */
public class ReviewCycleNodeResultImpl implements ReviewCycleNodeResult {
	/**
	 * Fixed at 1; changing it makes instances serialized earlier fail to deserialize.
	 */
	static final long serialVersionUID = 1L;

	private Integer id;
	private ReviewCycleResultOption reviewCycleResultOption;
	/**
	 * A primitive, so a new result reads as not finished until setFinished(true) is called.
	 */
	private boolean finished;
	private ObjectList activeObjectListOfDocumentArrival;
	private ObjectList activeObjectListOfDocumentDeparture;
	private ReviewCycleNode reviewCycleNode;
	/**
	 * Stays null after the no-argument constructor until a map is set, so callers iterating it
	 * need a null check.
	 */
	private Map reviewCycleNodePositionResults;
	/**
	 * Arrival and departure are set independently; nothing here requires departure to follow
	 * arrival, or either of them to be set.
	 */
	private Date documentArrivalDate;
	private Date documentDepartureDate;
	private DocumentVersion documentVersion;
	private ReviewCycleCellResult reviewCycleCellResult;

	public ReviewCycleNodeResultImpl() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ReviewCycleResultOption getReviewCycleResultOption() {
		return reviewCycleResultOption;
	}

	public void setReviewCycleResultOption(ReviewCycleResultOption reviewCycleResultOption) {
		this.reviewCycleResultOption = reviewCycleResultOption;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public ObjectList getActiveObjectListOfDocumentArrival() {
		return activeObjectListOfDocumentArrival;
	}

	public void setActiveObjectListOfDocumentArrival(ObjectList activeObjectListOfDocumentArrival) {
		this.activeObjectListOfDocumentArrival = activeObjectListOfDocumentArrival;
	}

	public ObjectList getActiveObjectListOfDocumentDeparture() {
		return activeObjectListOfDocumentDeparture;
	}

	public void setActiveObjectListOfDocumentDeparture(ObjectList activeObjectListOfDocumentDeparture) {
		this.activeObjectListOfDocumentDeparture = activeObjectListOfDocumentDeparture;
	}

	public ReviewCycleNode getReviewCycleNode() {
		return reviewCycleNode;
	}

	public void setReviewCycleNode(ReviewCycleNode reviewCycleNode) {
		this.reviewCycleNode = reviewCycleNode;
	}

	public Map getReviewCycleNodePositionResults() {
		return reviewCycleNodePositionResults;
	}

	public void setReviewCycleNodePositionResults(Map reviewCycleNodePositionResults) {
		this.reviewCycleNodePositionResults = reviewCycleNodePositionResults;
	}

	public Date getDocumentArrivalDate() {
		return documentArrivalDate;
	}

	public void setDocumentArrivalDate(Date documentArrivalDate) {
		this.documentArrivalDate = documentArrivalDate;
	}

	public Date getDocumentDepartureDate() {
		return documentDepartureDate;
	}

	public void setDocumentDepartureDate(Date documentDepartureDate) {
		this.documentDepartureDate = documentDepartureDate;
	}

	public DocumentVersion getDocumentVersion() {
		return documentVersion;
	}

	public void setDocumentVersion(DocumentVersion documentVersion) {
		this.documentVersion = documentVersion;
	}

	public ReviewCycleCellResult getReviewCycleCellResult() {
		return reviewCycleCellResult;
	}

	public void setReviewCycleCellResult(ReviewCycleCellResult reviewCycleCellResult) {
		this.reviewCycleCellResult = reviewCycleCellResult;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id 7 this yields 31 * 1 + 7 = 38, and every result with a null id gets 31. Changing
		// the id while the object sits in a hashed set or map leaves it in the wrong bucket.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because isAssignableFrom is used, an instance of a subclass with the same id also
		// compares equal to this class.
		if (!ReviewCycleNodeResultImpl.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCycleNodeResultImpl other = (ReviewCycleNodeResultImpl) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
