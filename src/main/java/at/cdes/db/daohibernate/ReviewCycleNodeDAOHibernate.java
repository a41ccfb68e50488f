/*
 * Hibernate data access for review cycle nodes: load, list, save and delete, a query by position
 * type, and an update that reapplies the node's two map-valued associations after merging.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.role.RoleType;
import at.cdes.db.dao.ReviewCycleNodeDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ReviewCycleNodeDAOHibernate extends HibernateDaoSupport implements ReviewCycleNodeDAO
{

	@Override
	public ReviewCycleNode get(Integer id)
	{
		return (ReviewCycleNode) getSession().load(ReviewCycleNode.class, id);
	}

	@Override
	public List getAll()
	{
		return loadAllHibernate(ReviewCycleNode.class);
	}

	@Override
	public List getByPositionType(Integer positionTypeId)
	{
		Criteria crit = getSession().createCriteria(ReviewCycleNode.class);
		crit.createCriteria("reviewCyclePositionType").add(Restrictions.idEq(positionTypeId));
		return crit.list();
	}

	@Override
	public ReviewCycleNode save(ReviewCycleNode cons)
	{
		return get((Integer) getSession().save(cons));
	}

	@Override
	public ReviewCycleNode update(ReviewCycleNode cons)
	{
		// The values are copied out before merge so they can be put back, keyed by each element's
		// id, into the maps of the managed instance that merge returns.
		ArrayList<ReviewCycleNode> crossCommentConnections = new ArrayList<ReviewCycleNode>(cons.getNodeCrossCommentConnections()
				.values());
		ArrayList<RoleType> additionalRoleTypes = new ArrayList<RoleType>(cons.getAdditionalRoleTypes().values());

		cons = (ReviewCycleNode) getSession().merge(cons);

		for (ReviewCycleNode ccc : crossCommentConnections)
		{
			cons.getNodeCrossCommentConnections().put(ccc.getId(), ccc);
		}

		for (RoleType art : additionalRoleTypes)
		{
			cons.getAdditionalRoleTypes().put(art.getId(), art);
		}

		// After the maps are refilled, update attaches the managed instance so the changed entries
		// are persisted with it.
		getSession().update(cons);
		return cons;
	}

	@Override
	public void delete(ReviewCycleNode cons)
	{
		getSession().delete(cons);
	}

}
