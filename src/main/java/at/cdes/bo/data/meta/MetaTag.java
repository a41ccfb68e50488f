/*
 * Describes one meta tag definition through plain accessors: a name, integer format and type
 * codes, a position, a multiple flag and a reference name. Identity for equals and hashCode rests
 * on the id.
 */
package at.cdes.bo.data.meta;

import at.cdes.bo.data.CdesDataObject;

/**
 * Definition of a piece of meta information: its name, format and type codes and its position.
 */
public class MetaTag implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	/**
	 * tagFormat and type are bare int codes. No range is enforced here, so any int is accepted.
	 */
	private int tagFormat;
	private int type;
	private int position;
	private boolean multiple;
	private String sharepointReferenceName;

	/**
	 * Leaves every field at its Java default: a null id, name and reference name, 0 for the codes
	 * and position, and false for multiple.
	 */
	public MetaTag() {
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

	public int getTagFormat() {
		return tagFormat;
	}

	public void setTagFormat(int tagFormat) {
		this.tagFormat = tagFormat;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public String getSharepointReferenceName() {
		return sharepointReferenceName;
	}

	public void setSharepointReferenceName(String sharepointReferenceName) {
		this.sharepointReferenceName = sharepointReferenceName;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id 4 this gives 31 * 1 + 4 = 35, and for a null id it gives 31. Very large ids wrap
		// around in int arithmetic without error.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Subclasses of MetaTag pass this check. Any other class returns false before the ids are
		// read.
		if (!MetaTag.class.isAssignableFrom(obj.getClass()))
			return false;
		final MetaTag other = (MetaTag) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
