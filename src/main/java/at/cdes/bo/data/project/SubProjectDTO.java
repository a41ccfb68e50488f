/*
 * Carries a subproject's id, code and name as a serializable value with no link back to the
 * SubProject it came from.
 */
package at.cdes.bo.data.project;

import java.io.Serializable;

/**
 * Id, code and name of a subproject, for lists. Not persistent.
 */
public class SubProjectDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String code;
	private String name;

	public SubProjectDTO() {
	}

	/**
	 * Copies the three values once, so later changes to the subproject do not show here; a null
	 * argument throws a NullPointerException.
	 */
	public SubProjectDTO(SubProject subProject) {
		this.id = subProject.getId();
		this.code = subProject.getCode();
		this.name = subProject.getName();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
