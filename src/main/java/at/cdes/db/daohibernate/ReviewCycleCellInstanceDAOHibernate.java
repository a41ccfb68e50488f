/*
 * Manages review cycle cell instances of two kinds, the working ReviewCycleCellInstanceImpl and
 * the frozen ReviewCycleCellInstanceRelease, through the current Hibernate session. Overloaded
 * save, update and delete are chosen by argument type. Lookups pair a cell with an instance
 * through Criteria joins and expect at most one match. getReleasedCell first resolves the instance
 * release for an object list, then looks up the cell release under it.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.db.dao.ReviewCycleCellInstanceDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ReviewCycleCellInstanceDAOHibernate extends HibernateDaoSupport implements ReviewCycleCellInstanceDAO
{

	@Override
	public ReviewCycleCellInstanceImpl get(Integer id)
	{
		return (ReviewCycleCellInstanceImpl) getSession().load(ReviewCycleCellInstanceImpl.class, id);
	}

	@Override
	public List getAll(Integer reviewCycleInstanceId)
	{
		return findHibernate("from ReviewCycleCellInstanceImpl where reviewCycleInstance.id = ?", reviewCycleInstanceId);
	}

	@Override
	public List getAllReleased(Integer reviewCycleInstanceReleaseId)
	{
		return findHibernate("from ReviewCycleCellInstanceRelease where reviewCycleInstance.id = ?", reviewCycleInstanceReleaseId);
	}

	@Override
	public ReviewCycleCellInstanceImpl save(ReviewCycleCellInstanceImpl cons)
	{
		// The generated id is used to load a lazy reference, which is returned instead of the
		// argument.
		return get((Integer)getSession().save(cons));
	}

	@Override
	public ReviewCycleCellInstanceImpl merge(ReviewCycleCellInstanceImpl cons)
	{		
		cons = (ReviewCycleCellInstanceImpl) getSession().merge(cons);
		return cons;		
	}

	@Override
	public void delete(ReviewCycleCellInstanceImpl cons)
	{
		getSession().delete(cons);
	}

	@Override
	public ReviewCycleCellInstanceRelease getReleased(Integer id)
	{
		return (ReviewCycleCellInstanceRelease) getSession().load(ReviewCycleCellInstanceRelease.class, id);
	}

	@Override
	public ReviewCycleCellInstanceRelease save(
			ReviewCycleCellInstanceRelease cons)
	{
		return getReleased((Integer)getSession().save(cons));
	}

	@Override
	public ReviewCycleCellInstanceRelease update(ReviewCycleCellInstanceRelease cons)
	{
		// Unlike the other update, this one merges and returns the detached argument rather than
		// the managed copy.
		getSession().merge(cons);
		return cons;
	}

	@Override
	public void delete(ReviewCycleCellInstanceRelease cons)
	{
		getSession().delete(cons);
	}

	@Override
	public ReviewCycleCellInstanceRelease getReleased(
			Integer reviewCycleInstanceId, Integer reviewCycleCellId)
	{
	    // Both ids are matched through joins; uniqueResult gives null when no release exists for
	    // the pair and throws when there are several.
	    Criteria crit = getSession().createCriteria(ReviewCycleCellInstanceRelease.class);
	    crit.createCriteria("reviewCycleCell").add(Restrictions.idEq(reviewCycleCellId));
	    crit.createCriteria("reviewCycleInstance").add(Restrictions.idEq(reviewCycleInstanceId));
	    return (ReviewCycleCellInstanceRelease) crit.uniqueResult();
	}

	@Override
	public ReviewCycleCellInstanceImpl getUnreleased(
			ReviewCycleInstance instance, ReviewCycleCell cell)
	{
	    Criteria crit = getSession().createCriteria(ReviewCycleCellInstanceImpl.class);
	    // instance and cell must be non-null, since their ids are read to build the restrictions.
	    crit.createCriteria("reviewCycleCell").add(Restrictions.idEq(cell.getId()));
	    crit.createCriteria("reviewCycleInstance").add(Restrictions.idEq(instance.getId()));	    
	    return (ReviewCycleCellInstanceImpl) crit.uniqueResult();
	}

	@Override
	public ReviewCycleCellInstanceRelease getReleasedCell(ReleasedObjectList olist,
			ReviewCycleInstance instance, ReviewCycleCell cell)
	{		
	    // Step one finds the instance release tied to this object list and instance; without it
	    // there can be no cell release, so null is returned.
	    Criteria critA = getSession().createCriteria(ReviewCycleInstanceRelease.class);
	    critA.createCriteria("objectList").add(Restrictions.idEq(olist.getId()));
	    critA.createCriteria("reviewCycleInstance").add(Restrictions.idEq(instance.getId()));
	    ReviewCycleInstanceRelease releasedInstance = (ReviewCycleInstanceRelease) critA.uniqueResult();
	    
	    if(releasedInstance == null) return null;
	    
	    // The cell release's reviewCycleInstance is matched against the release id found above,
	    // not against the id of the unreleased instance passed in.
	    Criteria crit = getSession().createCriteria(ReviewCycleCellInstanceRelease.class);
	    crit.createCriteria("reviewCycleCell").add(Restrictions.idEq(cell.getId()));
	    crit.createCriteria("reviewCycleInstance").add(Restrictions.idEq(releasedInstance.getId()));	    
	    return (ReviewCycleCellInstanceRelease) crit.uniqueResult();	}

	@Override
	public ReviewCycleCellInstanceImpl update(ReviewCycleCellInstanceImpl cons)
	{
		getSession().update(cons);
		// After update the argument is attached, so get returns it from the session rather than a
		// fresh copy.
		return (ReviewCycleCellInstanceImpl) getSession().get(ReviewCycleCellInstanceImpl.class, cons.getId());
	}

}
