/*
 * Persists workflow activities and their position results, and loads the activities, position
 * results and history entries of a workflow. Position results come back with their planning
 * notification attachments filled in. After the main query, each result triggers one more criteria
 * query on attachments whose results collection contains it, and the hits are stored on the result
 * as a map keyed by attachment id. get returns null for unknown ids, and save re-reads the new row
 * by its generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.planningNotification.PlanningNotificationAttachment;
import at.cdes.bo.data.workflow.WorkflowActivity;
import at.cdes.bo.data.workflow.WorkflowActivityHistoryEntry;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;
import at.cdes.db.dao.WorkflowActivityDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class WorkflowActivityDAOHibernate extends HibernateDaoSupport implements WorkflowActivityDAO {

	@Override
	public WorkflowActivity get(Integer id) {
		return (WorkflowActivity) this.getSession().get(WorkflowActivity.class,id);
	}

	@Override
	public WorkflowActivity save(WorkflowActivity activity) {
		return this.get((Integer) getSession().save(activity));
	}

	@Override
	public WorkflowActivity update(WorkflowActivity activity) {
		// The argument stays detached and is returned as is. Use merge when the session-managed
		// copy is needed.
		getSession().merge(activity);
		return activity;
	}

	@Override
	public WorkflowActivity merge(WorkflowActivity activity) {
		// Returns the instance managed by the session, which may be a different object from the
		// argument.
		return (WorkflowActivity) getSession().merge(activity);
	}

	@Override
	public void delete(WorkflowActivity activity) {
		getSession().delete(activity);
	}

	@Override
	public void delete(WorkflowActivityPositionResult activityPositionResult) {
		getSession().delete(activityPositionResult);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<WorkflowActivity> getByWorkflow(Integer workflowId) {
		Criteria crit = this.getSession().createCriteria(WorkflowActivity.class);
		// Joins to the workflow association and keeps the activities whose workflow has the given
		// id.
		crit.createCriteria("workflow")
			.add(Restrictions.idEq(workflowId));
		return crit.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<WorkflowActivityPositionResult> getPositionResultsByWorkflow(Integer workflowId) {
		Criteria crit = this.getSession().createCriteria(WorkflowActivityPositionResult.class);
		crit.createCriteria("workflow")
			.add(Restrictions.idEq(workflowId));
		List<WorkflowActivityPositionResult> list = crit.list();
		// Each result costs one extra query, so n results cost n+1 queries in total. For example,
		// 3 results run 4 queries.
		for(WorkflowActivityPositionResult w : list) {
			Criteria c = this.getSession().createCriteria(PlanningNotificationAttachment.class);
			// Selects attachments whose results association includes this result's id.
			c.createCriteria("results")
				.add(Restrictions.idEq(w.getId()));
			List<PlanningNotificationAttachment> pnaList = c.list();
			// A fresh map is built per result. An attachment linked to several results therefore
			// appears in the map of each of them.
			Map<Integer, PlanningNotificationAttachment> map = new HashMap<Integer, PlanningNotificationAttachment>();
			for(PlanningNotificationAttachment p : pnaList)
				map.put(p.getId(), p);
			// Replaces any attachment map the result held before, so a result with no linked
			// attachments ends up with an empty map.
			w.setPlanningNotificationAttachments(map);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<WorkflowActivityHistoryEntry> getWorkflowActivityHistoryEntriesByWorkflow(Integer workflowId) {
		Criteria crit = this.getSession().createCriteria(WorkflowActivityHistoryEntry.class);
		// History entries are matched through their workflow association by workflow id.
		crit.createCriteria("workflow")
			.add(Restrictions.idEq(workflowId));
		return crit.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<WorkflowActivityPositionResult> getPositionResultsByInitiator(Integer initiatorId) {
		Criteria crit = this.getSession().createCriteria(WorkflowActivityPositionResult.class);
		// Matches results whose tokenInitiatorObj association has this id. Attachments are then
		// filled in the same way as in getPositionResultsByWorkflow.
		crit.createCriteria("tokenInitiatorObj")
			.add(Restrictions.idEq(initiatorId));
		List<WorkflowActivityPositionResult> list = crit.list();
		for(WorkflowActivityPositionResult w : list) {
			Criteria c = this.getSession().createCriteria(PlanningNotificationAttachment.class);
			c.createCriteria("results")
				.add(Restrictions.idEq(w.getId()));
			List<PlanningNotificationAttachment> pnaList = c.list();
			Map<Integer, PlanningNotificationAttachment> map = new HashMap<Integer, PlanningNotificationAttachment>();
			for(PlanningNotificationAttachment p : pnaList)
				map.put(p.getId(), p);
			w.setPlanningNotificationAttachments(map);
		}
		return list;
	}
}
