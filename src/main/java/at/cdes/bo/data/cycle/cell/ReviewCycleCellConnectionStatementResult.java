/*
 * Extends the general review cycle statement result with a getter and setter for the cell
 * connection result that the statement belongs to.
 */
package at.cdes.bo.data.cycle.cell;

import at.cdes.bo.data.cycle.ReviewCycleStatementResult;

public interface ReviewCycleCellConnectionStatementResult extends ReviewCycleStatementResult {

    ReviewCycleCellConnectionResult getReviewCycleCellConnectionResult();

    void setReviewCycleCellConnectionResult(ReviewCycleCellConnectionResult reviewCycleCellConnectionResult);

}
