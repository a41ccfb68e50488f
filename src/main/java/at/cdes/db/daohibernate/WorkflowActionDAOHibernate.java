/*
 * Basic persistence for workflow actions on the current Hibernate session. get returns null for an
 * unknown id, and save re-reads the new row by its generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.workflow.WorkflowAction;
import at.cdes.db.dao.WorkflowActionDAO;
import at.cdes.hibernate.HibernateDaoSupport;

public class WorkflowActionDAOHibernate extends HibernateDaoSupport implements WorkflowActionDAO {

	@Override
	public WorkflowAction get(Integer id) {
		return (WorkflowAction) getSession().get(WorkflowAction.class,id);
	}

	@Override
	public WorkflowAction save(WorkflowAction action) {
		return this.get((Integer) getSession().save(action));
	}

	@Override
	public WorkflowAction update(WorkflowAction action) {
		// Returns the managed instance produced by merge, not the argument, so callers should keep
		// working with the returned object.
		return (WorkflowAction) getSession().merge(action);
	}

	@Override
	public void delete(WorkflowAction action) {
		getSession().delete(action);
	}

}
