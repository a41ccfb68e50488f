/*
 * Contract for deciding whether review-cycle rules hold: for a connection leaving a result, for a
 * bare rule against a result, or for an entry condition, with failures reported as
 * EvaluationException.
 */
package at.cdes.bo.cycle;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleEntryCondition;

public interface ReviewCycleCellConnectionEvaluator {

	boolean evaluateConnection(ReviewCycleCellResult result, ReviewCycleCellConnection connection)
		throws EvaluationException;
	
	boolean evaluateConnectionByResultAndRule(ReviewCycleCellResult result, String rule)
		throws EvaluationException;

	boolean evaluateEntryCondition(ReviewCycleEntryCondition entryCondition)
		throws EvaluationException;
}
