package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * A tag of planning notification orders.
 */
public class PlanningNotificationOrderTagDTO implements Serializable {

	private static final long serialVersionUID = 1770868910184890208L;

	public PlanningNotificationOrderTagDTO() {
	}
}
