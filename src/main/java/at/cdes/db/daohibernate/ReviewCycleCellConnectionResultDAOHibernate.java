/*
 * Stores and finds the results of review cycle cell connections, and their statement results,
 * through the current Hibernate session. Lookups by id load the concrete Impl classes. The search
 * methods build Criteria queries that join from the result to a document version or, for a
 * network, through participant, participation and project. Each save returns a reference loaded
 * again by its generated id, with statement results reloaded through
 * getReviewCycleCellConnectionStatementResultImpl.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResultImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionStatementResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionStatementResultImpl;
import at.cdes.db.dao.ReviewCycleCellConnectionResultDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ReviewCycleCellConnectionResultDAOHibernate extends HibernateDaoSupport implements ReviewCycleCellConnectionResultDAO
{

	@Override
	public ReviewCycleCellConnectionResult get(Integer id)
	{
		return (ReviewCycleCellConnectionResult) getSession().load(ReviewCycleCellConnectionResultImpl.class, id);
	}
	
	@Override
	public ReviewCycleCellConnectionResult getByDestinationDocumentVersion(Integer documentVersionId)
	{
	    // uniqueResult yields null when no result has this destination version and throws when
	    // more than one has.
	    return (ReviewCycleCellConnectionResult) getSession().createCriteria(ReviewCycleCellConnectionResultImpl.class)
	    		.createCriteria("destinationDocumentVersion")
	    		.add(Restrictions.idEq(documentVersionId))
	    		.uniqueResult();
	}

	@Override
	public ReviewCycleCellConnectionResult getBySourceDocumentVersion(Integer documentVersionId)
	{		
	    return (ReviewCycleCellConnectionResult) getSession().createCriteria(ReviewCycleCellConnectionResultImpl.class)
	    		.createCriteria("sourceDocumentVersion")
	    		.add(Restrictions.idEq(documentVersionId))
	    		.uniqueResult();
	}

	@Override
	public List getAll()
	{
		// Unlike get, this passes the interface type rather than the Impl class.
		return loadAllHibernate(ReviewCycleCellConnectionResult.class);
	}

	@Override
	public ReviewCycleCellConnectionResult save(ReviewCycleCellConnectionResult cons)
	{
		return get((Integer)getSession().save(cons));
	}

	@Override
	public ReviewCycleCellConnectionResult update(ReviewCycleCellConnectionResult cons)
	{
		getSession().merge(cons);		
		return cons;
	}

	@Override
	public void delete(ReviewCycleCellConnectionResult cons)
	{
		getSession().delete(cons);
	}

	/**
	 * Used by the statement-result save to reload by generated id; getStatementResult performs the
	 * same load.
	 */
	public ReviewCycleCellConnectionStatementResult getReviewCycleCellConnectionStatementResultImpl(
			Integer id)
	{
		return (ReviewCycleCellConnectionStatementResultImpl) getSession().load(ReviewCycleCellConnectionStatementResultImpl.class, id);
	}
	
	@Override
	public ReviewCycleCellConnectionStatementResult getStatementResult(
			Integer id)
	{
		return (ReviewCycleCellConnectionStatementResult) getSession().load(ReviewCycleCellConnectionStatementResultImpl.class, id);
	}

	@Override
	public ReviewCycleCellConnectionStatementResult save(
			ReviewCycleCellConnectionStatementResult res)
	{
		// Overloads the other save by argument type; this one reloads the statement result
		// implementation.
		return getReviewCycleCellConnectionStatementResultImpl((Integer)getSession().save(res));
	}
	
	@Override
	public List getAllPointingToDocumentVersion(Integer documentVersionId)
	{
	    // Runs two queries, source matches first and then destination matches, and concatenates
	    // them; a result whose source and destination are both this version appears twice.
	    Criteria crit = getSession().createCriteria(ReviewCycleCellConnectionResultImpl.class);
	    crit.createCriteria("sourceDocumentVersion").add(Restrictions.idEq(documentVersionId));
	    List ret = crit.list();
	    Criteria crit2 = getSession().createCriteria(ReviewCycleCellConnectionResultImpl.class);
	    crit2.createCriteria("destinationDocumentVersion").add(Restrictions.idEq(documentVersionId));
	    ret.addAll(crit2.list());
	    return ret;
	}

	@Override
	public void deleteStatementResult(ReviewCycleCellConnectionStatementResult result)
	{
		getSession().delete(result);
	}

	@Override
	public List getAllByNetwork(Integer networkId)
	{
	    Criteria crit = getSession().createCriteria(ReviewCycleCellConnectionResultImpl.class);
	    // Each createCriteria is an inner join, so results missing any link in the chain from
	    // participant to network are left out.
	    crit.createCriteria("projectParticipant")
	        .createCriteria("participation")
	        .createCriteria("project")
	        .createCriteria("network")
	        .add(Restrictions.idEq(networkId));
	    return crit.list();
	}

}
