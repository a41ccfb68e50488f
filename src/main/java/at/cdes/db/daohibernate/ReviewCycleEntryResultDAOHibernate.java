/*
 * Hibernate-backed data access for review cycle entry results and their statement results, run
 * through getSession() or the inherited loadAllHibernate. Both save methods persist with
 * session.save, cast the generated identifier to Integer and re-read the entity by that id with
 * load. The returned object is therefore a session-bound instance or proxy rather than the
 * argument. Updates go through merge and deletes through delete. The queries walk association
 * paths with Criteria joins and match the id at the end of the path.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCycleEntryResultImpl;
import at.cdes.bo.data.cycle.ReviewCycleEntryStatementResult;
import at.cdes.bo.data.cycle.ReviewCycleEntryStatementResultImpl;
import at.cdes.db.dao.ReviewCycleEntryResultDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ReviewCycleEntryResultDAOHibernate extends HibernateDaoSupport implements ReviewCycleEntryResultDAO
{
	@Override
	public ReviewCycleEntryResult get(Integer id)
	{
		// Session.load returns a proxy without hitting the database, so a missing id only surfaces
		// when the proxy is first used.
		return (ReviewCycleEntryResult) getSession().load(ReviewCycleEntryResultImpl.class, id);
	}

	@Override
	public ReviewCycleEntryResult getByDocumentVersion(Integer documentVersionId)
	{
		// Joins to the documentVersion association and matches its id. uniqueResult yields null
		// when no row matches and throws if more than one result is tied to that version.
		return (ReviewCycleEntryResult) getSession()
				.createCriteria(ReviewCycleEntryResult.class)
				.createCriteria("documentVersion").add(Restrictions.idEq(documentVersionId))
				.uniqueResult();
	}

	@Override
	public ReviewCycleEntryResult save(ReviewCycleEntryResult cons)
	{
		return get((Integer) getSession().save(cons));
	}

	public ReviewCycleEntryStatementResult getReviewCycleEntryStatementResultImpl(Integer id)
	{
		return (ReviewCycleEntryStatementResultImpl) getSession().load(ReviewCycleEntryStatementResultImpl.class, id);
	}

	@Override
	public ReviewCycleEntryStatementResult getStatementResult(Integer id)
	{
		return (ReviewCycleEntryStatementResult) getSession().load(ReviewCycleEntryStatementResultImpl.class, id);
	}

	@Override
	public ReviewCycleEntryStatementResult save(ReviewCycleEntryStatementResult res)
	{
		return getReviewCycleEntryStatementResultImpl((Integer) getSession().save(res));
	}

	@Override
	public void deleteStatementResult(ReviewCycleEntryStatementResult res)
	{
		getSession().delete(res);
	}

	@Override
	public void delete(ReviewCycleEntryResult res)
	{
		getSession().delete(res);
	}

	@Override
	public List getAll()
	{
		return loadAllHibernate(ReviewCycleEntryResultImpl.class);
	}

	@Override
	public ReviewCycleEntryResult update(ReviewCycleEntryResult res)
	{
		getSession().merge(res);
		return res;
	}

	@Override
	public List getAllByNetwork(Integer networkId)
	{
		Criteria crit = getSession().createCriteria(ReviewCycleEntryResultImpl.class);
		// Walks projectParticipant, participation, project and network in turn, so only results
		// whose participant belongs to a project in the given network are listed.
		crit.createCriteria("projectParticipant")
				.createCriteria("participation")
				.createCriteria("project")
				.createCriteria("network")
				.add(Restrictions.idEq(networkId));
		return crit.list();
	}
}
