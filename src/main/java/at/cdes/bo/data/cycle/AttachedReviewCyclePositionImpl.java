/*
 * Joins one review cycle node instance, a project participation, a realm and a single document
 * version, and carries the map of review tasks for that position. All accessors store and return
 * references as given, with no checks; identity comes from the id alone.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.project.ProjectParticipation;

import java.util.Map;

/**
 * A position attached to a single document version of a released node instance. The review
 * tasks map holds AttachedReviewTask objects keyed by id.
 */
public class AttachedReviewCyclePositionImpl implements ReviewCyclePositionRelease {
	static final long serialVersionUID = 1L;

	private Integer id;
	private Realm realm;
	private ReviewCycleNodeInstance reviewCycleNodeInstance;
	private ProjectParticipation projectParticipation;
	private DocumentVersion documentVersion;
	/**
	 * Raw Map with no element type, so the compiler cannot stop entries of other types; it stays
	 * null until setReviewTasks is called, and the getter returns the live map, so changes made by
	 * callers are seen here.
	 */
	private Map reviewTasks;

	public AttachedReviewCyclePositionImpl() {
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

	public DocumentVersion getDocumentVersion() {
		return documentVersion;
	}

	public void setDocumentVersion(DocumentVersion documentVersion) {
		this.documentVersion = documentVersion;
	}

	public Map getReviewTasks() {
		return reviewTasks;
	}

	public void setReviewTasks(Map reviewTasks) {
		this.reviewTasks = reviewTasks;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Worked value: id 5 yields 31 + 5 = 36, a missing id yields 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Accepts subclasses too, so two objects of different subclasses with the same id are
		// equal.
		if (!AttachedReviewCyclePositionImpl.class.isAssignableFrom(obj.getClass()))
			return false;
		final AttachedReviewCyclePositionImpl other = (AttachedReviewCyclePositionImpl) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
