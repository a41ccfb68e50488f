/*
 * Basic persistence for workflow action listeners. get yields null for unknown ids, and save
 * re-reads the stored row by its generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.workflow.WorkflowActionListener;
import at.cdes.db.dao.WorkflowActionListenerDAO;
import at.cdes.hibernate.HibernateDaoSupport;

public class WorkflowActionListenerDAOHibernate extends HibernateDaoSupport implements WorkflowActionListenerDAO {

	@Override
	public WorkflowActionListener get(Integer id) {
		return (WorkflowActionListener) getSession().get(WorkflowActionListener.class, id);
	}

	@Override
	public WorkflowActionListener save(WorkflowActionListener action) {
		return this.get((Integer) getSession().save(action));
	}

	@Override
	public WorkflowActionListener update(WorkflowActionListener action) {
		// update reattaches this exact instance to the session, so Hibernate throws if the session
		// already holds a different instance with the same id. The returned argument is now
		// managed.
		getSession().update(action);
		return action;
	}

	@Override
	public void delete(WorkflowActionListener action) {
		getSession().delete(action);
	}

}
