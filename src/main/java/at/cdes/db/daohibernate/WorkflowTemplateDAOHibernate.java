/*
 * Persists workflow templates through the current Hibernate session and lists all of them. It uses
 * the same save-then-reload, update and merge pattern as the other DAO classes.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.workflow.WorkflowTemplate;
import at.cdes.db.dao.WorkflowTemplateDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class WorkflowTemplateDAOHibernate extends HibernateDaoSupport implements WorkflowTemplateDAO {

	@Override
	public WorkflowTemplate save(WorkflowTemplate template) {
		// The generated id is cast to Integer before the reload, so the mapped identifier must be
		// an Integer.
		return get((Integer) getSession().save(template));
	}

	@Override
	public WorkflowTemplate update(WorkflowTemplate template) {
		getSession().update(template);
		return template;
	}

	@Override
	public WorkflowTemplate merge(WorkflowTemplate template) {
		return (WorkflowTemplate) getSession().merge(template);
	}

	@Override
	public WorkflowTemplate get(Integer templateId) {
		return (WorkflowTemplate) getSession().get(WorkflowTemplate.class, templateId);
	}

	@Override
	public void delete(WorkflowTemplate template) {
		getSession().delete(template);
	}

	@Override
	public List<WorkflowTemplate> getAll() {
		// Returns every workflow template, without any filter.
		return loadAllHibernate(WorkflowTemplate.class);
	}

}
