package at.cdes.bo.data.object;

import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.project.ProjectParticipation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The editable planner of an object: who plans it (planner), in which review cycle instance
 * its documents are reviewed, and the positions of the review.
 */
public class ObjectPlannerImpl implements ObjectPlanner {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private CDESObject object;
	private String code;
	private String area;
	private ProjectParticipation planner;
	private ReviewCycleInstance reviewCycleInstance;
	private ObjectPlannerDefinition objectPlannerDefinition;
	private boolean inactive;
	/**
	 * Set when the planner was changed since the last release; 0 after a release.
	 */
	private int changed;
	/**
	 * In an as-built subproject: the planner this one was copied from.
	 */
	private ObjectPlannerImpl asBuiltReference;
	/**
	 * The positions (ObjectPlannerPositionImpl), keyed by id. Attention: not sorted.
	 */
	private Map positions;
	/**
	 * The documents (DocumentImpl) of this planner, keyed by id.
	 */
	private Map documents;
	/**
	 * The releases of this planner, keyed by id.
	 */
	private Map<Integer, ReleasedObjectPlanner> releasedVersions;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public CDESObject getObject() {
		return object;
	}

	public void setObject(CDESObject object) {
		this.object = object;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public ProjectParticipation getPlanner() {
		return planner;
	}

	public void setPlanner(ProjectParticipation planner) {
		this.planner = planner;
	}

	public ReviewCycleInstance getReviewCycleInstance() {
		return reviewCycleInstance;
	}

	public void setReviewCycleInstance(ReviewCycleInstance reviewCycleInstance) {
		this.reviewCycleInstance = reviewCycleInstance;
	}

	public ObjectPlannerDefinition getObjectPlannerDefinition() {
		return objectPlannerDefinition;
	}

	public void setObjectPlannerDefinition(ObjectPlannerDefinition objectPlannerDefinition) {
		this.objectPlannerDefinition = objectPlannerDefinition;
	}

	public boolean isInactive() {
		return inactive;
	}

	public void setInactive(boolean inactive) {
		this.inactive = inactive;
	}

	public int getChanged() {
		return changed;
	}

	public void setChanged(int changed) {
		this.changed = changed;
	}

	public ObjectPlannerImpl getAsBuiltReference() {
		return asBuiltReference;
	}

	public void setAsBuiltReference(ObjectPlannerImpl asBuiltReference) {
		this.asBuiltReference = asBuiltReference;
	}

	public Map getPositions() {
		return positions;
	}

	public void setPositions(Map positions) {
		this.positions = positions;
	}

	public Map getDocuments() {
		return documents;
	}

	public void setDocuments(Map documents) {
		this.documents = documents;
	}

	public Map<Integer, ReleasedObjectPlanner> getReleasedVersions() {
		return releasedVersions;
	}

	public void setReleasedVersions(Map<Integer, ReleasedObjectPlanner> releasedVersions) {
		this.releasedVersions = releasedVersions;
	}

	/**
	 * A new list of the positions ordered by the name of their definition. The positions map must
	 * be set.
	 */
	public Collection<ObjectPlannerPositionImpl> getPositionsSortedByName() {
		List<ObjectPlannerPositionImpl> ret = new ArrayList<ObjectPlannerPositionImpl>(positions.values());
		Collections.sort(ret, new ObjectPlannerPositionNameComparator());
		return ret;
	}

	/**
	 * The participation holding the first position (in map order) whose role is a contractor
	 * role, or null when there is none.
	 */
	public ProjectParticipation getContractor() {
		if (positions == null) {
			return null;
		}
		for (Object o : positions.values()) {
			ObjectPlannerPosition position = (ObjectPlannerPosition) o;
			if (position.getRole() != null && position.getRole().isContractorRole()) {
				return position.getProjectParticipation();
			}
		}
		return null;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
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
		if (!ObjectPlannerImpl.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ObjectPlannerImpl other = (ObjectPlannerImpl) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
