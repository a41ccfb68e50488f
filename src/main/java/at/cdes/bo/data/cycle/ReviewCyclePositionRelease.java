package at.cdes.bo.data.cycle;

import java.util.Map;

/**
 * The Interface ReviewCyclePositionRelease.
 */
public interface ReviewCyclePositionRelease extends ReviewCyclePosition {

	/**
	 * Gets the review tasks.
	 *
	 * @return the review tasks.
	 */
	public Map getReviewTasks();

}
