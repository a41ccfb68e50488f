/*
 * Hibernate data access for review cycle instances and their release records
 * (ReviewCycleInstanceRelease). Both kinds follow the same save-then-load, merge and delete
 * pattern against getSession(), with the id from save cast to Integer before reloading. Release
 * records link a released object list to a review cycle instance. The lookup queries select
 * releases or instances by joining to one or two associated entities and matching their ids.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ReviewCycleInstanceDAOHibernate extends HibernateDaoSupport implements ReviewCycleInstanceDAO
{
	@Override
	public ReviewCycleInstanceImpl get(Integer id)
	{
		return (ReviewCycleInstanceImpl) getSession().load(ReviewCycleInstanceImpl.class, id);
	}

	@Override
	public List getAll(Integer subProjectId)
	{
		// A null subProjectId means no filter, and every instance is loaded. Otherwise an HQL
		// query binds the id to its single positional parameter.
		if (subProjectId != null)
		{
			return findHibernate("from ReviewCycleInstanceImpl where subProject.id = ?", subProjectId);
		}

		return loadAllHibernate(ReviewCycleInstanceImpl.class);
	}

	@Override
	public ReviewCycleInstanceImpl save(ReviewCycleInstanceImpl cons)
	{
		return get((Integer) getSession().save(cons));
	}

	@Override
	public ReviewCycleInstanceImpl update(ReviewCycleInstanceImpl cons)
	{
		// Hibernate's merge copies the argument's state onto the persistent instance held by the
		// session. The method hands back the argument it received.
		getSession().merge(cons);
		return cons;
	}

	@Override
	public void delete(ReviewCycleInstanceImpl cons)
	{
		getSession().delete(cons);
	}

	@Override
	public ReviewCycleInstanceRelease getReleased(Integer id)
	{
		return (ReviewCycleInstanceRelease) getSession().load(ReviewCycleInstanceRelease.class, id);
	}

	@Override
	public ReviewCycleInstanceRelease save(ReviewCycleInstanceRelease cons)
	{
		return getReleased((Integer) getSession().save(cons));
	}

	@Override
	public ReviewCycleInstanceRelease update(ReviewCycleInstanceRelease cons)
	{
		getSession().merge(cons);
		return cons;
	}

	@Override
	public void delete(ReviewCycleInstanceRelease cons)
	{
		getSession().delete(cons);
	}

	@Override
	public ReviewCycleInstanceRelease getReleased(Integer releasedObjectListId, Integer reviewCycleInstanceId)
	{
		Criteria crit = getSession().createCriteria(ReviewCycleInstanceRelease.class);
		// Both joins must match, so the result is the release for exactly this object list and
		// instance pair. uniqueResult returns null if there is none and throws if the pair occurs
		// more than once.
		crit.createCriteria("objectList").add(Restrictions.idEq(releasedObjectListId));
		crit.createCriteria("reviewCycleInstance").add(Restrictions.idEq(reviewCycleInstanceId));
		return (ReviewCycleInstanceRelease) crit.uniqueResult();
	}

	@Override
	public List<ReviewCycleInstanceImpl> getAll(ReviewCycle cycle)
	{
		Criteria crit = getSession().createCriteria(ReviewCycleInstanceImpl.class);
		// Only cycle.getId() is used, so cycle must be non-null and carry its id. The same holds
		// for label and objectList in the queries below.
		crit.createCriteria("reviewCycle").add(Restrictions.idEq(cycle.getId()));
		return crit.list();
	}

	@Override
	public List<ReviewCycleInstanceImpl> getAllForLabel(Label label)
	{
		Criteria crit = getSession().createCriteria(ReviewCycleInstanceImpl.class);
		crit.createCriteria("label").add(Restrictions.idEq(label.getId()));
		return crit.list();
	}

	@Override
	public List<ReviewCycleInstanceRelease> getAllReleased(ReleasedObjectList objectList)
	{
		Criteria crit = getSession().createCriteria(ReviewCycleInstanceRelease.class);
		crit.createCriteria("objectList").add(Restrictions.idEq(objectList.getId()));
		return crit.list();
	}

	@Override
	public List<ReviewCycleInstanceRelease> getAllReleased(Integer reviewCycleInstanceImplId)
	{
		Criteria crit = getSession().createCriteria(ReviewCycleInstanceRelease.class);
		crit.createCriteria("reviewCycleInstance").add(Restrictions.idEq(reviewCycleInstanceImplId));
		return crit.list();
	}
}
