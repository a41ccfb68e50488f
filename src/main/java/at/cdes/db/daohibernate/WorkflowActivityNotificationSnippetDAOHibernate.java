/*
 * Stores workflow activity notification snippets and finds the ones whose send time has arrived.
 * get returns null for unknown ids, and save re-reads the new row by its generated id. delete
 * takes only an id and loads the row with get before removing it.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.workflow.WorkflowActivityNotificationSnippet;
import at.cdes.db.dao.WorkflowActivityNotificationSnippetDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.Calendar;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class WorkflowActivityNotificationSnippetDAOHibernate extends HibernateDaoSupport
		implements WorkflowActivityNotificationSnippetDAO {

	@Override
	public WorkflowActivityNotificationSnippet get(Integer id) {
		return (WorkflowActivityNotificationSnippet) getSession().get(WorkflowActivityNotificationSnippet.class, id);
	}

	@Override
	public WorkflowActivityNotificationSnippet save(WorkflowActivityNotificationSnippet snippet) {
		return this.get((Integer) getSession().save(snippet));
	}

	@Override
	public WorkflowActivityNotificationSnippet update(WorkflowActivityNotificationSnippet snippet) {
		// merge copies the state into the session, but the argument stays detached and is what
		// gets returned.
		getSession().merge(snippet);
		return snippet;
	}

	@Override
	public void delete(Integer workflowActivityNotificationSnippetId) {
		// The row is fetched first because Session.delete needs an entity object rather than an
		// id.
		getSession().delete(this.get(workflowActivityNotificationSnippetId));
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<WorkflowActivityNotificationSnippet> getAllBeforeNow() {
		// The current time is taken once per call in the JVM's default time zone. Because le is
		// inclusive, a snippet whose sendTime equals that exact instant already counts as due.
		Calendar now = Calendar.getInstance();
		Criteria crit = getSession().createCriteria(WorkflowActivityNotificationSnippet.class);
		crit.add(Restrictions.le("sendTime", now));
		return crit.list();
	}

}
