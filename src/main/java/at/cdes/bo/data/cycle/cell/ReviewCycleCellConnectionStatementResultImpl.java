/*
 * Holds one statement within a cell connection result: the result option chosen for a realm, a
 * comment, and a link back to the owning connection result. Setting that link does not add the
 * statement to the owner's statements map. Equality and hash use the id alone.
 */
package at.cdes.bo.data.cycle.cell;

import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;

/**
 * One statement (per realm) of a cell connection result.
 */
public class ReviewCycleCellConnectionStatementResultImpl implements ReviewCycleCellConnectionStatementResult {
	static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Hash and equality use only the id, so they never follow this back-reference and the
	 * owner-statement cycle cannot recurse there.
	 */
	private ReviewCycleCellConnectionResult reviewCycleCellConnectionResult;
	/**
	 * Any option can be set; the class does not check that it belongs to a particular position
	 * type.
	 */
	private ReviewCycleResultOption reviewCycleResultOption;
	private String comment;
	/**
	 * The realm the statement is given for; nothing here keeps one statement per realm.
	 */
	private Realm realm;

	public ReviewCycleCellConnectionStatementResultImpl() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ReviewCycleCellConnectionResult getReviewCycleCellConnectionResult() {
		return reviewCycleCellConnectionResult;
	}

	public void setReviewCycleCellConnectionResult(ReviewCycleCellConnectionResult reviewCycleCellConnectionResult) {
		this.reviewCycleCellConnectionResult = reviewCycleCellConnectionResult;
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
		// Example: id 5 gives 31 + 5 = 36.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!ReviewCycleCellConnectionStatementResultImpl.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCycleCellConnectionStatementResultImpl other = (ReviewCycleCellConnectionStatementResultImpl) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
