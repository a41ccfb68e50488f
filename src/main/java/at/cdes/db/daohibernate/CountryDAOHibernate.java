/*
 * Hibernate data access for countries; get uses session load, so an unknown id yields a proxy that
 * throws when first used instead of null, and save re-reads the new row through such a proxy.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.localisation.Country;
import at.cdes.db.dao.CountryDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class CountryDAOHibernate extends HibernateDaoSupport implements
		CountryDAO
{
	@Override
	public Country get(final Integer id)
	{
		return (Country) getSession().load(Country.class, id);
	}

	@SuppressWarnings("unchecked")
	public List getAll()
	{
		return loadAllHibernate(Country.class);
	}

	@Override
	public Country save(final Country cons)
	{
		return get((Integer) (getSession().save(cons)));
	}

	@Override
	public Country update(final Country cons)
	{
		// The merged managed copy is returned, not the passed-in instance.
		return (Country) getSession().merge(cons);
	}

	@Override
	public void delete(final Country cons)
	{
		getSession().delete(cons);
	}
}
