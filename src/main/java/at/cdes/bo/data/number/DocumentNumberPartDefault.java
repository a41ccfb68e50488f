/*
 * Carries the same fields as DocumentNumberPart, but its group is a
 * DocumentNumberPartGroupDefault. The two classes share no base class besides CdesDataObject, so a
 * field added to one is not present in the other. All accessors store and return values as they
 * are. Equality and the hash use the id only.
 */
package at.cdes.bo.data.number;

import at.cdes.bo.data.CdesDataObject;

/**
 * Network-type default of a DocumentNumberPart.
 */
public class DocumentNumberPartDefault implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * This is the back reference to the default group, whose parts map is keyed by id. Setting
	 * this field does not register the part in that map.
	 */
	private DocumentNumberPartGroupDefault group;
	private String name;
	/**
	 * Order of the part within its group.
	 */
	private int position;
	/**
	 * OGNL expression giving the value of the part, e.g. "objectPlanner.code".
	 */
	private String rule;
	private String format;
	/**
	 * Any int is accepted, and a new instance starts at 0.
	 */
	private int length;
	/**
	 * Text written after the part.
	 */
	private String seperator;
	/**
	 * A bare int code, with no allowed values defined in this class.
	 */
	private int fieldType;
	/**
	 * Defaults to false, like partOfFileName below. The two flags are set independently.
	 */
	private boolean uniqueKey;
	private boolean partOfFileName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public DocumentNumberPartGroupDefault getGroup() {
		return group;
	}

	public void setGroup(DocumentNumberPartGroupDefault group) {
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getSeperator() {
		return seperator;
	}

	public void setSeperator(String seperator) {
		this.seperator = seperator;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public boolean isUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(boolean uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public boolean isPartOfFileName() {
		return partOfFileName;
	}

	public void setPartOfFileName(boolean partOfFileName) {
		this.partOfFileName = partOfFileName;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id 15 the result is 31 * 1 + 15 = 46. No other field feeds the hash, so editing rule
		// or format keeps it stable inside a hash-based collection.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Subclasses of DocumentNumberPartDefault pass this check. Any other type, including
		// DocumentNumberPart with the same id, is unequal.
		if (!DocumentNumberPartDefault.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final DocumentNumberPartDefault other = (DocumentNumberPartDefault) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
