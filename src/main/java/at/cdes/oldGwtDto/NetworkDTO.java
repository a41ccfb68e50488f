package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.List;

/**
 * A network with the projects the client may see in it. The project list is set apart from the
 * constructor and stays null until then.
 */
public class NetworkDTO implements Serializable {

	private static final long serialVersionUID = -3889730593297547611L;

	private Integer id;
	private String description;
	private String name;

	public NetworkDTO() {
	}

	public NetworkDTO(Integer id, String description, String name) {
		this.id = id;
		this.description = description;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	private List<ProjectDTO> projects;

	public List<ProjectDTO> getProjects() {
		return projects;
	}

	public void setProjects(List<ProjectDTO> projects) {
		this.projects = projects;
	}
}
