/*
 * Manages ReviewCycleNodeListener objects together with ReviewCycleNodeInstanceListener,
 * ReviewCycleNodeInstancePlottOrderListener and ReviewCycleNodeInstanceNotification objects. The
 * last two are removed through delete overloads. Instance listeners and plot order listeners can
 * be fetched either by a node listener id or by a node instance id, and instance listeners also
 * per subproject id.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeListener;
import at.cdes.bo.data.notification.ReviewCycleNodeInstanceNotification;
import at.cdes.bo.data.order.plott.ReviewCycleNodeInstancePlottOrderListener;

import java.util.Collection;
import java.util.List;

public interface ReviewCycleNodeListenerDAO {

    public ReviewCycleNodeListener get(Integer id);

    public List getAll();

    public ReviewCycleNodeListener save(ReviewCycleNodeListener listener);

    public ReviewCycleNodeListener update(ReviewCycleNodeListener listener);

    public void delete(ReviewCycleNodeListener listener);

    public ReviewCycleNodeInstanceListener getReviewCycleNodeInstanceListener(Integer id);

    /**
     * Takes a node listener id, while getAllReviewCycleNodeInstanceListeners, with a
     * near-identical name, takes a node instance id. Both return the same element type.
     */
    public Collection<ReviewCycleNodeInstanceListener> getAllReviewCycleNodeListenerInstances(Integer nodeListenerId);

    public Collection<ReviewCycleNodeInstanceListener> getAllReviewCycleNodeInstanceListeners(Integer nodeInstanceId);

    public Collection<ReviewCycleNodeInstancePlottOrderListener> getAllPlottOrderListeners(Integer nodeInstanceId);

    /**
     * The one-argument overload takes the id of the instance listener itself, while this overload
     * starts with reviewCycleNodeInstanceId. The first argument of the two forms is not the same
     * key.
     */
    public ReviewCycleNodeInstanceListener getReviewCycleNodeInstanceListener(Integer reviewCycleNodeInstanceId, Integer nodeListenerId);

    /**
     * This is the only method declared for storing an instance listener; there is no separate save
     * or update for this type.
     */
    public ReviewCycleNodeInstanceListener saveOrUpdateReviewCycleNodeInstanceListener(ReviewCycleNodeInstanceListener instanceListener);

    public List getAllReviewCycleNodeInstanceListenersOfSubProject(Integer subProjectId);

    public void delete(ReviewCycleNodeInstancePlottOrderListener plottOrder);

    public void delete(ReviewCycleNodeInstanceNotification notification);

    public Collection<ReviewCycleNodeInstancePlottOrderListener> getAllPlottOrderListenerInstances(Integer nodeListenerId);
}
