/*
 * Carries one meta tag's settings as a plain bean: the full constructor or the setters fill the
 * fields, and the getters return them as stored without any checks or conversions.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * A meta tag that planning notifications can carry meta information for.
 */
public class MetaTagDTO implements Serializable {

	private static final long serialVersionUID = 2334804477438267776L;

	private Integer id;
	private String name;
	/**
	 * tagFormat, position and type are plain ints, so an instance from the no-argument constructor
	 * has 0 in each, and multiple is false, until a setter or the full constructor sets them.
	 */
	private int tagFormat;
	private String sharepointReferenceName;
	private boolean multiple;
	private int position;
	private int type;

	public MetaTagDTO() {
	}

	/**
	 * Arguments are stored in the order given, so passing position and type, both ints, in swapped
	 * order compiles and goes unnoticed.
	 */
	public MetaTagDTO(Integer id, String name, int tagFormat, String sharepointReferenceName, boolean multiple, int position, int type) {
		this.id = id;
		this.name = name;
		this.tagFormat = tagFormat;
		this.sharepointReferenceName = sharepointReferenceName;
		this.multiple = multiple;
		this.position = position;
		this.type = type;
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

	public String getSharepointReferenceName() {
		return sharepointReferenceName;
	}

	public void setSharepointReferenceName(String sharepointReferenceName) {
		this.sharepointReferenceName = sharepointReferenceName;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
