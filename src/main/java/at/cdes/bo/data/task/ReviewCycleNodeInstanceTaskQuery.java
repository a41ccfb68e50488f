package at.cdes.bo.data.task;

/**
 * interface for tasks which are connected to a review cycle node instance
 *
 */
public interface ReviewCycleNodeInstanceTaskQuery {

	/**
	 * Boxed, so null is possible; both attached review tasks start with null.
	 */
	public Integer getReviewCycleNodeInstanceId();
	
}
