/*
 * Manages default sub-project type entries, optionally narrowed to one network type by an HQL
 * query with a positional parameter. get and save return lazy proxies from load, so a missing id
 * fails only when the proxy is first used. update merges the state and returns the argument.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.project.SubProjectTypeDefault;
import at.cdes.db.dao.SubProjectTypeDefaultDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class SubProjectTypeDefaultDAOHibernate extends HibernateDaoSupport implements SubProjectTypeDefaultDAO {

	@Override
	public SubProjectTypeDefault get(Integer id) {
		return (SubProjectTypeDefault) getSession().load(SubProjectTypeDefault.class, id);
	}

	/**
	 * The HQL filters on the id of the networkType association, with the single ? bound to
	 * networkTypeId.
	 */
	@Override
	public List getAll(Integer networkTypeId) {
		// A null networkTypeId returns every default, the same as getAll().
		if(networkTypeId == null)
			return this.loadAllHibernate(SubProjectTypeDefault.class);
		else
			return findHibernate("from SubProjectTypeDefault where networkType.id = ?",networkTypeId);
	}

	@Override
	public SubProjectTypeDefault save(SubProjectTypeDefault subProject) {
		Integer id = (Integer) getSession().save(subProject);
		// save has already made the passed object persistent. load then returns the session's
		// instance for the new id.
		return (SubProjectTypeDefault) getSession().load(subProject.getClass(), id);
	}

	@Override
	public void delete(SubProjectTypeDefault subProject) {
		getSession().delete(subProject);
	}

	@Override
	public SubProjectTypeDefault update(SubProjectTypeDefault subProject) {
		getSession().merge(subProject);
		return subProject;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getAll() {
		// Gives the same result as getAll(null).
		return this.loadAllHibernate(SubProjectTypeDefault.class);
	}
}
