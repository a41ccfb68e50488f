/*
 * Persists and looks up review cycle cells and their entry conditions through the current
 * Hibernate session. Cells can be listed by review cycle id with an HQL query. The merge and
 * update variants return the session-managed instance, while save reloads by the generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleEntryConditionImpl;
import at.cdes.db.dao.ReviewCycleCellDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class ReviewCycleCellDAOHibernate extends HibernateDaoSupport implements ReviewCycleCellDAO
{

	@Override
	public ReviewCycleCell get(Integer id)
	{
		return (ReviewCycleCell) getSession().load(ReviewCycleCell.class, id);
	}
	
	@Override
	public List getAll()
	{
		return loadAllHibernate(ReviewCycleCell.class);
	}

	@Override
	public List getAll(Integer reviewCycleId)
	{
		return findHibernate("from ReviewCycleCell where reviewCycle.id = ?", reviewCycleId);
	}

	@Override
	public ReviewCycleCell save(ReviewCycleCell cons)
	{
		return get((Integer)getSession().save(cons));
	}

	@Override
	public ReviewCycleCell merge(ReviewCycleCell cons)
	{
		// Reassigns to the managed copy that merge returns, so the caller gets the instance the
		// session tracks.
		cons = (ReviewCycleCell) getSession().merge(cons);
		return cons;
	}

	@Override
	public void delete(ReviewCycleCell cons)
	{
		getSession().delete(cons);
	}

	@Override
	public ReviewCycleEntryConditionImpl getEntryCondition(Integer id)
	{
		return (ReviewCycleEntryConditionImpl) getSession().load(ReviewCycleEntryConditionImpl.class, id);
	}

	@Override
	public ReviewCycleEntryConditionImpl saveEntryCondition(ReviewCycleEntryConditionImpl cond)
	{
		return getEntryCondition((Integer)getSession().save(cond));	
	}

	@Override
	public ReviewCycleEntryConditionImpl mergeEntryCondition(
			ReviewCycleEntryConditionImpl cond)
	{
		cond = (ReviewCycleEntryConditionImpl)getSession().merge(cond);
		return cond;
	}
	
	@Override
	public ReviewCycleCell update(ReviewCycleCell cons)
	{		
		// update attaches the detached argument to the session and fails if another instance with
		// the same id is already there; get then returns the attached instance from the session.
		getSession().update(cons);
		return (ReviewCycleCell) getSession().get(ReviewCycleCell.class, cons.getId());
	}	
}
