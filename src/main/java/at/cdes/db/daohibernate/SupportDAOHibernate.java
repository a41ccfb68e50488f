/*
 * Plain create, read, update and delete access to Support records via the current Hibernate
 * session. get returns null for an unknown id, and save reloads the new row through get using the
 * generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.network.Support;
import at.cdes.db.dao.SupportDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class SupportDAOHibernate extends HibernateDaoSupport implements SupportDAO {

	@SuppressWarnings("rawtypes")
	@Override
	public List getAll() {
		return loadAllHibernate(Support.class);
	}

	@Override
	public void delete(Support support) {
		getSession().delete(support);
	}

	@Override
	public Support get(Integer id) {
		return (Support) getSession().get(Support.class, id);
	}

	@Override
	public Support save(Support support) {
		Integer id = (Integer) getSession().save(support);
		return get(id);
	}

	@Override
	public Support update(Support support) {
		// The merged state goes to the session's managed instance, while the caller gets back the
		// still detached argument.
		getSession().merge(support);
		return support;
	}

}
