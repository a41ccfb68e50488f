package at.cdes.bo.data.cycle;

import at.cdes.bo.data.CdesDataObject;

import java.util.Map;

/**
 * Groups the comment options a node offers. The options map holds ReviewCycleCommentOption
 * objects keyed by id.
 */
public class ReviewCycleCommentType implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private Map reviewCycleCommentOptions;

	public ReviewCycleCommentType() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Map getReviewCycleCommentOptions() {
		return reviewCycleCommentOptions;
	}

	public void setReviewCycleCommentOptions(Map reviewCycleCommentOptions) {
		this.reviewCycleCommentOptions = reviewCycleCommentOptions;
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
		if (!ReviewCycleCommentType.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCycleCommentType other = (ReviewCycleCommentType) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
