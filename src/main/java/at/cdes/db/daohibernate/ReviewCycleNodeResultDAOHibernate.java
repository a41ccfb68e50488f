/*
 * Hibernate data access for review-cycle node results, run against the session supplied by
 * HibernateDaoSupport. Load, save, update, delete and evict pass straight to that session, with
 * save reloading the stored row by its generated id. The finder methods build Criteria queries
 * that join to the node and the document version and filter each join by id. One finder reduces
 * the matches to a single entry by arrival date, and another sorts its matches in memory by
 * position.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.ReviewCycleNodeResultPositionComparator;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ReviewCycleNodeResultDAOHibernate extends HibernateDaoSupport implements ReviewCycleNodeResultDAO {

	public ReviewCycleNodeResult get(Integer id) {
		// Session.load can return an uninitialised proxy without querying, so an id with no row
		// only fails once the proxy is first used.
		return (ReviewCycleNodeResult) getSession().load(ReviewCycleNodeResultImpl.class, id);
	}

	public List getAll() {
		return loadAllHibernate(ReviewCycleNodeResult.class);
	}

	public ReviewCycleNodeResult save(ReviewCycleNodeResult cons) {
		// Session.save returns the generated identifier, and the caller receives what get loads
		// for that id rather than the argument.
		return get((Integer) getSession().save(cons));
	}

	public ReviewCycleNodeResult update(ReviewCycleNodeResult cons) {
		getSession().update(cons);
		return cons;
	}

	public void delete(ReviewCycleNodeResult cons) {
		getSession().delete(cons);
	}

	public ReviewCycleNodeResult get(ReviewCycleNode node, DocumentVersion version) {
		Criteria crit = getSession().createCriteria(ReviewCycleNodeResult.class);
		crit.createCriteria("reviewCycleNode").add(Restrictions.idEq(node.getId()));
		crit.createCriteria("documentVersion").add(Restrictions.idEq(version.getId()));
		List<ReviewCycleNodeResult> nodeResults = crit.list();
		ReviewCycleNodeResult actual = null;
		// The first match is taken, and a later one replaces it only when both arrival dates are
		// set and the later one is newer. For dates [null, day 5, day 3], the first entry is kept
		// because its null date blocks every comparison. With no matches the method returns null.
		for (ReviewCycleNodeResult res : nodeResults) {
			if (actual == null || ((res.getDocumentArrivalDate() != null) && (actual.getDocumentArrivalDate() != null) && res.getDocumentArrivalDate().after(actual.getDocumentArrivalDate()))) {
				actual = res;
			}
		}
		return actual;
	}
	

	public List getAll(ReviewCycleNode node, DocumentVersion version) {
		Criteria crit = getSession().createCriteria(ReviewCycleNodeResult.class);
		crit.createCriteria("reviewCycleNode").add(Restrictions.idEq(node.getId()));
		crit.createCriteria("documentVersion").add(Restrictions.idEq(version.getId()));
		return crit.list();
	}

	public List getAllFinishedWithinTime(Date startDate, Date endDate) {
		Criteria crit = getSession().createCriteria(ReviewCycleNodeResult.class);
		crit.add(Restrictions.like("finished", Boolean.TRUE));
		crit.add(Restrictions.ge("documentDepartureDate", startDate));
		crit.add(Restrictions.le("documentDepartureDate", endDate));
		return crit.list();
	}

	public void evict(ReviewCycleNodeResult cons) {
		getSession().evict(cons);
	}


	@Override
	public List<ReviewCycleNodeResultImpl> getAllSortedByPosition(DocumentVersion dv) {
		Criteria crit = getSession().createCriteria(ReviewCycleNodeResultImpl.class);
		crit.createCriteria("documentVersion").add(Restrictions.idEq(dv.getId()));
		List<ReviewCycleNodeResultImpl> results = crit.list();
		// The sort happens in memory after the query and reorders the list that crit.list()
		// returned.
		Collections.sort(results, new ReviewCycleNodeResultPositionComparator());
		return results;
		
	}
}
