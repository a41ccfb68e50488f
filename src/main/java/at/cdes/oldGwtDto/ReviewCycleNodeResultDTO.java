/*
 * Holds the state of one review cycle node for a document version: whether it is finished, when
 * the document arrived and left, its node instance, the results given at its positions, comments
 * on earlier reviews, positions still empty, and an overall result option. The full constructor
 * copies the three list arguments into lists owned by this object, while the list getters return
 * those internal lists directly so callers can add to them. Equality and hash code are value-based
 * over most fields, so two instances built from the same data compare equal.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * REVIEWCYCLENODERESULT Container for all relevant CELL-Status Information
 */
public class ReviewCycleNodeResultDTO implements Serializable {

	private static final long serialVersionUID = 7042324181273296618L;
	private Integer id;
	private boolean finished;
	private Date documentArrivalDate;
	private Date documentDepartureDate;
	private ReviewCycleNodeInstanceDTO reviewCycleNodeInstance;
	/**
	 * None of the three lists has a setter, so each stays the same non-null list for the object's
	 * lifetime; callers change contents through the getters.
	 */
	private List<ReviewCyclePositionResultDTO> positionResults = new ArrayList<ReviewCyclePositionResultDTO>();
	private List<ReviewCyclePositionResultDTO> commentsOnPreviousReviews = new ArrayList<ReviewCyclePositionResultDTO>();
	private List<ReviewCycleNodePositionDTO> emptyPositions = new ArrayList<ReviewCycleNodePositionDTO>();
	private DocumentVersionDTO documentVersion;

	private ReviewCycleResultOptionDTO resultOption;

	public ReviewCycleNodeResultDTO() {
	}

	public ReviewCycleNodeResultDTO(Integer id, boolean finished, Date documentArrivalDate, Date documentDepartureDate,
			ReviewCycleNodeInstanceDTO reviewCycleNodeInstance, List<ReviewCyclePositionResultDTO> positionResults,
			List<ReviewCyclePositionResultDTO> commentsOnPreviousReviews,
			List<ReviewCycleNodePositionDTO> emptyPositions, DocumentVersionDTO documentVersion,
			ReviewCycleResultOptionDTO reviewCycleResultOption) {
		this();
		this.id = id;
		this.finished = finished;
		this.documentArrivalDate = documentArrivalDate;
		this.documentDepartureDate = documentDepartureDate;
		this.reviewCycleNodeInstance = reviewCycleNodeInstance;
		// Null arguments leave a list empty; non-null ones have their elements copied, so later
		// changes to the caller's list do not reach this object.
		if (positionResults != null)
			this.positionResults.addAll(positionResults);
		if (commentsOnPreviousReviews != null)
			this.commentsOnPreviousReviews.addAll(commentsOnPreviousReviews);
		if (emptyPositions != null)
			this.emptyPositions.addAll(emptyPositions);
		this.documentVersion = documentVersion;

		// The parameter named reviewCycleResultOption fills the resultOption field.
		this.resultOption = reviewCycleResultOption;
	}

	public Integer getId() {
		return id;
	}

	public boolean isFinished() {
		return finished;
	}

	public Date getDocumentArrivalDate() {
		return documentArrivalDate;
	}

	public Date getDocumentDepartureDate() {
		return documentDepartureDate;
	}

	public ReviewCycleNodeInstanceDTO getReviewCycleNodeInstance() {
		return reviewCycleNodeInstance;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setDocumentArrivalDate(Date documentArrivalDate) {
		this.documentArrivalDate = documentArrivalDate;
	}

	public void setDocumentDepartureDate(Date documentDepartureDate) {
		this.documentDepartureDate = documentDepartureDate;
	}

	public void setReviewCycleNodeInstance(ReviewCycleNodeInstanceDTO reviewCycleNodeInstance) {
		this.reviewCycleNodeInstance = reviewCycleNodeInstance;
	}

	public List<ReviewCyclePositionResultDTO> getPositionResults() {
		return positionResults;
	}

	public List<ReviewCyclePositionResultDTO> getCommentsOnPreviousReviews() {
		return commentsOnPreviousReviews;
	}

	public List<ReviewCycleNodePositionDTO> getEmptyPositions() {
		return emptyPositions;
	}

	public void setDocumentVersion(DocumentVersionDTO documentVersion) {
		this.documentVersion = documentVersion;
	}

	public DocumentVersionDTO getDocumentVersion() {
		return documentVersion;
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier scheme over the same fields equals compares, with 1231 and
		// 1237 for true and false as Boolean.hashCode does; resultOption takes part in neither
		// method, so two results differing only in it are equal and hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((commentsOnPreviousReviews == null) ? 0 : commentsOnPreviousReviews.hashCode());
		result = prime * result + ((documentArrivalDate == null) ? 0 : documentArrivalDate.hashCode());
		result = prime * result + ((documentDepartureDate == null) ? 0 : documentDepartureDate.hashCode());
		result = prime * result + ((documentVersion == null) ? 0 : documentVersion.hashCode());
		// Because the lists are mutable and feed the hash, changing their contents while the
		// object is a HashSet element or HashMap key makes it unfindable there.
		result = prime * result + ((emptyPositions == null) ? 0 : emptyPositions.hashCode());
		result = prime * result + (finished ? 1231 : 1237);
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((positionResults == null) ? 0 : positionResults.hashCode());
		result = prime * result + ((reviewCycleNodeInstance == null) ? 0 : reviewCycleNodeInstance.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison rather than instanceof, so a subclass instance never equals a
		// plain ReviewCycleNodeResultDTO.
		if (getClass() != obj.getClass())
			return false;
		ReviewCycleNodeResultDTO other = (ReviewCycleNodeResultDTO) obj;
		// Each reference field is compared null-safely: both null counts as equal, one null as
		// unequal, otherwise the field's own equals decides; lists compare element by element in
		// order.
		if (commentsOnPreviousReviews == null) {
			if (other.commentsOnPreviousReviews != null)
				return false;
		} else if (!commentsOnPreviousReviews.equals(other.commentsOnPreviousReviews))
			return false;
		if (documentArrivalDate == null) {
			if (other.documentArrivalDate != null)
				return false;
		} else if (!documentArrivalDate.equals(other.documentArrivalDate))
			return false;
		if (documentDepartureDate == null) {
			if (other.documentDepartureDate != null)
				return false;
		} else if (!documentDepartureDate.equals(other.documentDepartureDate))
			return false;
		if (documentVersion == null) {
			if (other.documentVersion != null)
				return false;
		} else if (!documentVersion.equals(other.documentVersion))
			return false;
		if (emptyPositions == null) {
			if (other.emptyPositions != null)
				return false;
		} else if (!emptyPositions.equals(other.emptyPositions))
			return false;
		if (finished != other.finished)
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (positionResults == null) {
			if (other.positionResults != null)
				return false;
		} else if (!positionResults.equals(other.positionResults))
			return false;
		if (reviewCycleNodeInstance == null) {
			if (other.reviewCycleNodeInstance != null)
				return false;
		} else if (!reviewCycleNodeInstance.equals(other.reviewCycleNodeInstance))
			return false;
		return true;
	}

	public ReviewCycleResultOptionDTO getResultOption() {
		return resultOption;
	}

	public void setResultOption(ReviewCycleResultOptionDTO resultOption) {
		this.resultOption = resultOption;
	}
}
