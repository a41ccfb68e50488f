/*
 * Adds a text value to the parent meta information class; the constructor passes id, notification
 * and tag to the parent and keeps only the string itself.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * Meta information of a planning notification that holds a text.
 */
public class PlanningNotificationTextMetaInformationDTO extends PlanningNotificationMetaInformationDTO implements Serializable {

	private static final long serialVersionUID = 2332535748672074103L;

	/**
	 * The text is stored as given; nothing here trims it or checks it for null.
	 */
	private String value;

	public PlanningNotificationTextMetaInformationDTO() {
	}

	public PlanningNotificationTextMetaInformationDTO(Integer id, PlanningNotificationDTO planningNotification, MetaTagDTO planningNotificationMetaTag, String value) {
		super(id, planningNotification, planningNotificationMetaTag);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
