package at.cdes.bo.data.object;

import at.cdes.bo.data.project.SubProject;

import java.util.Map;

/**
 * The editable object list of a subproject. Releasing it makes a ReleasedObjectList.
 */
public class ObjectListImpl implements ObjectList {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private SubProject subProject;
	/**
	 * Raised each time the list is released.
	 */
	private int version;
	/**
	 * The active objects (CDESObjectImpl), keyed by id.
	 */
	private Map objects;
	/**
	 * The inactivated objects (CDESObjectImpl), keyed by id.
	 */
	private Map inactivatedObjects;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public Map getInactivatedObjects() {
		return inactivatedObjects;
	}

	public void setInactivatedObjects(Map inactivatedObjects) {
		this.inactivatedObjects = inactivatedObjects;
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
		if (!ObjectListImpl.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ObjectListImpl other = (ObjectListImpl) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
