/*
 * Persists workflow entity statuses through the current Hibernate session, and looks up the one
 * status that is flagged as initial.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.workflow.WorkflowEntityStatus;
import at.cdes.db.dao.WorkflowEntityStatusDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class WorkflowEntityStatusDAOHibernate extends HibernateDaoSupport implements WorkflowEntityStatusDAO {

	@Override
	public WorkflowEntityStatus get(Integer id) {
		return (WorkflowEntityStatus) getSession().get(WorkflowEntityStatus.class, id);
	}

	@Override
	public WorkflowEntityStatus getInitialEntityStatus() {
		Criteria crit = getSession().createCriteria(WorkflowEntityStatus.class);
		crit.add(Restrictions.eq("initialStatus", true));
		// uniqueResult returns null when no status has initialStatus set and throws when more than
		// one has, so at most one row may carry the flag.
		return (WorkflowEntityStatus) crit.uniqueResult();
	}

	@Override
	public WorkflowEntityStatus save(WorkflowEntityStatus status) {
		// The generated id is read back through get, so the persistent instance is returned.
		return get((Integer) getSession().save(status));
	}

	@Override
	public WorkflowEntityStatus update(WorkflowEntityStatus status) {
		getSession().update(status);
		return status;
	}

	@Override
	public void delete(WorkflowEntityStatus status) {
		getSession().delete(status);
	}

	@Override
	public List<WorkflowEntityStatus> getAll() {
		return this.loadAllHibernate(WorkflowEntityStatus.class);
	}

}
