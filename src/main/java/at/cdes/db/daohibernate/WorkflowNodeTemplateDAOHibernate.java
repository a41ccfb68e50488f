/*
 * Persists workflow node templates through the current Hibernate session and lists them, either
 * all of them or only those of one workflow template.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.workflow.WorkflowNodeTemplate;
import at.cdes.db.dao.WorkflowNodeTemplateDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class WorkflowNodeTemplateDAOHibernate extends HibernateDaoSupport implements WorkflowNodeTemplateDAO {

	@Override
	public List<WorkflowNodeTemplate> getAll() {
		return loadAllHibernate(WorkflowNodeTemplate.class);
	}

	@Override
	public WorkflowNodeTemplate save(WorkflowNodeTemplate template) {
		// The generated id is read back through get, so the persistent template is returned.
		return get((Integer) getSession().save(template));
	}

	@Override
	public WorkflowNodeTemplate update(WorkflowNodeTemplate template) {
		getSession().update(template);
		return template;
	}

	@Override
	public WorkflowNodeTemplate merge(WorkflowNodeTemplate template) {
		return (WorkflowNodeTemplate) getSession().merge(template);
	}

	@Override
	public WorkflowNodeTemplate get(Integer templateId) {
		return (WorkflowNodeTemplate) getSession().get(WorkflowNodeTemplate.class, templateId);
	}

	@Override
	public void delete(WorkflowNodeTemplate template) {
		getSession().delete(template);
	}

	@Override
	public List<WorkflowNodeTemplate> getByWorkflowTemplate(Integer workflowTemplateId) {
		Criteria crit = getSession().createCriteria(WorkflowNodeTemplate.class);
		// A null workflow template id skips the join, so every node template is returned,
		// including those with no workflow template.
		if (workflowTemplateId != null)
			crit.createCriteria("workflowTemplate").add(Restrictions.idEq(workflowTemplateId));
		return crit.list();
	}
}
