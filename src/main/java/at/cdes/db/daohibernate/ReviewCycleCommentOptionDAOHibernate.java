/*
 * Plain create, read, update and delete access to ReviewCycleCommentOption entities through the
 * current Hibernate session.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.ReviewCycleCommentOption;
import at.cdes.db.dao.ReviewCycleCommentOptionDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class ReviewCycleCommentOptionDAOHibernate extends HibernateDaoSupport implements ReviewCycleCommentOptionDAO
{

	@Override
	public ReviewCycleCommentOption get(Integer id)
	{
		return (ReviewCycleCommentOption) getSession().load(ReviewCycleCommentOption.class, id);
	}

	@Override
	public List getAll()
	{
		return loadAllHibernate(ReviewCycleCommentOption.class);
	}

	@Override
	public ReviewCycleCommentOption save(ReviewCycleCommentOption cons)
	{
		// The generated id from save is used to load a lazy reference, which is returned in place
		// of the argument.
		return get((Integer)getSession().save(cons));
	}

	@Override
	public ReviewCycleCommentOption update(ReviewCycleCommentOption cons)
	{
		// The merged copy is dropped; the detached argument is returned.
		getSession().merge(cons);
		return cons;
	}

	@Override
	public void delete(ReviewCycleCommentOption cons)
	{
		getSession().delete(cons);
	}
}
