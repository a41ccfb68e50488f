package at.cdes.bo.data.cycle;

/**
 * Describes a review cycle entry statement result.
 */
public interface ReviewCycleEntryStatementResult extends
		ReviewCycleStatementResult {

	/**
	 * Links this statement result to its ReviewCycleEntryResult.
	 */
	public abstract ReviewCycleEntryResult getReviewCycleEntryResult();

	public abstract void setReviewCycleEntryResult(
			ReviewCycleEntryResult reviewCycleEntryResult);

}
