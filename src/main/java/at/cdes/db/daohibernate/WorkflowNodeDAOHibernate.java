/*
 * Persists both workflow nodes and workflow node templates through overloaded methods on the
 * current Hibernate session; the static type of the argument picks the overload. Each save reloads
 * the new row by its generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.workflow.WorkflowNode;
import at.cdes.bo.data.workflow.WorkflowNodeTemplate;
import at.cdes.db.dao.WorkflowNodeDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class WorkflowNodeDAOHibernate extends HibernateDaoSupport implements WorkflowNodeDAO {

	@Override
	public List<WorkflowNode> getAll() {
		return loadAllHibernate(WorkflowNode.class);
	}

	@Override
	public WorkflowNode get(Integer id) {
		return (WorkflowNode) getSession().get(WorkflowNode.class, id);
	}

	@Override
	public WorkflowNode save(WorkflowNode workflowNode) {
		return get((Integer) getSession().save(workflowNode));
	}

	@Override
	public WorkflowNode update(WorkflowNode workflowNode) {
		// Despite its name, this method merges: it returns the managed instance the session
		// tracks, not the argument, so callers must keep using the returned object.
		return (WorkflowNode) getSession().merge(workflowNode);
	}

	@Override
	public void delete(WorkflowNode workflowNode) {
		getSession().delete(workflowNode);
	}

	@Override
	public WorkflowNodeTemplate getTemplate(Integer id) {
		return (WorkflowNodeTemplate) getSession().get(WorkflowNodeTemplate.class, id);
	}

	@Override
	public WorkflowNodeTemplate save(WorkflowNodeTemplate workflowNodeTemplate) {
		// Reloads through getTemplate after save, so the persistent template is returned.
		return getTemplate((Integer) getSession().save(workflowNodeTemplate));
	}

	@Override
	public WorkflowNodeTemplate update(WorkflowNodeTemplate workflowNodeTemplate) {
		return (WorkflowNodeTemplate) getSession().merge(workflowNodeTemplate);
	}

	@Override
	public void delete(WorkflowNodeTemplate workflowNodeTemplate) {
		getSession().delete(workflowNodeTemplate);
	}

}
