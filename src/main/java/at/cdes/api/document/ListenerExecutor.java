package at.cdes.api.document;

/**
 * Runs the listeners of a review cycle node instance for a document version.
 */
public interface ListenerExecutor {

	public void executePlottOrder(Long reviewCycleNodeInstancePlottOrderListenerId, Long documentVersionId, Long nodeInstanceReleasedId, Long objectPlannerReleaseId);

	public void executeNotification(Long reviewCycleNodeInstanceNotificationId, Long documentVersionId, Long nodeInstanceReleasedId, Long objectPlannerReleaseId);
}
