package at.cdes.api.compositeDto;

import java.io.Serializable;

/**
 * The network, project and sub project a page works in, and the network and project of the
 * planning notification view. An entry is null when no such context is chosen.
 */
public class PageContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One element of the context, known by its id.
	 */
	public static class ContextEntry implements Serializable {

		private static final long serialVersionUID = 1L;

		private Long id;

		public ContextEntry() {
		}

		public ContextEntry(Long id) {
			this.id = id;
		}

		public Long getId() {
			return id;
		}
	}

	private ContextEntry network;
	private ContextEntry project;
	private ContextEntry subProject;
	private ContextEntry planningNotificationNetwork;
	private ContextEntry planningNotificationProject;

	public ContextEntry getNetwork() {
		return network;
	}

	public void setNetwork(ContextEntry network) {
		this.network = network;
	}

	public ContextEntry getProject() {
		return project;
	}

	public void setProject(ContextEntry project) {
		this.project = project;
	}

	public ContextEntry getSubProject() {
		return subProject;
	}

	public void setSubProject(ContextEntry subProject) {
		this.subProject = subProject;
	}

	public ContextEntry getPlanningNotificationNetwork() {
		return planningNotificationNetwork;
	}

	public void setPlanningNotificationNetwork(ContextEntry planningNotificationNetwork) {
		this.planningNotificationNetwork = planningNotificationNetwork;
	}

	public ContextEntry getPlanningNotificationProject() {
		return planningNotificationProject;
	}

	public void setPlanningNotificationProject(ContextEntry planningNotificationProject) {
		this.planningNotificationProject = planningNotificationProject;
	}
}
