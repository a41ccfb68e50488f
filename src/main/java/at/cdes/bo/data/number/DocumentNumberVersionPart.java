package at.cdes.bo.data.number;

import at.cdes.bo.data.CdesDataObject;

/**
 * Format of the version part of a document number: part A and part B joined by the separator.
 */
public class DocumentNumberVersionPart implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String partAFormat;
	private String partBFormat;
	private String seperator;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPartAFormat() {
		return partAFormat;
	}

	public void setPartAFormat(String partAFormat) {
		this.partAFormat = partAFormat;
	}

	public String getPartBFormat() {
		return partBFormat;
	}

	public void setPartBFormat(String partBFormat) {
		this.partBFormat = partBFormat;
	}

	public String getSeperator() {
		return seperator;
	}

	public void setSeperator(String seperator) {
		this.seperator = seperator;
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
		if (!DocumentNumberVersionPart.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final DocumentNumberVersionPart other = (DocumentNumberVersionPart) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
