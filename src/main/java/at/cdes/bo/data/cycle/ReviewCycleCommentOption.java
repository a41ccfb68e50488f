/*
 * Holds one selectable option of a comment type: a name, an integer value, a finish-cell flag and
 * the owning comment type. Setters store values unchecked, and equality uses only the id.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.CdesDataObject;

/**
 * A selectable comment option of a review cycle comment type.
 */
public class ReviewCycleCommentOption implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	/**
	 * Primitive int, so an option that never had setValue called reads 0 and cannot be told apart
	 * from a real 0.
	 */
	private int value;
	private boolean finishCell;
	private ReviewCycleCommentType reviewCycleCommentType;

	public ReviewCycleCommentOption() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public boolean isFinishCell() {
		return finishCell;
	}

	public void setFinishCell(boolean finishCell) {
		this.finishCell = finishCell;
	}

	public ReviewCycleCommentType getReviewCycleCommentType() {
		return reviewCycleCommentType;
	}

	public void setReviewCycleCommentType(ReviewCycleCommentType reviewCycleCommentType) {
		this.reviewCycleCommentType = reviewCycleCommentType;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id 9 hashes to 40; no id hashes to 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Subclass instances with the same id are also equal.
		if (!ReviewCycleCommentOption.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCycleCommentOption other = (ReviewCycleCommentOption) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
