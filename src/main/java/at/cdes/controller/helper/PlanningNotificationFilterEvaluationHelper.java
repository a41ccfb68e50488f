package at.cdes.controller.helper;

import at.cdes.bo.data.meta.PlanningNotificationMetaInformation;
import at.cdes.bo.data.meta.PlanningNotificationTextMetaInformation;
import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.oldGwtDto.PNFilterDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies the in-memory part of planning notification filters: the search terms chosen for
 * planning notifications.
 */
public class PlanningNotificationFilterEvaluationHelper {

	/**
	 * True when the list holds at least one term to filter by.
	 */
	public static boolean isToFilter(List<String> planningNotificationTerms) {
		return planningNotificationTerms != null && !planningNotificationTerms.isEmpty();
	}

	/**
	 * Keeps the notifications for which one of the filter's terms occurs, ignoring case, in the
	 * title or in the value of one of the text meta informations. Without a filter or terms the
	 * list is returned unchanged.
	 */
	public static List<PlanningNotification> filterPlanningNotifications(PNFilterDTO filter, List<PlanningNotification> planningNotifications) {
		if (filter == null || !isToFilter(filter.getPlanningNotification())) {
			return planningNotifications;
		}
		List<PlanningNotification> ret = new ArrayList<PlanningNotification>();
		for (PlanningNotification planningNotification : planningNotifications) {
			if (matches(planningNotification, filter.getPlanningNotification())) {
				ret.add(planningNotification);
			}
		}
		return ret;
	}

	private static boolean matches(PlanningNotification planningNotification, List<String> terms) {
		for (String term : terms) {
			String lowerTerm = term.toLowerCase();
			if (planningNotification.getTitle() != null && planningNotification.getTitle().toLowerCase().contains(lowerTerm)) {
				return true;
			}
			if (planningNotification.getPlanningNotificationMetaInformations() == null) {
				continue;
			}
			for (PlanningNotificationMetaInformation metaInfo : planningNotification.getPlanningNotificationMetaInformations().values()) {
				if (metaInfo instanceof PlanningNotificationTextMetaInformation) {
					String value = ((PlanningNotificationTextMetaInformation) metaInfo).getValue();
					if (value != null && value.toLowerCase().contains(lowerTerm)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
