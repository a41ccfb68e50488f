/*
 * Finds a stored review-cycle node listener by id, looks up the action listener registered for it,
 * and invokes that listener with a property object built from four loaded entities. The plot-order
 * and notification entry points pass their ids unchanged to the one private execute method, so
 * both paths behave the same. The registry and DAOs are injected through setters and must be set
 * before either entry point is called.
 */
package at.cdes.controller.actionhandler;

import at.cdes.api.document.ListenerExecutor;
import at.cdes.bo.cycle.listener.ReviewCycleNodeActionListenerRegistry;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener;
import at.cdes.bo.service.ReviewCycleNodeActionListener;
import at.cdes.bo.service.ReviewCycleNodeActionListenerProperty;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeListenerDAO;

public class ListenerExecutorImpl implements ListenerExecutor {

    /**
     * Maps the node listener configured on an instance listener to the object that runs it; a null
     * lookup result means nothing is registered for that listener.
     */
    private ReviewCycleNodeActionListenerRegistry listenerRegistry;
    private DocumentVersionDAO documentVersionDAO;
    private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
    private ObjectPlannerDAO objectPlannerDAO;
    private ReviewCycleNodeListenerDAO reviewCycleNodeListenerDAO;

    public void setListenerRegistry(ReviewCycleNodeActionListenerRegistry listenerRegistry) {
        this.listenerRegistry = listenerRegistry;
    }

    public void setDocumentVersionDAO(DocumentVersionDAO documentVersionDAO) {
        this.documentVersionDAO = documentVersionDAO;
    }

    public void setReviewCycleNodeInstanceDAO(ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO) {
        this.reviewCycleNodeInstanceDAO = reviewCycleNodeInstanceDAO;
    }

    public void setObjectPlannerDAO(ObjectPlannerDAO objectPlannerDAO) {
        this.objectPlannerDAO = objectPlannerDAO;
    }

    public void setReviewCycleNodeListenerDAO(ReviewCycleNodeListenerDAO reviewCycleNodeListenerDAO) {
        this.reviewCycleNodeListenerDAO = reviewCycleNodeListenerDAO;
    }

    @Override
    public void executePlottOrder(
            Long reviewCycleNodeInstancePlottOrderListenerId,
            Long documentVersionId,
            Long nodeInstanceReleasedId,
            Long objectPlannerReleaseId) {
        execute(reviewCycleNodeInstancePlottOrderListenerId, documentVersionId, nodeInstanceReleasedId, objectPlannerReleaseId);
    }

    @Override
    public void executeNotification(
            Long reviewCycleNodeInstanceNotificationId,
            Long documentVersionId,
            Long nodeInstanceReleasedId,
            Long objectPlannerReleaseId) {
        execute(reviewCycleNodeInstanceNotificationId, documentVersionId, nodeInstanceReleasedId, objectPlannerReleaseId);
    }

    /**
     * Each Long id is narrowed with intValue, so a null id throws NullPointerException before any
     * lookup. The instance listener is loaded first because the registry key is its
     * getReviewCycleNodeListener().
     */
    private void execute(Long listenerId, Long documentVersionId, Long nodeInstanceReleasedId, Long objectPlannerReleaseId) {
        ReviewCycleNodeInstanceListener listener = reviewCycleNodeListenerDAO.getReviewCycleNodeInstanceListener(listenerId.intValue());
        ReviewCycleNodeActionListener executor = listenerRegistry.lookupListener(
                listener.getReviewCycleNodeListener());
        // With no registered executor the call ends silently, and the document version, node
        // instance and object planner are never loaded.
        if (executor == null)
            return;

        // The executor receives all four entities in one property object: the instance listener,
        // the document version, the released node instance and the released object planner.
        executor.listen(new ReviewCycleNodeActionListenerProperty(
                        listener,
                        documentVersionDAO.get(documentVersionId.intValue()),
                        reviewCycleNodeInstanceDAO.getReleased(nodeInstanceReleasedId.intValue()),
                        objectPlannerDAO.getReleasedObjectPlanner(objectPlannerReleaseId.intValue())
                )
        );
    }
}
