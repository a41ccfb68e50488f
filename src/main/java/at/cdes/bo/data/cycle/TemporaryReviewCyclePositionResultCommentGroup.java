package at.cdes.bo.data.cycle;

import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;

import java.io.Serializable;
import java.util.List;

/**
 * Groups the temporary comments entered for one node result, so they can be handled together with
 * that result.
 */
public class TemporaryReviewCyclePositionResultCommentGroup implements
		Serializable {

	/** The Constant serialVersionUID. */
	static final long serialVersionUID = 1L;

	/** The node result. */
	private ReviewCycleNodeResult nodeResult;

	/** The comments. */
	private List comments;

	/**
	 * Instantiates a new temporary review cycle position result comment group.
	 * 
	 * @param nodeResult
	 *            the node result
	 * @param comments
	 *            the comments
	 */
	public TemporaryReviewCyclePositionResultCommentGroup(
			ReviewCycleNodeResult nodeResult,
			List<TemporaryReviewCyclePositionResult> comments) {
		this.nodeResult = nodeResult;
		// Keeps the caller's list itself and does not copy it, so later changes to that list show
		// up here. The element type is only checked through the typed constructor and accessors.
		this.comments = comments;
	}

	/**
	 * Gets the comments.
	 * 
	 * @return the comments
	 */
	public List<TemporaryReviewCyclePositionResult> getComments() {
		return comments;
	}

	/**
	 * Sets the comments.
	 * 
	 * @param comments
	 *            the new comments
	 */
	public void setComments(List<TemporaryReviewCyclePositionResult> comments) {
		this.comments = comments;
	}

	/**
	 * Gets the node result.
	 * 
	 * @return the node result
	 */
	public ReviewCycleNodeResult getNodeResult() {
		return nodeResult;
	}

	/**
	 * Sets the node result.
	 * 
	 * @param nodeResult
	 *            the new node result
	 */
	public void setNodeResult(ReviewCycleNodeResult nodeResult) {
		this.nodeResult = nodeResult;
	}

}
