/*
 * Persists the result options of workflow node positions through the current Hibernate session,
 * and lists the options attached to one workflow node template.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.workflow.WorkflowNodePositionResultOption;
import at.cdes.db.dao.WorkflowNodePositionResultOptionDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class WorkflowNodePositionResultOptionDAOHibernate extends HibernateDaoSupport implements
		WorkflowNodePositionResultOptionDAO {

	@Override
	public WorkflowNodePositionResultOption get(Integer id) {
		return (WorkflowNodePositionResultOption) getSession().get(WorkflowNodePositionResultOption.class, id);
	}

	@Override
	public WorkflowNodePositionResultOption save(WorkflowNodePositionResultOption option) {
		return get((Integer) getSession().save(option));
	}

	@Override
	public WorkflowNodePositionResultOption update(WorkflowNodePositionResultOption option) {
		// update keeps and returns the argument, while merge below returns the session's managed
		// copy instead.
		getSession().update(option);
		return option;
	}

	@Override
	public WorkflowNodePositionResultOption merge(WorkflowNodePositionResultOption option) {
		return (WorkflowNodePositionResultOption) getSession().merge(option);
	}

	@Override
	public void delete(WorkflowNodePositionResultOption option) {
		getSession().delete(option);
	}

	@Override
	public List<WorkflowNodePositionResultOption> getByWorkflowNodeTemplate(Integer workflowNodeTemplateId) {
		Criteria crit = getSession().createCriteria(WorkflowNodePositionResultOption.class);
		// An inner join to workflowNodeTemplate, so options without a template are never returned
		// and an unknown id gives an empty list.
		crit.createCriteria("workflowNodeTemplate").add(Restrictions.idEq(workflowNodeTemplateId));
		return crit.list();
	}

}
