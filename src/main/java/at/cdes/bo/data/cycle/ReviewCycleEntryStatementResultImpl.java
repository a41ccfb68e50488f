/*
 * Holds one statement of an entry result: the chosen result option, a comment, the realm it
 * applies to, and a reference back to its entry result. Plain accessors only; identity is the id.
 */
package at.cdes.bo.data.cycle;

/**
 * One statement (per realm) of a review cycle entry result.
 */
public class ReviewCycleEntryStatementResultImpl implements ReviewCycleEntryStatementResult {
	static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Back-reference to the owning result; setting it does not add this statement to that result's
	 * statements map, so both sides are set separately.
	 */
	private ReviewCycleEntryResult reviewCycleEntryResult;
	private ReviewCycleResultOption reviewCycleResultOption;
	private String comment;
	private Realm realm;

	public ReviewCycleEntryStatementResultImpl() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ReviewCycleEntryResult getReviewCycleEntryResult() {
		return reviewCycleEntryResult;
	}

	public void setReviewCycleEntryResult(ReviewCycleEntryResult reviewCycleEntryResult) {
		this.reviewCycleEntryResult = reviewCycleEntryResult;
	}

	public ReviewCycleResultOption getReviewCycleResultOption() {
		return reviewCycleResultOption;
	}

	public void setReviewCycleResultOption(ReviewCycleResultOption reviewCycleResultOption) {
		this.reviewCycleResultOption = reviewCycleResultOption;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Realm getRealm() {
		return realm;
	}

	public void setRealm(Realm realm) {
		this.realm = realm;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id 2 gives 33; a statement without an id gives 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Subclasses pass this check, so equality reduces to comparing ids.
		if (!ReviewCycleEntryStatementResultImpl.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCycleEntryStatementResultImpl other = (ReviewCycleEntryStatementResultImpl) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
