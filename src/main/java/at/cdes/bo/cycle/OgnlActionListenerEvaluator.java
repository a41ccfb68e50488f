/*
 * Evaluates a textual OGNL rule against a review cycle node result and reduces the outcome to a
 * boolean, logging parse and evaluation failures and rethrowing them as EvaluationException.
 */
package at.cdes.bo.cycle;

import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;

import ognl.Ognl;
import ognl.OgnlContext;
import ognl.OgnlException;

import org.apache.log4j.Logger;

public class OgnlActionListenerEvaluator implements
        ReviewCycleActionListenerEvaluator {
    static Logger logger = Logger.getLogger(OgnlActionListenerEvaluator.class);

    public boolean evaluateCondition(ReviewCycleNodeResult result, String rule)
            throws EvaluationException {

        Object expression = null;
        try {
            expression = Ognl.parseExpression(rule);
        } catch (OgnlException e) {
            logger.error("OGNL parse error in expression [" + rule + "]: " + e);
            throw new EvaluationException("Parse Exception", e);
        }

        // Rules can refer to result, documentVersion and nextCell as context variables, and the
        // context itself is also the root object.
        OgnlContext context = new OgnlContext();

        context.put("result", result);

        // action params
        context.put("documentVersion", result.getDocumentVersion());
        // The result and its cell result must both be non-null here.
        context.put("nextCell", result.getReviewCycleCellResult().getNextReviewCycleCell());

        try {
            Object res = Ognl.getValue(expression, context, context);
            if (res == null)
                return false;

            logger.info("OGNL evaluation: expression [" + rule + "], result [" + res + "].");

            // Only a value whose text is "true", ignoring case, counts as true, so a number 1 or
            // the text "yes" gives false.
            return Boolean.parseBoolean(String.valueOf(res));
        } catch (OgnlException e) {
            logger.error("OGNL evaluation error in expression [" + rule + "]: " + e);
            throw new EvaluationException("Evaluate Exception", e);
        }
    }
}
