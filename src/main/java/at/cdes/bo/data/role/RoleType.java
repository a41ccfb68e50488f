package at.cdes.bo.data.role;

import at.cdes.bo.data.CdesDataObject;

/**
 * Kind of a role; getType gives the numeric kind the controllers compare against.
 */
public class RoleType implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private int type;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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
		if (!RoleType.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final RoleType other = (RoleType) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
