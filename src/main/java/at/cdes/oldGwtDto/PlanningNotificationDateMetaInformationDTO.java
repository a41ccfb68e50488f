/*
 * Adds a date value to the parent meta information class; the constructor hands id, notification
 * and tag to the parent and keeps only the date itself.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;

/**
 * Meta information of a planning notification that holds a date.
 */
public class PlanningNotificationDateMetaInformationDTO extends PlanningNotificationMetaInformationDTO implements Serializable {

	private static final long serialVersionUID = -3117517909642907626L;

	/**
	 * Holds the Date object passed in, not a copy.
	 */
	private Date value;

	public PlanningNotificationDateMetaInformationDTO() {
	}

	public PlanningNotificationDateMetaInformationDTO(Integer id, PlanningNotificationDTO planningNotification, MetaTagDTO planningNotificationMetaTag, Date value) {
		super(id, planningNotification, planningNotificationMetaTag);
		this.value = value;
	}

	public Date getValue() {
		return value;
	}
}
