package at.cdes.bo.data.object;

import at.cdes.bo.data.HashedObject;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.Map;

/**
 * A released snapshot of an ObjectPlannerImpl, part of a ReleasedObjectList.
 */
public class ReleasedObjectPlanner implements ObjectPlanner, HashedObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * The edit planner this is a release of.
	 */
	private ObjectPlannerImpl objectPlanner;
	/**
	 * The released object (ReleasedCDESObject) this planner belongs to.
	 */
	private CDESObject object;
	private String code;
	private String area;
	private ProjectParticipation planner;
	/**
	 * The released review cycle instance (ReviewCycleInstanceRelease).
	 */
	private ReviewCycleInstance reviewCycleInstance;
	private ObjectPlannerDefinition objectPlannerDefinition;
	private int changed;
	/**
	 * The released positions (ReleasedObjectPlannerPosition), keyed by id.
	 */
	private Map positions;
	/**
	 * The released documents (ReleasedDocument) of this planner, keyed by id.
	 */
	private Map documents;
	private String digest;
	private DigestCalculatorType digestCalculatorType;

	public ReleasedObjectPlanner() {
	}

	/**
	 * Copies code, area, planner, definition and the changed marker of the edit planner and keeps
	 * a reference to it. Id, object, review cycle instance, positions and digest are not set here.
	 */
	public ReleasedObjectPlanner(ObjectPlannerImpl objectPlanner) {
		this.objectPlanner = objectPlanner;
		this.code = objectPlanner.getCode();
		this.area = objectPlanner.getArea();
		this.planner = objectPlanner.getPlanner();
		this.objectPlannerDefinition = objectPlanner.getObjectPlannerDefinition();
		this.changed = objectPlanner.getChanged();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ObjectPlannerImpl getObjectPlanner() {
		return objectPlanner;
	}

	public void setObjectPlanner(ObjectPlannerImpl objectPlanner) {
		this.objectPlanner = objectPlanner;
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

	public int getChanged() {
		return changed;
	}

	public void setChanged(int changed) {
		this.changed = changed;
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

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public DigestCalculatorType getDigestCalculatorType() {
		return digestCalculatorType;
	}

	public void setDigestCalculatorType(DigestCalculatorType digestCalculatorType) {
		this.digestCalculatorType = digestCalculatorType;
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
		if (!ReleasedObjectPlanner.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ReleasedObjectPlanner other = (ReleasedObjectPlanner) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
