/*
 * Holds configuration values for a project under an integer id, through plain getters and setters
 * with no validation or logic.
 */
package at.cdes.bo.data.project;

import at.cdes.bo.data.CdesDataObject;

public class ProjectConfig implements CdesDataObject {

	static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Kept as one String; this class does not parse or check it.
	 */
	private String contentLocales;
	/**
	 * Boxed Booleans here and below may be null, meaning unset, so callers unboxing them without a
	 * null check get a NullPointerException.
	 */
	private Boolean planningNotificationOrderTagsEnabled;
	private Boolean workflowBaulosForAllNodes;
	
	@Override
	public Integer getId() {
		return id;
	}
	
	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getContentLocales() {
		return contentLocales;
	}

	public void setContentLocales(String contentLocales) {
		this.contentLocales = contentLocales;
	}
	
	public Boolean getPlanningNotificationOrderTagsEnabled() {
		return planningNotificationOrderTagsEnabled;
	}

	public void setPlanningNotificationOrderTagsEnabled(
			Boolean planningNotificationOrderTagsEnabled) {
		this.planningNotificationOrderTagsEnabled = planningNotificationOrderTagsEnabled;
	}

	public Boolean getWorkflowBaulosForAllNodes() {
		return workflowBaulosForAllNodes;
	}

	public void setWorkflowBaulosForAllNodes(Boolean workflowBaulosForAllNodes) {
		this.workflowBaulosForAllNodes = workflowBaulosForAllNodes;
	}
}
