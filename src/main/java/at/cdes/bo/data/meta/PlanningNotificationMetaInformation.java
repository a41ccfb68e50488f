/*
 * Adds one reference to a planning notification on top of the inherited id, meta tag and workflow
 * positions. It stays abstract, so concrete subclasses supply any further data.
 */
package at.cdes.bo.data.meta;

import at.cdes.bo.data.planningNotification.PlanningNotification;

public abstract class PlanningNotificationMetaInformation extends MetaInformation {

	private static final long serialVersionUID = -939517850938326233L;
	
	private PlanningNotification planningNotification;

	public PlanningNotification getPlanningNotification() {
		return planningNotification;
	}

	public void setPlanningNotification(PlanningNotification planningNotification) {
		this.planningNotification = planningNotification;
	}
	
}
