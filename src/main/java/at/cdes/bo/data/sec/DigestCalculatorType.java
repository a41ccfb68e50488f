/*
 * Holds the id and name of a digest calculator type through plain accessors; equality and hash
 * look at the id only, so records with equal ids but different names match.
 */
package at.cdes.bo.data.sec;

import at.cdes.bo.data.CdesDataObject;

/**
 * Names a digest calculator implementation.
 */
public class DigestCalculatorType implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String name;

	public DigestCalculatorType() {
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

	/**
	 * The hash comes from the id alone, to match equals.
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
		// Exact class or any subclass passes; the cast below relies on this check.
		if (!DigestCalculatorType.class.isAssignableFrom(obj.getClass()))
			return false;
		final DigestCalculatorType other = (DigestCalculatorType) obj;
		// Two null ids compare equal; a null id never matches a set one.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
