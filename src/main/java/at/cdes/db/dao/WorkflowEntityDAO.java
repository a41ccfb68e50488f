/*
 * Declares persistence for WorkflowEntity records and for PlanningNotificationOrder records, plus
 * filtered queries. Order and notification listings are driven by the filter DTOs. A token query
 * returns the WorkflowToken rows matching an order filter for one organisation person. Entities
 * have both update and merge, while orders have get, save, update and a delete overload.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;
import at.cdes.bo.data.workflow.WorkflowEntity;
import at.cdes.bo.data.workflow.WorkflowToken;
import at.cdes.oldGwtDto.OrderFilterDTO;
import at.cdes.oldGwtDto.PNFilterDTO;

import java.util.List;

public interface WorkflowEntityDAO {

    @SuppressWarnings("rawtypes")
	public WorkflowEntity get(Integer id);

    public WorkflowEntity save(WorkflowEntity workflowEntity);

    public WorkflowEntity update(WorkflowEntity workflowEntity);

    /**
     * Offered alongside update, so the entity has two ways back into storage, each returning a
     * WorkflowEntity.
     */
    public WorkflowEntity merge(WorkflowEntity workflowEntity);

    @SuppressWarnings("rawtypes")
	public void delete(WorkflowEntity workflowEntity);

    public PlanningNotificationOrder getPlanningNotificationOrder(Integer id);

    public PlanningNotificationOrder updatePlanningNotificationOrder(PlanningNotificationOrder planningNotificationOrder);

    public PlanningNotificationOrder savePlanningNotificationOrder(PlanningNotificationOrder planningNotificationOrder);

    public List<PlanningNotificationOrder> getPlanningNotificationOrders(OrderFilterDTO filter);

    /**
     * Unlike getPlanningNotificationOrders, this needs a networkId alongside the filter.
     */
    public List<PlanningNotification> getPlanningNotifications(PNFilterDTO filter, Integer networkId);

    /**
     * Uses the same OrderFilterDTO as getPlanningNotificationOrders but returns tokens, scoped by
     * an organisation person id.
     */
    public List<WorkflowToken> getPlanningNotificationTasksByFilter(OrderFilterDTO filter, Integer organisationPersonId);

    /**
     * An argument whose static type is PlanningNotificationOrder binds here rather than to
     * delete(WorkflowEntity).
     */
    public void delete(PlanningNotificationOrder planningNotificationOrder);
}
