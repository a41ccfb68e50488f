package at.cdes.bo.data.role;

import at.cdes.bo.data.CdesDataObject;

/**
 * Destination context of an action rule, told apart by its code.
 */
public class Context implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer code;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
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
		if (!Context.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final Context other = (Context) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
