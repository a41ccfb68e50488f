package at.cdes.bo.data.meta;

/**
 * Text valued meta information of a planning notification.
 */
public class PlanningNotificationTextMetaInformation extends PlanningNotificationMetaInformation {
	static final long serialVersionUID = 1L;

	private String value;

	public PlanningNotificationTextMetaInformation() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
