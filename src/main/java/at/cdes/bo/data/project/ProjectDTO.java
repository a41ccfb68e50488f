package at.cdes.bo.data.project;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Id, code and name of a project with a selection of its subprojects, for lists. Not persistent.
 */
public class ProjectDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String code;
	private String name;
	private List<SubProjectDTO> subProjects;

	public ProjectDTO() {
	}

	/**
	 * Starts with an empty subproject list; callers add the subprojects they select.
	 */
	public ProjectDTO(Project project) {
		this.id = project.getId();
		this.code = project.getCode();
		this.name = project.getName();
		this.subProjects = new ArrayList<SubProjectDTO>();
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

	public List<SubProjectDTO> getSubProjects() {
		return subProjects;
	}

	public void setSubProjects(List<SubProjectDTO> subProjects) {
		this.subProjects = subProjects;
	}
}
