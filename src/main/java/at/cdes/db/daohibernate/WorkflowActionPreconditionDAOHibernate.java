/*
 * Basic persistence for workflow action preconditions. get returns null for an unknown id, and
 * save returns the row re-read by its generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.workflow.WorkflowActionPrecondition;
import at.cdes.db.dao.WorkflowActionPreconditionDAO;
import at.cdes.hibernate.HibernateDaoSupport;

public class WorkflowActionPreconditionDAOHibernate extends HibernateDaoSupport implements WorkflowActionPreconditionDAO {

	@Override
	public WorkflowActionPrecondition get(Integer id) {
		return (WorkflowActionPrecondition) getSession().get(WorkflowActionPrecondition.class, id);
	}

	@Override
	public WorkflowActionPrecondition save(WorkflowActionPrecondition action) {
		return this.get((Integer) getSession().save(action));
	}

	@Override
	public WorkflowActionPrecondition update(WorkflowActionPrecondition action) {
		// Unlike merge, update makes the given object itself persistent. Hibernate rejects the
		// call when another instance with the same id is already in the session.
		getSession().update(action);
		return action;
	}

	@Override
	public void delete(WorkflowActionPrecondition action) {
		getSession().delete(action);
	}

}
