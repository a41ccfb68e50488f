/*
 * Holds an organisation's label as a plain bean: name, comment, an active flag, an optional review
 * cycle and its contents map. Identity rests on the id only. So equals and hashCode stay stable
 * while other fields change, but a label must be saved before it can be told apart from other
 * unsaved labels.
 */
package at.cdes.bo.data.label;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.organisation.Organisation;

import java.util.Map;

/**
 * A label (title block) of an organisation, optionally bound to a review cycle. The contents map
 * holds its LabelContent objects keyed by id.
 */
public class Label implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String comment;
	private boolean active;
	private Organisation organisation;
	private ReviewCycle reviewCycle;
	private Map labelContents;

	public Label() {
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Organisation getOrganisation() {
		return organisation;
	}

	public void setOrganisation(Organisation organisation) {
		this.organisation = organisation;
	}

	public ReviewCycle getReviewCycle() {
		return reviewCycle;
	}

	public void setReviewCycle(ReviewCycle reviewCycle) {
		this.reviewCycle = reviewCycle;
	}

	public Map getLabelContents() {
		return labelContents;
	}

	public void setLabelContents(Map labelContents) {
		this.labelContents = labelContents;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id 7 gives 31 * 1 + 7 = 38, and a null id gives 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Instances of Label subclasses pass this check too, so they match a Label by id alone.
		if (!Label.class.isAssignableFrom(obj.getClass()))
			return false;
		final Label other = (Label) obj;
		// A null id equals only another null id, never a set one.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
