/*
 * Links one country to a language code for a stored record; neither field is validated, so either
 * may be null.
 */
package at.cdes.bo.data.localisation;

import at.cdes.bo.data.CdesDataObject;

/**
 * Country and language a project works in.
 */
public class Localisation implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Country country;
	private String languageCode;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Id 5 hashes to 31 * 1 + 5 = 36 and a null id to 31, so all unsaved instances share one
		// hash bucket.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Subclass instances pass this check, so equality holds across the hierarchy whenever the
		// ids match.
		if (!Localisation.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final Localisation other = (Localisation) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
