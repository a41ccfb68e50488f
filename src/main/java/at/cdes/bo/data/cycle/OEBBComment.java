/*
 * Holds one reviewer comment as a mutable bean, with plain getters and setters for each field.
 * Equality and hashing depend only on the id, so instances compare and hash alike once their ids
 * match.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;

/**
 * A comment of a reviewer with its result, attached to a review cycle node result and optionally
 * pointing to the node result it comments on.
 */
public class OEBBComment implements CdesDataObject {
	static final long serialVersionUID = 1L;

	/**
	 * Identity of the comment. equals and hashCode read it through getId, so changing it while the
	 * object sits in a hash-based set or map leaves it in the wrong bucket.
	 */
	private Integer id;
	private ReviewCycleNodeResult reviewCycleNodeResult;
	private ReviewCycleNodeResult commentingResult;
	private String comment;
	private Realm realm;
	private String result;
	private String reviewer;

	public OEBBComment() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ReviewCycleNodeResult getReviewCycleNodeResult() {
		return reviewCycleNodeResult;
	}

	public void setReviewCycleNodeResult(ReviewCycleNodeResult reviewCycleNodeResult) {
		this.reviewCycleNodeResult = reviewCycleNodeResult;
	}

	public ReviewCycleNodeResult getCommentingResult() {
		return commentingResult;
	}

	public void setCommentingResult(ReviewCycleNodeResult commentingResult) {
		this.commentingResult = commentingResult;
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

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getReviewer() {
		return reviewer;
	}

	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id adds 0, giving 31; id 5 gives 31 + 5 = 36.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// isAssignableFrom lets an instance of a subclass of OEBBComment compare equal to a base
		// instance with the same id.
		if (!OEBBComment.class.isAssignableFrom(obj.getClass()))
			return false;
		final OEBBComment other = (OEBBComment) obj;
		// Two comments whose ids are both null count as equal, which matches hashCode returning 31
		// for both.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
