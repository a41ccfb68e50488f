/*
 * Reads and writes review cycle cell results through the current Hibernate session, loading by id
 * through the ReviewCycleCellResultImpl class and finding a single result per cell and document
 * version.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResultImpl;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ReviewCycleCellResultDAOHibernate extends HibernateDaoSupport implements ReviewCycleCellResultDAO
{

	@Override
	public ReviewCycleCellResult get(Integer id)
	{
		return (ReviewCycleCellResult) getSession().load(ReviewCycleCellResultImpl.class, id);
	}

	@Override
	public List getAll()
	{
		return loadAllHibernate(ReviewCycleCellResult.class);
	}

	@Override
	public ReviewCycleCellResult save(ReviewCycleCellResult cons)
	{
		return get((Integer)getSession().save(cons));
	}

	@Override
	public ReviewCycleCellResult update(ReviewCycleCellResult cons)
	{
		// update attaches the argument itself, so returning it hands back the session-tracked
		// instance.
		getSession().update(cons);
		return cons;
	}

	@Override
	public void delete(ReviewCycleCellResult cons)
	{
		getSession().delete(cons);
	}

	@Override
	public ReviewCycleCellResult get(Integer reviewCycleCellId,
			Integer documentVersionId)
	{
	    // Joins on both cell and document version; uniqueResult gives null without a match and
	    // throws if the pair matches several results.
	    Criteria crit = getSession().createCriteria(ReviewCycleCellResultImpl.class);
	    crit.createCriteria("reviewCycleCell").add(Restrictions.idEq(reviewCycleCellId));
	    crit.createCriteria("documentVersion").add(Restrictions.idEq(documentVersionId));	    
	    return (ReviewCycleCellResult) crit.uniqueResult();	
	}

}
