/*
 * Persistence for workflows on the current Hibernate session. get returns null for an unknown id,
 * and save re-reads the new row by its generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.workflow.Workflow;
import at.cdes.db.dao.WorkflowDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class WorkflowDAOHibernate extends HibernateDaoSupport implements WorkflowDAO {

	@SuppressWarnings("unchecked")
	@Override
	public List<Workflow> getAll() {
		return loadAllHibernate(Workflow.class);
	}

	@Override
	public Workflow get(Integer id) {
		return (Workflow) getSession().get(Workflow.class, id);
	}

	@Override
	public Workflow getWithNodes(Integer id) {
		// Looks the workflow up by id with a criteria query. uniqueResult yields null when no row
		// matches.
		Criteria crit = getSession().createCriteria(Workflow.class);
		crit.add(Restrictions.idEq(id));
		return (Workflow) crit.uniqueResult();
	}

	@Override
	public Workflow save(Workflow workflow) {
		return this.get((Integer) getSession().save(workflow));
	}

	@Override
	public Workflow update(Workflow workflow) {
		// Returns the session-managed instance from merge rather than the argument.
		return (Workflow) getSession().merge(workflow);
	}

	@Override
	public void delete(Workflow workflow) {
		getSession().delete(workflow);
	}
}
