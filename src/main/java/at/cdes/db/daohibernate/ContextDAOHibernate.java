/*
 * Hibernate data access for contexts: get returns null for an unknown id, save re-reads the row by
 * its generated id, and update merges and hands back the managed copy.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.role.Context;
import at.cdes.db.dao.ContextDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class ContextDAOHibernate extends HibernateDaoSupport implements
		ContextDAO
{
	@Override
	public Context get(final Integer id)
	{
		return (Context) getSession().get(Context.class, id);
	}

	@SuppressWarnings("unchecked")
	public List getAll()
	{
		return loadAllHibernate(Context.class);
	}

	@Override
	public Context save(final Context cons)
	{
		return get((Integer) (getSession().save(cons)));
	}

	@Override
	public Context update(final Context cons)
	{
		// The merged managed copy is returned, not the passed-in instance.
		return (Context) getSession().merge(cons);
	}

	@Override
	public void delete(final Context cons)
	{
		getSession().delete(cons);
	}
}
