/*
 * Groups notification snippets into lists, keyed either by the planning notification id or by the
 * PlanningNotificationOrder id found through each snippet's workflow. Both methods take the first
 * value of the workflow's entity map and cast it. Every workflow therefore needs at least one
 * entity, and that entity must be a PlanningNotificationOrder, or the call throws.
 */
package at.cdes.bo.data.workflow;

import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowActivitySortingHelper implements Serializable {
	
	private static final long serialVersionUID = 2458004796156182901L;

	public static Map<Integer, List<WorkflowActivityNotificationSnippet>> sortByPlanningNotification(List<WorkflowActivityNotificationSnippet> activities) {
		// Example: snippets a and b whose first entity points to notification 7, and snippet c
		// pointing to 9, give {7=[a, b], 9=[c]}. Each list keeps the input order, while the
		// HashMap keys have no order.
		Map<Integer, List<WorkflowActivityNotificationSnippet>> ret = new HashMap<>();
		
		for(WorkflowActivityNotificationSnippet activity : activities) {
			
			//only first
			Collection<WorkflowEntity> entities = activity.getWorkflowActivity().getWorkflow().getWorkflowEntities().values();
			WorkflowEntity we = entities.iterator().next();
			
			PlanningNotification planningNotification = ((PlanningNotificationOrder)we).getPlanningNotification();
			
			if(ret.get(planningNotification.getId()) == null)
				ret.put(planningNotification.getId(), new ArrayList<WorkflowActivityNotificationSnippet>());
			
			ret.get(planningNotification.getId()).add(activity);
		}
		
		return ret;
	}
	
	public static Map<Integer, List<WorkflowActivityNotificationSnippet>> sortByPlanningNotificationOrder(List<WorkflowActivityNotificationSnippet> activities) {
		Map<Integer, List<WorkflowActivityNotificationSnippet>> ret = new HashMap<>();
		
		for(WorkflowActivityNotificationSnippet activity : activities) {
	
			//only first
			Collection<WorkflowEntity> entities = activity.getWorkflowActivity().getWorkflow().getWorkflowEntities().values();
			PlanningNotificationOrder order = (PlanningNotificationOrder)entities.iterator().next();
			
			// A list is created the first time a key appears, and each later snippet with the same
			// order id is added to it.
			if(ret.get(order.getId()) == null)
				ret.put(order.getId(), new ArrayList<WorkflowActivityNotificationSnippet>());
			
			ret.get(order.getId()).add(activity);
		}
		
		return ret;
	}

}
