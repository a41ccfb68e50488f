/*
 * Hibernate data access for review cycle node instances, their release records, and the positions
 * attached to them. Node instances and releases use save-then-load and delete, with merge or
 * update for changes. Lookups join through reviewCycleNode and reviewCycleCellInstance to the
 * owning review cycle instance. Both position queries accept either a node instance or its
 * release, and resolve a release to the node instance it wraps, so positions are matched against
 * the underlying instance. getRelevantReviewCyclePositions combines those attached positions with
 * the node instance's own position map.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.label.DocumentVersionTextFieldRenderer;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ReviewCycleNodeInstanceDAOHibernate extends HibernateDaoSupport implements ReviewCycleNodeInstanceDAO
{
	/**
	 * Shared logger used for the info message in getRelevantReviewCyclePositions.
	 */
	static Logger logger = Logger.getLogger(DocumentVersionTextFieldRenderer.class);

	@Override
	public ReviewCycleNodeInstanceImpl get(Integer id)
	{
		return (ReviewCycleNodeInstanceImpl) getSession().load(ReviewCycleNodeInstanceImpl.class, id);
	}

	@Override
	public List getAll(Integer reviewCycleCellInstanceId)
	{
		// Null means unfiltered, and every ReviewCycleNodeInstanceImpl is loaded. Otherwise HQL
		// binds the cell instance id as its single positional parameter.
		if (reviewCycleCellInstanceId != null)
		{
			return findHibernate("from ReviewCycleNodeInstance where reviewCycleCellInstance.id = ?", reviewCycleCellInstanceId);
		}

		return loadAllHibernate(ReviewCycleNodeInstanceImpl.class);
	}

	@Override
	public ReviewCycleNodeInstanceImpl save(ReviewCycleNodeInstanceImpl cons)
	{

		return get((Integer) getSession().save(cons));
	}

	@Override
	public ReviewCycleNodeInstanceImpl merge(ReviewCycleNodeInstanceImpl cons)
	{
		// Returns the managed copy produced by merge, not the argument, so callers continue with
		// the returned object.
		cons = (ReviewCycleNodeInstanceImpl) getSession().merge(cons);
		return cons;
	}

	@Override
	public void delete(ReviewCycleNodeInstanceImpl cons)
	{
		getSession().delete(cons);
	}

	@Override
	public ReviewCycleNodeInstanceRelease getReleased(Integer id)
	{
		return (ReviewCycleNodeInstanceRelease) getSession().load(ReviewCycleNodeInstanceRelease.class, id);
	}

	@Override
	public ReviewCycleNodeInstanceRelease save(ReviewCycleNodeInstanceRelease cons)
	{
		return getReleased((Integer) getSession().save(cons));
	}

	@Override
	public ReviewCycleNodeInstanceRelease update(ReviewCycleNodeInstanceRelease cons)
	{
		getSession().merge(cons);
		return cons;
	}

	@Override
	public void delete(ReviewCycleNodeInstanceRelease cons)
	{
		getSession().delete(cons);
	}

	@Override
	public ReviewCycleNodeInstanceRelease getReleased(Integer cycleInstance, Integer reviewCycleNodeId)
	{
		Criteria crit = getSession().createCriteria(ReviewCycleNodeInstanceRelease.class);
		// The node filter and the path from cell instance to cycle instance apply together,
		// identifying one release per node within a cycle instance. uniqueResult returns null on
		// no match and throws if several rows match.
		crit.createCriteria("reviewCycleNode").add(Restrictions.idEq(reviewCycleNodeId));
		crit.createCriteria("reviewCycleCellInstance")
				.createCriteria("reviewCycleInstance").add(Restrictions.idEq(cycleInstance));
		return (ReviewCycleNodeInstanceRelease) crit.uniqueResult();
	}

	@Override
	public ReviewCycleNodeInstanceImpl getUnreleased(ReviewCycleInstance instance, ReviewCycleNode node)
	{
		Criteria crit = getSession().createCriteria(ReviewCycleNodeInstanceImpl.class);
		crit.createCriteria("reviewCycleNode").add(Restrictions.idEq(node.getId()));
		crit.createCriteria("reviewCycleCellInstance")
				.createCriteria("reviewCycleInstance").add(Restrictions.idEq(instance.getId()));
		return (ReviewCycleNodeInstanceImpl) crit.uniqueResult();
	}

	@Override
	public List<AttachedReviewCyclePositionImpl> getAttachedReviewCyclePositions(ReviewCycleNodeInstance nodeInstance,
			DocumentVersion docVersion)
	{
		Criteria crit = getSession().createCriteria(AttachedReviewCyclePositionImpl.class);
		crit.createCriteria("documentVersion").add(Restrictions.idEq(docVersion.getId()));
		Integer instanceId;
		// A release record is swapped for the node instance it refers to, because positions are
		// linked to the node instance. For example, a release wrapping instance 7 queries
		// reviewCycleNodeInstance id 7.
		if (nodeInstance instanceof ReviewCycleNodeInstanceRelease)
		{
			instanceId = ((ReviewCycleNodeInstanceRelease) nodeInstance).getReviewCycleNodeInstance().getId();
		}
		else
		{
			instanceId = nodeInstance.getId();
		}
		crit.createCriteria("reviewCycleNodeInstance").add(Restrictions.idEq(instanceId));
		return crit.list();
	}

	@Override
	public List<AttachedReviewCyclePositionImpl> getAttachedReviewCyclePositionsByPP(ReviewCycleNodeInstance nodeInstance,
			ProjectParticipation pp)
	{
		Criteria crit = getSession().createCriteria(AttachedReviewCyclePositionImpl.class);
		crit.createCriteria("projectParticipation").add(Restrictions.idEq(pp.getId()));
		Integer instanceId;
		if (nodeInstance instanceof ReviewCycleNodeInstanceRelease)
		{
			instanceId = ((ReviewCycleNodeInstanceRelease) nodeInstance).getReviewCycleNodeInstance().getId();
		}
		else
		{
			instanceId = nodeInstance.getId();
		}
		crit.createCriteria("reviewCycleNodeInstance").add(Restrictions.idEq(instanceId));
		return crit.list();
	}

	@Override
	public List<ReviewCyclePosition> getRelevantReviewCyclePositions(ReviewCycleNodeInstance nodeInstance,
			DocumentVersion docVersion)
	{
		List<ReviewCyclePosition> ret = new ArrayList<ReviewCyclePosition>();

		logger.info("trying to get getAttachedReviewCyclePositions for rcniRel = " + nodeInstance);

		// Attached positions for the document version come first, followed by the instance's own
		// positions. A null position map contributes nothing, and duplicates across the two
		// sources are kept.
		ret.addAll(getAttachedReviewCyclePositions(nodeInstance, docVersion));
		if (nodeInstance.getReviewCyclePositions() != null)
		{
			ret.addAll(nodeInstance.getReviewCyclePositions().values());
		}

		return ret;
	}

	@Override
	public ReviewCycleNodeInstanceImpl update(ReviewCycleNodeInstanceImpl cons)
	{
		// update attaches the detached instance, then get reads it back by id from the session.
		// That returns the now persistent object, or null if no row exists.
		getSession().update(cons);

		return (ReviewCycleNodeInstanceImpl) getSession().get(ReviewCycleNodeInstanceImpl.class, cons.getId());
	}

	@Override
	public ReviewCycleNodeInstanceRelease getLatestReleased(Integer reviewCycleNodeInstanceImplId)
	{
		Criteria crit = getSession().createCriteria(ReviewCycleNodeInstanceRelease.class);
		crit.createCriteria("reviewCycleNodeInstance").add(Restrictions.idEq(reviewCycleNodeInstanceImplId));
		List<ReviewCycleNodeInstanceRelease> res = crit.list();
		// Returns null when the node instance has no release, otherwise the last row in the order
		// the query returned them.
		if (res.size() == 0)
		{
			return null;
		}
		else
		{
			return res.get(res.size() - 1);
		}
	}
}
