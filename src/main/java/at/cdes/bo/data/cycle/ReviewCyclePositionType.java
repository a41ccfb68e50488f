/*
 * Describes a kind of review cycle position: an id, a flag marking it as an end type, the map of
 * result options that may be chosen for it, and one further result option held in its own field.
 * Equality and hash use the id alone.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.CdesDataObject;

import java.util.Map;

/**
 * Type of a review cycle position. The result options map holds ReviewCycleResultOption
 * objects keyed by id.
 */
public class ReviewCyclePositionType implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private boolean endType;
	/**
	 * Raw map, null until set; options can point back to their type through
	 * ReviewCycleResultOption.setReviewCyclePositionType, and setting this map does not set those
	 * links.
	 */
	private Map reviewCycleResultOptions;
	private ReviewCycleResultOption sampleControlReviewCyclePositionType;

	public ReviewCyclePositionType() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public boolean isEndType() {
		return endType;
	}

	public void setEndType(boolean endType) {
		this.endType = endType;
	}

	public Map getReviewCycleResultOptions() {
		return reviewCycleResultOptions;
	}

	public void setReviewCycleResultOptions(Map reviewCycleResultOptions) {
		this.reviewCycleResultOptions = reviewCycleResultOptions;
	}

	public ReviewCycleResultOption getSampleControlReviewCyclePositionType() {
		return sampleControlReviewCyclePositionType;
	}

	public void setSampleControlReviewCyclePositionType(ReviewCycleResultOption sampleControlReviewCyclePositionType) {
		this.sampleControlReviewCyclePositionType = sampleControlReviewCyclePositionType;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Because only the id feeds the hash, the type-to-option back-reference is never followed
		// here and cannot loop.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!ReviewCyclePositionType.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCyclePositionType other = (ReviewCyclePositionType) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
