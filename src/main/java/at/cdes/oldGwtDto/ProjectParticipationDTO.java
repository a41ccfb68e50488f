/*
 * Carries one project participation for transfer: the project it belongs to, a comment and its
 * participants in a map; the full constructor sets all fields and the getters return them as
 * stored.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Map;

/**
 * The participation of a party in a project, with its participants keyed by id.
 */
public class ProjectParticipationDTO implements Serializable {

	private static final long serialVersionUID = -3654503540146076798L;

	private Integer id;
	/**
	 * The map passed in is kept as the same object, not copied, so changes the caller makes to it
	 * later show here too.
	 */
	private Map<Integer, ProjectParticipantDTO> projectParticipants;
	private ProjectDTO project;
	private String comment;

	public ProjectParticipationDTO() {
	}

	public ProjectParticipationDTO(Integer id, Map<Integer, ProjectParticipantDTO> projectParticipants, ProjectDTO project, String comment) {
		this.id = id;
		this.projectParticipants = projectParticipants;
		this.project = project;
		this.comment = comment;
	}

	public Integer getId() {
		return id;
	}

	public Map<Integer, ProjectParticipantDTO> getProjectParticipants() {
		return projectParticipants;
	}

	public ProjectDTO getProject() {
		return project;
	}

	public String getComment() {
		return comment;
	}
}
