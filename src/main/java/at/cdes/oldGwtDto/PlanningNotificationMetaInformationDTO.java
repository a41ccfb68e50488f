/*
 * Abstract serializable base that ties one meta tag to the planning notification it belongs to and
 * gives the pair an id; only subclasses can be instantiated. Its constructors either set nothing
 * or set all three fields, and the accessors read and write them unchecked.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public abstract class PlanningNotificationMetaInformationDTO implements Serializable {
	
	private static final long serialVersionUID = 2123230150174367320L;
	
	private Integer id;
	private PlanningNotificationDTO planningNotification;
	/**
	 * PlanningNotificationDTO's tag lookups dereference this tag, so it must be set before the
	 * entry is put in that notification's map.
	 */
	private MetaTagDTO planningNotificationMetaTag;
	
	public PlanningNotificationMetaInformationDTO() { }
	
	public PlanningNotificationMetaInformationDTO(Integer id, PlanningNotificationDTO planningNotification, MetaTagDTO planningNotificationMetaTag) {
		this.id = id;
		this.planningNotification = planningNotification;
		this.planningNotificationMetaTag = planningNotificationMetaTag;
	}
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public PlanningNotificationDTO getPlanningNotification() {
		return planningNotification;
	}
	public void setPlanningNotification(PlanningNotificationDTO planningNotification) {
		this.planningNotification = planningNotification;
	}

	public MetaTagDTO getPlanningNotificationMetaTag() {
		return planningNotificationMetaTag;
	}

	public void setPlanningNotificationMetaTag(MetaTagDTO planningNotificationMetaTag) {
		this.planningNotificationMetaTag = planningNotificationMetaTag;
	}
	
}
