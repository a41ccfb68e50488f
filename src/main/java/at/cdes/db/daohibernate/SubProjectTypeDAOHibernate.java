/*
 * Manages sub-project types and lists them per network, either all of them or only those without
 * an end date. get and save return proxies from load, so an unknown id fails only when the proxy
 * is used. update merges and returns the argument, not the managed copy.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.project.SubProjectType;
import at.cdes.db.dao.SubProjectTypeDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class SubProjectTypeDAOHibernate extends HibernateDaoSupport implements SubProjectTypeDAO {

	@Override
	public SubProjectType get(Integer id) {
		return (SubProjectType) getSession().load(SubProjectType.class, id);
	}

	@Override
	public SubProjectType save(SubProjectType subProject) {
		Integer id = (Integer) getSession().save(subProject);
		return (SubProjectType) getSession().load(subProject.getClass(), id);
	}

	@Override
	public void delete(SubProjectType subProject) {
		getSession().delete(subProject);
	}

	@Override
	public SubProjectType update(SubProjectType subProject) {
		getSession().merge(subProject);
		return subProject;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getAllFromRecentSet(Network network) {
		Criteria crit = getSession().createCriteria(SubProjectType.class);
		// network is dereferenced directly, so callers must pass a non-null network.
		crit.createCriteria("network")
			.add(Restrictions.idEq(network.getId()));
		// Combined with the network join, this keeps the network's types whose validToDate is
		// null, meaning types that have no end date.
		crit.add(Restrictions.isNull("validToDate"));
		return crit.list();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getAll(Network network) {
		// No validToDate filter here, so types that already have an end date are included.
		Criteria crit = getSession().createCriteria(SubProjectType.class);
		crit.createCriteria("network")
			.add(Restrictions.idEq(network.getId()));
		return crit.list();
	}
}
