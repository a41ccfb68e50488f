/*
 * Holds one editable review cycle position as a plain bean: an id plus references to its realm,
 * the node instance it sits in and the project participation filling it. Identity rests on the id
 * alone, so the copy constructor gives an unsaved position that shares the source's references but
 * is not equal to a saved source.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.project.ProjectParticipation;

/**
 * A position (participation with realm) in an editable review cycle node instance.
 */
public class ReviewCyclePositionImpl implements ReviewCyclePosition {
	static final long serialVersionUID = 1L;

	private Integer id;
	private Realm realm;
	private ReviewCycleNodeInstance reviewCycleNodeInstance;
	private ProjectParticipation projectParticipation;

	public ReviewCyclePositionImpl() {
	}

	/**
	 * Copies realm, participation and node instance, but not the id.
	 */
	public ReviewCyclePositionImpl(ReviewCyclePositionImpl pos) {
		// The copy gets the same realm, node instance and participation objects, not copies of
		// them; a null pos throws NullPointerException here.
		this.realm = pos.getRealm();
		this.reviewCycleNodeInstance = pos.getReviewCycleNodeInstance();
		this.projectParticipation = pos.getProjectParticipation();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Realm getRealm() {
		return realm;
	}

	public void setRealm(Realm realm) {
		this.realm = realm;
	}

	public ReviewCycleNodeInstance getReviewCycleNodeInstance() {
		return reviewCycleNodeInstance;
	}

	public void setReviewCycleNodeInstance(ReviewCycleNodeInstance reviewCycleNodeInstance) {
		this.reviewCycleNodeInstance = reviewCycleNodeInstance;
	}

	public ProjectParticipation getProjectParticipation() {
		return projectParticipation;
	}

	public void setProjectParticipation(ProjectParticipation projectParticipation) {
		this.projectParticipation = projectParticipation;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Worked example: id 7 gives 31 * 1 + 7 = 38; a null id gives 31, the same for every
		// unsaved position.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!ReviewCyclePositionImpl.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCyclePositionImpl other = (ReviewCyclePositionImpl) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
