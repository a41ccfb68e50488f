package at.cdes.bo.data.localisation;

import at.cdes.bo.data.CdesDataObject;

/**
 * A country, known by its two-letter code.
 */
public class Country implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * ISO 3166 two-letter code, e.g. "at".
	 */
	private String code2;
	/**
	 * German name of the country.
	 */
	private String descDe;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode2() {
		return code2;
	}

	public void setCode2(String code2) {
		this.code2 = code2;
	}

	public String getDescDe() {
		return descDe;
	}

	public void setDescDe(String descDe) {
		this.descDe = descDe;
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
		if (!Country.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final Country other = (Country) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
