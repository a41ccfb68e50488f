/*
 * Reads and writes sub-projects and filters them by project, by active flag or by type. get and
 * save hand back lazy proxies from load, so a missing id fails only on first access. update merges
 * into the session and returns the argument rather than the managed copy.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.project.SubProject;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class SubProjectDAOHibernate extends HibernateDaoSupport implements SubProjectDAO {

	@Override
	public SubProject get(Integer id) {
		return (SubProject) getSession().load(SubProject.class, id);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getAll(Integer projectId, boolean activeOnly) {
		Criteria crit = getSession().createCriteria(SubProject.class);

		// Active means the invalidated flag is false. With activeOnly false, invalidated
		// sub-projects are included as well.
		if(activeOnly)
			crit.add(Restrictions.eq("invalidated", false));

		// A null projectId skips the join, so sub-projects of all projects are returned.
		if(projectId != null)
			crit.createCriteria("project")
				.add(Restrictions.idEq(projectId));

		return crit.list();
	}

	@Override
	public SubProject save(SubProject subProject) {
		Integer id = (Integer) getSession().save(subProject);
		return (SubProject) getSession().load(subProject.getClass(), id);
	}

	@Override
	public void delete(SubProject subProject) {
		getSession().delete(subProject);
	}

	@Override
	public SubProject update(SubProject subProject) {
		getSession().merge(subProject);
		return subProject;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getByType(Integer subProjectTypeId) {
		Criteria crit = getSession().createCriteria(SubProject.class);

		// Keeps sub-projects whose subProjectType association has the given id.
		crit.createCriteria("subProjectType")
			.add(Restrictions.idEq(subProjectTypeId));

		return crit.list();
	}
}
