/*
 * Hibernate data access for review cycle node listeners and the per-node-instance listeners
 * created from them. The per-node-instance listeners are stored in two kinds: notifications and
 * PlottOrder listeners. Queries fetch each kind separately through Criteria joins on either
 * reviewCycleNodeInstance or reviewCycleNodeListener, and the combined methods concatenate both
 * lists into one collection. Single lookups try the notification type first and fall back to the
 * PlottOrder type. saveOrUpdateReviewCycleNodeInstanceListener routes new listeners through save
 * and that lookup, and existing ones through merge.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeListener;
import at.cdes.bo.data.notification.ReviewCycleNodeInstanceNotification;
import at.cdes.bo.data.order.plott.ReviewCycleNodeInstancePlottOrderListener;
import at.cdes.db.dao.ReviewCycleNodeListenerDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ReviewCycleNodeListenerDAOHibernate extends HibernateDaoSupport implements ReviewCycleNodeListenerDAO
{
	@Override
	public ReviewCycleNodeListener get(Integer id)
	{
		return (ReviewCycleNodeListener) getSession().load(ReviewCycleNodeListener.class, id);
	}

	@Override
	public List getAll()
	{
		return loadAllHibernate(ReviewCycleNodeListener.class);
	}

	@Override
	public ReviewCycleNodeListener save(ReviewCycleNodeListener cons)
	{
		return get((Integer) getSession().save(cons));
	}

	@Override
	public ReviewCycleNodeListener update(ReviewCycleNodeListener cons)
	{
		getSession().merge(cons);
		return cons;
	}

	@Override
	public void delete(ReviewCycleNodeListener cons)
	{
		getSession().delete(cons);
	}

	@Override
	public Collection<ReviewCycleNodeInstanceListener> getAllReviewCycleNodeInstanceListeners(Integer reviewCycleNodeInstanceId)
	{
		// PlottOrder listeners are added before notifications. The result is a fresh ArrayList,
		// empty when neither query matches.
		Collection<ReviewCycleNodeInstanceListener> list = new ArrayList<ReviewCycleNodeInstanceListener>();
		list.addAll(getAllPlottOrderListeners(reviewCycleNodeInstanceId));
		list.addAll(getAllNotificationListeners(reviewCycleNodeInstanceId));
		return list;
	}

	@Override
	public Collection<ReviewCycleNodeInstancePlottOrderListener> getAllPlottOrderListenerInstances(Integer reviewCycleNodeListenerId)
	{
		// The cast only retypes the raw List returned by Criteria.list. Rows are restricted to
		// those whose reviewCycleNodeListener id matches.
		return (Collection<ReviewCycleNodeInstancePlottOrderListener>) getSession()
				.createCriteria(ReviewCycleNodeInstancePlottOrderListener.class)
				.createCriteria("reviewCycleNodeListener").add(Restrictions.idEq(reviewCycleNodeListenerId)).list();
	}

	private Collection<ReviewCycleNodeInstanceNotification> getAllNotificationListenerInstances(Integer reviewCycleNodeListenerId)
	{
		return (Collection<ReviewCycleNodeInstanceNotification>) getSession()
				.createCriteria(ReviewCycleNodeInstanceNotification.class)
				.createCriteria("reviewCycleNodeListener").add(Restrictions.idEq(reviewCycleNodeListenerId)).list();
	}

	@Override
	public Collection<ReviewCycleNodeInstanceListener> getAllReviewCycleNodeListenerInstances(Integer reviewCycleNodeListenerId)
	{
		// Here notifications come before PlottOrder listeners, the reverse of the order in
		// getAllReviewCycleNodeInstanceListeners.
		Collection<ReviewCycleNodeInstanceListener> list = new ArrayList<ReviewCycleNodeInstanceListener>();
		list.addAll(getAllNotificationListenerInstances(reviewCycleNodeListenerId));
		list.addAll(getAllPlottOrderListenerInstances(reviewCycleNodeListenerId));
		return list;
	}

	@Override
	public Collection<ReviewCycleNodeInstancePlottOrderListener> getAllPlottOrderListeners(Integer reviewCycleNodeInstanceId)
	{
		return (Collection<ReviewCycleNodeInstancePlottOrderListener>) getSession()
				.createCriteria(ReviewCycleNodeInstancePlottOrderListener.class)
				.createCriteria("reviewCycleNodeInstance").add(Restrictions.idEq(reviewCycleNodeInstanceId)).list();
	}

	public Collection<ReviewCycleNodeInstanceNotification> getAllNotificationListeners(Integer reviewCycleNodeInstanceId)
	{
		return (Collection<ReviewCycleNodeInstanceNotification>) getSession()
				.createCriteria(ReviewCycleNodeInstanceNotification.class)
				.createCriteria("reviewCycleNodeInstance").add(Restrictions.idEq(reviewCycleNodeInstanceId)).list();
	}

	@Override
	public ReviewCycleNodeInstanceListener getReviewCycleNodeInstanceListener(Integer id)
	{
		// Session.get returns null for a missing row, which triggers the fallback. The same id is
		// looked up first as a notification, then as a PlottOrder listener, so if both tables held
		// this id the notification is returned.
		ReviewCycleNodeInstanceListener listener = (ReviewCycleNodeInstanceListener) getSession().get(
				ReviewCycleNodeInstanceNotification.class, id);
		if (listener == null)
		{
			listener = (ReviewCycleNodeInstanceListener) getSession().get(ReviewCycleNodeInstancePlottOrderListener.class, id);
		}
		return listener;
	}

	@Override
	public ReviewCycleNodeInstanceListener getReviewCycleNodeInstanceListener(Integer reviewCycleNodeInstanceId, Integer nodeListenerId)
	{
		ReviewCycleNodeInstanceListener listener = null;
		// Both the node instance and the node listener must match. uniqueResult gives null on no
		// match, which moves the search on to PlottOrder listeners, and throws if the pair matches
		// more than once.
		Criteria crit = getSession().createCriteria(ReviewCycleNodeInstanceNotification.class);
		crit.createCriteria("reviewCycleNodeInstance").add(Restrictions.idEq(reviewCycleNodeInstanceId));
		crit.createCriteria("reviewCycleNodeListener").add(Restrictions.idEq(nodeListenerId));
		listener = (ReviewCycleNodeInstanceListener) crit.uniqueResult();

		if (listener == null)
		{
			crit = getSession().createCriteria(ReviewCycleNodeInstancePlottOrderListener.class);
			crit.createCriteria("reviewCycleNodeInstance").add(Restrictions.idEq(reviewCycleNodeInstanceId));
			crit.createCriteria("reviewCycleNodeListener").add(Restrictions.idEq(nodeListenerId));
			listener = (ReviewCycleNodeInstanceListener) crit.uniqueResult();
		}

		return listener;
	}

	@Override
	public ReviewCycleNodeInstanceListener saveOrUpdateReviewCycleNodeInstanceListener(ReviewCycleNodeInstanceListener listener)
	{
		// A null id marks a listener not yet persisted: save assigns an id, and the listener is
		// reloaded by it through the two-type lookup. Otherwise merge copies its state into the
		// session and the argument itself is returned.
		if (listener.getId() == null)
		{
			Integer id = (Integer) getSession().save(listener);
			return getReviewCycleNodeInstanceListener(id);
		}
		else
		{
			getSession().merge(listener);
			return listener;
		}
	}

	@Override
	public List getAllReviewCycleNodeInstanceListenersOfSubProject(Integer subProjectId)
	{
		// Queries the listener supertype and walks node instance, cell instance, review cycle
		// instance and subProject, keeping only listeners under that subproject.
		Criteria crit = getSession().createCriteria(ReviewCycleNodeInstanceListener.class);
		crit.createCriteria("reviewCycleNodeInstance").createCriteria("reviewCycleCellInstance").createCriteria("reviewCycleInstance")
				.createCriteria("subProject").add(Restrictions.idEq(subProjectId));
		return crit.list();
	}

	@Override
	public void delete(ReviewCycleNodeInstancePlottOrderListener listener)
	{
		getSession().delete(listener);
	}

	@Override
	public void delete(ReviewCycleNodeInstanceNotification listener)
	{
		getSession().delete(listener);
	}
}
