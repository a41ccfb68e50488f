/*
 * Adds a Calendar value to the inherited planning notification meta information. The setter keeps
 * the given Calendar object itself, so later changes to it show through getValue.
 */
package at.cdes.bo.data.meta;

import java.util.Calendar;

/**
 * Date valued meta information of a planning notification.
 */
public class PlanningNotificationDateMetaInformation extends PlanningNotificationMetaInformation {
	static final long serialVersionUID = 1L;

	private Calendar value;

	public PlanningNotificationDateMetaInformation() {
	}

	public Calendar getValue() {
		return value;
	}

	public void setValue(Calendar value) {
		this.value = value;
	}
}
