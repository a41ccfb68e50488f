/*
 * Plain create, read, update and delete access to ReviewCycleCellConnection entities through the
 * current Hibernate session, with save returning a lazily loaded reference fetched by the
 * generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.db.dao.ReviewCycleCellConnectionDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class ReviewCycleCellConnectionDAOHibernate extends HibernateDaoSupport implements ReviewCycleCellConnectionDAO
{

	@Override
	public ReviewCycleCellConnection get(Integer id)
	{
		return (ReviewCycleCellConnection) getSession().load(ReviewCycleCellConnection.class, id);
	}
	
	@Override
	public List getAll()
	{
		return loadAllHibernate(ReviewCycleCellConnection.class);
	}

	@Override
	public ReviewCycleCellConnection save(ReviewCycleCellConnection cons)
	{
		return get((Integer)getSession().save(cons));
	}

	@Override
	public ReviewCycleCellConnection update(ReviewCycleCellConnection cons)
	{
		// The merged copy is not returned; the caller keeps its detached argument.
		getSession().merge(cons);	
		return cons;
	}

	@Override
	public void delete(ReviewCycleCellConnection cons)
	{
		getSession().delete(cons);
	}
}
