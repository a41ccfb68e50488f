package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.List;

/**
 * Filter of the planning notification catalogue. Every field may be null, which means no
 * restriction.
 */
public class PNFilterDTO implements Serializable {

	private static final long serialVersionUID = 2606600314585523793L;

	/**
	 * Only notifications associated with this project; null or 0 means any project.
	 */
	private Integer projectId;
	/**
	 * Search terms; a notification is kept when one of them occurs, ignoring case, in its title or
	 * in the value of one of its text meta informations.
	 */
	private List<String> planningNotification;

	public PNFilterDTO() {
	}

	public PNFilterDTO(Integer projectId, List<String> planningNotification) {
		this.projectId = projectId;
		this.planningNotification = planningNotification;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public List<String> getPlanningNotification() {
		return planningNotification;
	}

	public void setPlanningNotification(List<String> planningNotification) {
		this.planningNotification = planningNotification;
	}
}
