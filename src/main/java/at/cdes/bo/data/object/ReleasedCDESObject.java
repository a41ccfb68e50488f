/*
 * Holds a released snapshot of a CDES object. The copy constructor takes the code, the kilometre
 * stretch, the inactive flag, the name, the comment and the type from a CDESObjectImpl and keeps a
 * link to it. The id, digest, object list, planner map and modified count are left for setters.
 * Display text is built from the copied fields, equality rests on the id alone, and the read-only
 * flag lives on the linked object.
 */
package at.cdes.bo.data.object;

import at.cdes.bo.data.HashedObject;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class ReleasedCDESObject implements CDESObject, HashedObject {

	static final long serialVersionUID = 1L;
	private Integer id;
	private String codeWithoutType;
	private float stretchKmTo;
	private float stretchKmFrom;
	private boolean inactive;
	private String name;
	private String comment;

	private CDESObjectImpl object;
	private ObjectList objectList; // list which was released with this
	// object
	private String digest;

	private DigestCalculatorType digestCalculatorType;

	private Map objectPlanners;
	
	private ObjectType objectType;

	/**
	 * Not copied by the constructor; it is 0 until setModified runs.
	 */
	private int modified;

	/**
	 * @return the modified
	 */
	public int getModified() {
		return modified;
	}

	/**
	 * @param modified
	 *            the modified to set
	 */
	public void setModified(int modified) {
		this.modified = modified;
	}

	/**
	 * @return the objectPlanners
	 */
	public Map getObjectPlanners() {
		return objectPlanners;
	}

	/**
	 * @param objectPlanners
	 *            the objectPlanners to set
	 */
	public void setObjectPlanners(Map objectPlanners) {
		this.objectPlanners = objectPlanners;
	}

	public ReleasedCDESObject() {
		super();
	}

	/**
	 * The source must be non-null. A later change to the source's name, comment, code or stretch
	 * does not show here, but read-only state does, because it is read through the kept reference.
	 */
	public ReleasedCDESObject(CDESObjectImpl object) {
		this.codeWithoutType = object.getCodeWithoutType();
		this.stretchKmFrom = object.getStretchKmFrom();
		this.stretchKmTo = object.getStretchKmTo();
		this.inactive = object.isInactive();
		this.name = object.getName();
		this.comment = object.getComment();
		this.object = object;
		this.objectType = object.getObjectType();
	}

	/**
	 * Locale.US fixes the decimal separator as a dot: from 1.5 and to 2.25 give "1.500 - 2.250".
	 */
	public String getKms() {
		return String.format(Locale.US, "%.3f", this.stretchKmFrom) + " - "
				+ String.format(Locale.US, "%.3f", this.stretchKmTo);
	}

	/**
	 * Needs a non-null objectPlanners map whose values are ReleasedObjectPlanners. A missing review
	 * cycle instance or planner leaves out its names; a set planner needs its full chain. Entries
	 * follow the map's iteration order, and the result ends with a space.
	 */
	public String getPlannerReviewCycleString() {
		String res = "";

		Collection<ReleasedObjectPlanner> objectPlanners = this
				.getObjectPlanners().values();

		for (ReleasedObjectPlanner objectPlanner : objectPlanners) {

			// Each planner adds its code and area, for example "P1 N ", then the optional names,
			// all separated by single spaces, with no other divider between planners.
			res += objectPlanner.getCode() + " " + objectPlanner.getArea() + " ";

			if (objectPlanner.getReviewCycleInstance() != null)
				res += (objectPlanner.getReviewCycleInstance().getName() + " ");

			if (objectPlanner.getPlanner() != null) {
				// The organisation is taken from the main participant's organisation person.
				res += (objectPlanner.getPlanner().getMainParticipant()
						.getOrganisationPerson().getOrganisation().getName() + " ");
				res += (objectPlanner.getPlanner().getMainParticipant()
						.getOrganisationPerson().getPerson().getCommonName() + " ");
			}
		}

		return res;

	}

	public String getCode() {
		// Appends the type code to the base code: base "A12" and type code "BR" give "A12BR". A
		// null base counts as empty, and without a type only the base is returned, so the result
		// is never null.
		if (objectType != null) {
			return ((codeWithoutType != null) ? codeWithoutType : "")
					+ objectType.getCode();
		}
		return (codeWithoutType != null) ? codeWithoutType : "";
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public boolean isInactive() {
		return inactive;
	}

	public void setInactive(boolean inactive) {
		this.inactive = inactive;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CDESObjectImpl getObject() {
		return this.object;
	}

	public void setObject(CDESObjectImpl object) {
		this.object = object;
	}

	public float getStretchKmFrom() {
		return stretchKmFrom;
	}

	public void setStretchKmFrom(float stretchKmFrom) {
		this.stretchKmFrom = stretchKmFrom;
	}

	public float getStretchKmTo() {
		return stretchKmTo;
	}

	public void setStretchKmTo(float stretchKmTo) {
		this.stretchKmTo = stretchKmTo;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getDigest() {
		return digest;
	}

	public ObjectList getObjectList() {
		return this.objectList;
	}

	public void setObjectList(ObjectList objectList) {
		this.objectList = objectList;
	}

	public DigestCalculatorType getDigestCalculatorType() {
		return this.digestCalculatorType;
	}

	public void setDigestCalculatorType(DigestCalculatorType calc) {
		this.digestCalculatorType = calc;
	}

	public String getCodeWithoutType() {
		// Maps null to an empty string, as getCode does.
		return (codeWithoutType != null) ? codeWithoutType : "";
	}

	public void setCodeWithoutType(String codeWithoutType) {
		this.codeWithoutType = codeWithoutType;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public void setObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}

	/**
	 * Hashes only the id, matching equals: a null id gives 31, and id 5 gives 31 + 5 = 36.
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
		// Accepts an instance of this class or of a subclass, so a subclass object with the same
		// id compares equal from this side. Two objects whose ids are both null are equal.
		if (!ReleasedCDESObject.class.isAssignableFrom(obj.getClass()))
			return false;
		ReleasedCDESObject other = (ReleasedCDESObject) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}

	public boolean isReadOnly() {
		// Delegates to the linked object, so that object must be set; after the no-arg constructor
		// it stays null until setObject runs.
		return object.isReadOnly();
	}

	public void setReadOnly(boolean readOnly) {
		object.setReadOnly(readOnly);
	}

}
