/*
 * Stores, updates, deletes and queries review-cycle position results, and also saves and lists
 * OEBBComment entities, through the session that HibernateDaoSupport provides. Most finders build
 * a Criteria on ReviewCyclePositionResultImpl and add one inner join per association (review cycle
 * node, realm, document version, node result, comment reference, participant's participation),
 * each pinned to an id. Null checks on commentReference keep apart results that answer another
 * result (commentReference set) from standalone position results. Null checks on digest or
 * signature keep apart signed and unsigned rows. Single-row finders rely on uniqueResult, so a
 * filter combination must match at most one row; the "latest" finders sort by resultDate
 * descending and take the head of the list.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.OEBBComment;
import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionResultImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReviewCyclePositionResultDAOHibernate extends HibernateDaoSupport
        implements ReviewCyclePositionResultDAO {

    private static final Logger log = LoggerFactory
            .getLogger(ReviewCyclePositionResultDAOHibernate.class);

    @Override
    public ReviewCyclePositionResult get(Integer id) {
        // Session.load may return an uninitialised proxy without querying, so an unknown id is not
        // reported here as null; it fails only when the proxy is first accessed.
        return (ReviewCyclePositionResult) getSession().load(
                ReviewCyclePositionResultImpl.class, id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getAll() {
        return loadAllHibernate(ReviewCyclePositionResultImpl.class);
    }

    @Override
    public ReviewCyclePositionResult save(ReviewCyclePositionResult cons) {

        // The guard keeps the string concatenation, and the getReviewCycleNode() and getId()
        // calls, from running when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("Saving ReviewCyclePositionResult with Id["
                    + cons.getId() + "] for ReviewCycleNode with Id ["
                    + cons.getReviewCycleNode().getId() + "].");
        }

        // save assigns and returns the generated identifier, which this mapping treats as an
        // Integer. get(id) then hands back the instance the session already holds for that id.
        Integer id = (Integer) (getSession().save(cons));

        if (log.isDebugEnabled()) {
            log.debug("ReviewCyclePositionResult saved, id is [" + id + "].");
        }
        return get(id);
    }

    @Override
    public ReviewCyclePositionResult update(ReviewCyclePositionResult cons) {

        if (log.isDebugEnabled()) {
            log.debug("Updating ReviewCyclePositionResult with Id["
                    + cons.getId() + "] for ReviewCycleNode with Id ["
                    + cons.getReviewCycleNode().getId() + "].");
        }

        // merge copies the state onto a session-managed instance. That instance is not kept; the
        // argument is returned as passed in.
        getSession().merge(cons);

        if (log.isDebugEnabled()) {
            log.debug("ReviewCyclePositionResult saved, id is [" + cons.getId()
                    + "].");
        }

        return cons;
    }

    @Override
    public void delete(ReviewCyclePositionResult cons) {

        if (log.isDebugEnabled()) {
            log.debug("Deleting ReviewCyclePositionResult with Id ["
                    + cons.getId() + "].");
        }

        // Flushing right after delete sends the DELETE immediately, so constraint errors appear in
        // this call instead of at a later flush or commit.
        getSession().delete(cons);
        getSession().flush();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getAll(ReviewCycleNode node, DocumentVersion version) {
        // The positional parameters follow the order of the placeholders: the document version id
        // binds the first ?, the node id the second.
        return findHibernate(
                "from ReviewCyclePositionResultImpl where documentVersion.id = ? "
                        + "and reviewCycleNode.id = ?", new Object[] {
                        version.getId(), node.getId() });
    }

    /**
     * Returns the single result that answers the given reference result for one participation at
     * one node. It returns null when nothing matches; uniqueResult throws when several rows match.
     */
    @Override
    public ReviewCyclePositionResult get(
            ReviewCyclePositionResult reference,
            ProjectParticipation participation, ReviewCycleNode node) {
        if (log.isDebugEnabled()) {
            log.debug("c = " + reference.getId() + " p ="
                    + participation.getId() + " r=" + node.getId());

        }
        Criteria crit = getSession().createCriteria(
                ReviewCyclePositionResultImpl.class);

        // createCriteria on an association makes an inner join, so rows whose commentReference is
        // null can never match here.
        crit.createCriteria("commentReference").add(
                Restrictions.idEq(reference.getId()));

        // Participation is reached in two steps, projectParticipant then its participation, and
        // only the participation id is compared.
        crit.createCriteria("projectParticipant").createCriteria("participation")
                .add(Restrictions.idEq(participation.getId()));

        crit.createCriteria("reviewCycleNode").add(
                Restrictions.idEq(node.getId()));

        return (ReviewCyclePositionResult) crit.uniqueResult();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getAllUnsigned(ReviewCyclePositionResult reference,
            ProjectParticipation participation, ReviewCycleNode node) {
        if (log.isDebugEnabled()) {
            log.debug("c = " + reference.getId() + " p ="
                    + participation.getId() + " r=" + node.getId());

        }
        Criteria crit = getSession().createCriteria(
                ReviewCyclePositionResultImpl.class);

        crit.createCriteria("commentReference").add(
                Restrictions.idEq(reference.getId()));

        crit.createCriteria("projectParticipant").createCriteria(
                "participation").add(Restrictions.idEq(participation.getId()));

        crit.createCriteria("reviewCycleNode").add(
                Restrictions.idEq(node.getId()));

        // Unsigned means no digest here; the Realm overloads below test signature instead.
        crit.add(Restrictions.isNull("digest"));

        return crit.list();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getAll(ReviewCycleNodeResult destNodeResult,
            ReviewCycleNodeResult nodeResult) {
        Criteria crit = getSession().createCriteria(
                ReviewCyclePositionResultImpl.class);

        crit.createCriteria("commentReference").createCriteria(
                "reviewCycleNodeResult").add(Restrictions.idEq(destNodeResult.getId()));
        crit.createCriteria("reviewCycleNodeResult").add(Restrictions.idEq(nodeResult.getId()));

        return crit.list();
    }

    @SuppressWarnings("unchecked")
    @Override
    public ReviewCyclePositionResult get(Realm realm,
            ReviewCycleNodeResult reviewCycleNodeResult,
            ProjectParticipation participation) {

        Criteria crit = getSession().createCriteria(
                ReviewCyclePositionResultImpl.class);

        crit.createCriteria("reviewCycleNodeResult").add(
                Restrictions.idEq(reviewCycleNodeResult.getId()));

        crit.createCriteria("realm").add(Restrictions.idEq(realm.getId()));

        crit.createCriteria("projectParticipant").createCriteria("participation")
                .add(Restrictions.idEq(participation.getId()));

        // Only rows that answer no other result pass, which separates this realm's own position
        // result from the comment results attached to it.
        crit.add(Restrictions.isNull("commentReference"));

        Object obj = crit.uniqueResult();

        return (ReviewCyclePositionResult) obj;
    }

    /**
     * Like the node-result lookup above, but filtered by node and document version, with the node
     * result filter optional.
     */
    @Override
	public ReviewCyclePositionResult get(Realm realm,
			ReviewCycleNode node, DocumentVersion version,
			ProjectParticipation participation, Integer reviewCycleNodeResultId) {
        Criteria crit = getSession().createCriteria(
                ReviewCyclePositionResultImpl.class);
        
        crit.createCriteria("reviewCycleNode").add(Restrictions.idEq(node.getId()));

        crit.createCriteria("realm").add(Restrictions.idEq(realm.getId()));
        
        crit.createCriteria("documentVersion").add(Restrictions.idEq(version.getId()));
        
        // A null id drops the node-result join. Rows from any node result then match, and
        // uniqueResult throws if more than one is found.
        if (reviewCycleNodeResultId != null) {
            crit.createCriteria("reviewCycleNodeResult").add(Restrictions.idEq(reviewCycleNodeResultId));
        }

        crit.createCriteria("projectParticipant").createCriteria("participation")
                .add(Restrictions.idEq(participation.getId()));

        crit.add(Restrictions.isNull("commentReference"));

        Object obj = crit.uniqueResult();

        return (ReviewCyclePositionResult) obj;
	}
    
    @SuppressWarnings("unchecked")
	@Override
    public List getAllUnsigned(Realm masterRealm, ReviewCycleNode node,
            DocumentVersion version, ProjectParticipation participation) {
        Criteria crit = getSession().createCriteria(
                ReviewCyclePositionResultImpl.class);
        
        crit.createCriteria("reviewCycleNode").add(Restrictions.idEq(node.getId()));

        crit.createCriteria("realm").add(Restrictions.idEq(masterRealm.getId()));

        crit.createCriteria("documentVersion").add(Restrictions.idEq(version.getId()));
        
        crit.createCriteria("projectParticipant").createCriteria("participation")
                .add(Restrictions.idEq(participation.getId()));
        
        crit.add(Restrictions.isNull("commentReference"));
        crit.add(Restrictions.isNull("signature"));

        return crit.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getUnsigned(Realm masterRealm, ReviewCycleNode node,
			DocumentVersion versionMaster,
			ProjectParticipation participation, Integer reviewCycleNodeResultId) {
		Criteria crit = getSession().createCriteria(ReviewCyclePositionResultImpl.class);
		
		crit.createCriteria("reviewCycleNode").add(Restrictions.idEq(node.getId()));

		if (reviewCycleNodeResultId != null) {
			crit.createCriteria("reviewCycleNodeResult").add(Restrictions.idEq(reviewCycleNodeResultId));
		}
		
		crit.createCriteria("realm").add(Restrictions.idEq(masterRealm.getId()));

		crit.createCriteria("documentVersion").add(Restrictions.idEq(versionMaster.getId()));
		
		crit.createCriteria("projectParticipant").createCriteria("participation")
		.add(Restrictions.idEq(participation.getId()));
		
		crit.add(Restrictions.isNull("commentReference"));
		crit.add(Restrictions.isNull("signature"));
		
		return crit.list();		
	}

    @Override
	public ReviewCyclePositionResult getSigned(Integer masterId, Integer nodeId,
			Integer masterDocumentVersionId, Integer participationId,
			Integer nodeResultId) {
		Criteria crit = getSession().createCriteria(ReviewCyclePositionResultImpl.class);

		crit.createCriteria("documentVersion").add(Restrictions.idEq(masterDocumentVersionId));

		crit.createCriteria("reviewCycleNode").add(Restrictions.idEq(nodeId));
		
		if (nodeResultId != null) {
			crit.createCriteria("reviewCycleNodeResult").add(Restrictions.idEq(nodeResultId));
		}

		crit.createCriteria("projectParticipant").createCriteria("participation")
		.add(Restrictions.idEq(participationId));

		crit.createCriteria("realm").add(Restrictions.idEq(masterId));

		// Signed is judged by a present digest, not by the signature association.
		crit.add(Restrictions.isNotNull("digest"));
		crit.add(Restrictions.isNull("commentReference"));

		ReviewCyclePositionResult posResult = (ReviewCyclePositionResult) crit
				.uniqueResult();

		return posResult;
	}

    @SuppressWarnings("unchecked")
    @Override
	public List getAllSigned(Integer masterId, Integer nodeId,
			Integer masterDocumentVersionId, Integer participationId) {
		Criteria crit = getSession().createCriteria(ReviewCyclePositionResultImpl.class);

		crit.createCriteria("documentVersion").add(Restrictions.idEq(masterDocumentVersionId));

		crit.createCriteria("reviewCycleNode").add(Restrictions.idEq(nodeId));

		crit.createCriteria("projectParticipant").createCriteria("participation")
		.add(Restrictions.idEq(participationId));

		crit.createCriteria("realm").add(Restrictions.idEq(masterId));	

		crit.add(Restrictions.isNotNull("digest"));
		crit.add(Restrictions.isNull("commentReference"));

		return crit.list();		
	}

	/*
     * (non-Javadoc)
     * 
     * @see at.cdes.db.dao.ReviewCyclePositionResultDAO#save(at.cdes.bo.data.cycle
     * .OEBBComment)
     */
    @Override
    public OEBBComment save(OEBBComment comm) {
        // OEBBComment is persisted under its own mapped class. The get on the new id returns the
        // instance the session now holds.
        Integer id = (Integer) getSession().save(comm);

        return (OEBBComment) getSession().get(OEBBComment.class, id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getAllOEBBComments(ReviewCycleNodeResult destNodeResult,
            ReviewCycleNodeResult nodeResult) {
        Criteria crit = getSession().createCriteria(OEBBComment.class);
        // A null destNodeResult skips the commentingResult filter. nodeResult must not be null.
        if (destNodeResult != null) {
            // Inner join on commentingResult, matched against the destination node result's id.
            crit.createCriteria("commentingResult").add(
                    Restrictions.idEq(destNodeResult.getId()));
        }
        crit.createCriteria("reviewCycleNodeResult").add(
                Restrictions.idEq(nodeResult.getId()));

        return crit.list();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getAllUnsigned() {
        // No other filter applies, so this returns every unsigned row in the table, both position
        // results and comment results.
        Criteria crit = getSession().createCriteria(
                ReviewCyclePositionResultImpl.class);

        crit.add(Restrictions.isNull("signature"));

        return crit.list();
    }

    /**
     * Selects comment results (commentReference set) for one version and node that have no digest,
     * no comment text and no chosen comment option.
     */
    @Override
    public List getAllCommentingUnsignedEmpty(Integer forDocVersionId,
            Integer forReviewCycleNodeId) {
        Criteria crit = getSession().createCriteria(
                ReviewCyclePositionResultImpl.class);
        crit.createCriteria("documentVersion").add(
                Restrictions.idEq(forDocVersionId));
        crit.createCriteria("reviewCycleNode").add(
                Restrictions.idEq(forReviewCycleNodeId));
        crit.add(Restrictions.isNull("digest"));
        crit.add(Restrictions.isNull("comment"));
        crit.add(Restrictions.isNull("reviewCycleCommentOption"));
        crit.add(Restrictions.isNotNull("commentReference"));

        return crit.list();
    }

    @Override
    public List getAllCommentingForResult(Integer refId) {
        Criteria crit = getSession().createCriteria(
                ReviewCyclePositionResultImpl.class);
        // Returns every result whose comment reference is the result with id refId, that is, all
        // answers attached to it.
        crit.createCriteria("commentReference").add(Restrictions.idEq(refId));

        return crit.list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List getAllSignedWithinTime(Date start, Date end) {
        Criteria crit = getSession().createCriteria(ReviewCyclePositionResultImpl.class);
        
        // Both bounds are inclusive. With start 10:00 and end 11:00, signatures at exactly 10:00
        // or 11:00 are included. Rows without a signature drop out through the inner join.
        crit.createCriteria("signature")
            .add(Restrictions.ge("time", start))
            .add(Restrictions.le("time", end));
        return crit.list();
    }

	@Override
	public List getAllCommentResultsOfNodeResult(Integer nodeResultId) {
		Criteria crit = getSession().createCriteria(ReviewCyclePositionResultImpl.class);
		
		// Limited to comment results by the commentReference check on the next line; standalone
		// position results of the node result are excluded.
		crit.createCriteria("reviewCycleNodeResult").add(Restrictions.idEq(nodeResultId));
		crit.add(Restrictions.isNotNull("commentReference"));

		return crit.list();
	}

	@Override
	public List getAllPositionResultsOfSubProject(Integer subProjectId) {
		Criteria crit = getSession().createCriteria(
				ReviewCyclePositionResultImpl.class);
		
		// Matches through the result's activeObjectList to its subProject, so results without an
		// active object list are not returned.
		crit.createCriteria("activeObjectList").createCriteria("subProject").add(
				Restrictions.idEq(subProjectId));

		return crit.list();
	}

    @SuppressWarnings("unchecked")
    @Override
    public ReviewCyclePositionResult getLastByOptionValue(
            Integer docVersionId, int statusValue) {
        // Newest resultDate first, so with several matches element 0 is the last one.
        Criteria crit = getSession().createCriteria(
                ReviewCyclePositionResultImpl.class);
        // The option's stored value field is compared with statusValue, not the option's id.
        crit.createCriteria("reviewCycleResultOption").add(Restrictions.eq("value", statusValue));
        crit.createCriteria("documentVersion").add(Restrictions.idEq(docVersionId));
        crit.addOrder(Order.desc("resultDate"));
        
        List<ReviewCyclePositionResult> results = crit.list();
        // The whole matching list is loaded and only its head is used. An empty list yields null.
        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    @Override
    public ReviewCyclePositionResult getLatestPositionResultOfDocumentVersion(
            Integer documentVersionId) {
        Criteria crit = getSession().createCriteria(
                ReviewCyclePositionResultImpl.class);
        crit.createCriteria("documentVersion").add(Restrictions.idEq(documentVersionId));
        // Only standalone position results count, so a newer comment result never becomes the
        // latest.
        crit.add(Restrictions.isNull("commentReference"));
        crit.addOrder(Order.desc("resultDate"));
        
        List<ReviewCyclePositionResult> results = crit.list();
        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    /**
     * Looks up the unsigned result that one overriding participant entered for the release's realm
     * and participation on one document version. The node result filter is optional.
     * commentReference is not restricted here.
     */
    @Override
    public ReviewCyclePositionResult getUnsignedOverridingReviewCyclePositionResult(
            ReviewCyclePositionRelease positionRelease,
            DocumentVersion version, Integer nodeResultId, Integer overridingProjectParticipantId) {
        
        Criteria crit = getSession().createCriteria(ReviewCyclePositionResultImpl.class);

        crit.createCriteria("overridingProjectParticipant").add(Restrictions.idEq(overridingProjectParticipantId));

        if (nodeResultId != null) {
            crit.createCriteria("reviewCycleNodeResult").add(Restrictions.idEq(nodeResultId));
        }

        // Realm and participation ids are read through positionRelease, so its realm and project
        // participation must be set.
        crit.createCriteria("realm").add(Restrictions.idEq(positionRelease.getRealm().getId()));
        
        crit.createCriteria("documentVersion").add(Restrictions.idEq(version.getId()));

        crit.createCriteria("projectParticipant").createCriteria("participation")
                .add(Restrictions.idEq(positionRelease.getProjectParticipation().getId()));
        
        crit.add(Restrictions.isNull("signature"));

        return (ReviewCyclePositionResult) crit.uniqueResult();
    }

    @Override
    public List<OEBBComment> getAllOebbCommentsForSubProject(Integer subProjectId) {
        Criteria crit = getSession().createCriteria(OEBBComment.class);
        crit.createCriteria("reviewCycleNodeResult")
            .createCriteria("activeObjectListOfDocumentArrival")
            .createCriteria("subProject")
                .add(Restrictions.idEq(subProjectId));

        return crit.list();
    }
}
