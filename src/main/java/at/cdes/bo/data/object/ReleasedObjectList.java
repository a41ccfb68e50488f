package at.cdes.bo.data.object;

import at.cdes.bo.data.HashedObject;
import at.cdes.bo.data.SignedObject;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.Map;

/**
 * A signed snapshot of a subproject's object list.
 */
public class ReleasedObjectList implements ObjectList, HashedObject, SignedObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * The edit list this is a release of.
	 */
	private ObjectListImpl objectList;
	private SubProject subProject;
	private int version;
	/**
	 * The released objects (ReleasedCDESObject), keyed by id; inactivated ones included.
	 */
	private Map objects;
	private String digest;
	private DigestCalculatorType digestCalculatorType;
	private CDESSignature signature;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ObjectListImpl getObjectList() {
		return objectList;
	}

	public void setObjectList(ObjectListImpl objectList) {
		this.objectList = objectList;
	}

	public SubProject getSubProject() {
		return subProject;
	}

	public void setSubProject(SubProject subProject) {
		this.subProject = subProject;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Map getObjects() {
		return objects;
	}

	public void setObjects(Map objects) {
		this.objects = objects;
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

	public CDESSignature getSignature() {
		return signature;
	}

	public void setSignature(CDESSignature signature) {
		this.signature = signature;
	}

	/**
	 * A release holds its inactivated objects among its objects, so there is no separate map.
	 */
	public Map<Integer, CDESObject> getInactivatedObjects() {
		return null;
	}

	/**
	 * Makes this a release of the given edit list: takes over its subproject and current version.
	 * Objects, digest and signature are left to the caller.
	 */
	public void initRelease(ObjectListImpl objectList) {
		this.objectList = objectList;
		this.subProject = objectList.getSubProject();
		this.version = objectList.getVersion();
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
		if (!ReleasedObjectList.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ReleasedObjectList other = (ReleasedObjectList) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
