/*
 * Declares persistence operations for planning notifications and their templates: get, save,
 * update and delete for notifications, listing of all notifications and orders, filtering by
 * network and project, and lookup, save and update for templates, including a single global one.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;
import at.cdes.bo.data.planningNotification.PlanningNotificationTemplate;

import java.util.List;

public interface PlanningNotificationDAO {

    PlanningNotification get(Integer id);

    PlanningNotification update(PlanningNotification planningNotification);

    PlanningNotification save(PlanningNotification planningNotification);

    void delete(PlanningNotification planningNotification);

    List<PlanningNotification> getAll();

    List<PlanningNotificationOrder> getAllOrders();

    /**
     * The final modifiers on the parameters do not bind implementations, and networkId comes
     * before projectId, so a swap compiles.
     */
    List<PlanningNotification> getByNetworkAndProject(final Integer networkId, final Integer projectId);

    /**
     * Takes no arguments and returns a single template, unlike getTemplate which needs an id.
     */
    PlanningNotificationTemplate getGlobalTemplate();

    List<PlanningNotificationTemplate> getAllPlanningNotificationTemplates();

    PlanningNotificationTemplate getTemplate(Integer noticeTemplateId);

    PlanningNotificationTemplate saveTemplate(PlanningNotificationTemplate noticeTemplate);

    PlanningNotificationTemplate updateTemplate(PlanningNotificationTemplate noticeTemplate);
}
