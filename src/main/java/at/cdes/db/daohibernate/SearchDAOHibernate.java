/*
 * Stores Search records through the current Hibernate session and finds them by person, by page,
 * or by a page, project and person combination. Lookups by id use get, so an unknown id yields
 * null. save reads the new row back by its generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.search.Search;
import at.cdes.db.dao.SearchDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class SearchDAOHibernate extends HibernateDaoSupport implements SearchDAO {

	@Override
	public Search get(Integer id) {
		return (Search) getSession().get(Search.class, id);
	}

	@Override
	public Search save(Search cons) {
		return get((Integer) getSession().save(cons));
	}

	@Override
	public Search update(Search cons) {
		// merge copies the state onto the session's managed instance. The argument itself stays
		// detached, and that detached object is what is returned.
		getSession().merge(cons);
		return cons;
	}

	@Override
	public void delete(Search cons) {
		getSession().delete(cons);
	}

	@Override
	public List<Search> getAll(Integer personId) {
		return getSession().createCriteria(Search.class)
				.add(Restrictions.like("personId", personId)).list();
	}

	@Override
	public List<Search> getAll(String pageName) {
		// Only searches with no person attached qualify, so this returns the page's shared
		// searches.
		return getSession().createCriteria(Search.class)
				.add(Restrictions.eq("pageName", pageName))
				.add(Restrictions.isNull("personId")).list();
	}

	@Override
	public List<Search> getAll(Integer projectId, Integer personId, String pageName) {
		Criteria crit = getSession().createCriteria(Search.class);

		crit.add(Restrictions.like("pageName", pageName));
		if(projectId != null) {
			// With a project id, searches bound to that project and project-independent ones both
			// match. For example, projectId 7 returns rows whose projectId is 7 or null.
			crit.add(Restrictions.or(Restrictions.like("projectId", projectId), Restrictions.isNull("projectId")));
		} else {
			crit.add(Restrictions.isNull("projectId"));
		}		
		if(personId != null) {
			crit.add(Restrictions.like("personId", personId));
		} else {
			// A null personId keeps only searches owned by nobody; it does not mean searches of
			// any person.
			crit.add(Restrictions.isNull("personId"));
		}
		
		return crit.list();
	}
}
