/*
 * Plain create, read, update and delete access to ReviewCycleCommentType entities through the
 * current Hibernate session.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.ReviewCycleCommentType;
import at.cdes.db.dao.ReviewCycleCommentTypeDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class ReviewCycleCommentTypeDAOHibernate extends HibernateDaoSupport implements ReviewCycleCommentTypeDAO
{

	@Override
	public ReviewCycleCommentType get(Integer id)
	{
		// Session.get reads the row when needed and returns null for an unknown id, rather than
		// the lazy proxy that load gives.
		return (ReviewCycleCommentType) getSession().get(ReviewCycleCommentType.class, id);
	}

	@Override
	public List getAll()
	{
		return loadAllHibernate(ReviewCycleCommentType.class);
	}

	@Override
	public ReviewCycleCommentType save(ReviewCycleCommentType cons)
	{
		// The just-saved entity is already in the session, so get returns that same instance.
		return get((Integer)getSession().save(cons));
	}

	@Override
	public ReviewCycleCommentType update(ReviewCycleCommentType cons)
	{
		getSession().merge(cons);
		return cons;
	}

	@Override
	public void delete(ReviewCycleCommentType cons)
	{
		getSession().delete(cons);
	}
}
