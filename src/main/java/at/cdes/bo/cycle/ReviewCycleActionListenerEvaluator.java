/*
 * Contract for deciding whether a rule holds for a given node result.
 */
package at.cdes.bo.cycle;

import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;

public interface ReviewCycleActionListenerEvaluator {

    boolean evaluateCondition(ReviewCycleNodeResult result, String rule)
            throws EvaluationException;
}
