/*
 * Collects a list of orders that starts as an empty ArrayList, so add works at once; unlike the
 * neighbouring DTOs it does not implement Serializable.
 */
package at.cdes.oldGwtDto;

import java.util.ArrayList;
import java.util.List;

public class PlanningNotificationOrderCSVImport  {

	private List<PlanningNotificationOrderDTO> orders = new ArrayList<PlanningNotificationOrderDTO>();

	public List<PlanningNotificationOrderDTO> getOrders() {
		return orders;
	}

	public void setOrders(List<PlanningNotificationOrderDTO> orders) {
		this.orders = orders;
	}

}
