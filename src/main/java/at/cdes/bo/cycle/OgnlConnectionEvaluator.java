/*
 * Evaluates review-cycle rule strings as OGNL expressions and turns the outcome into a boolean.
 * Each of the three methods parses the rule, fills a fresh OgnlContext with the objects the rule
 * may read, and evaluates it with that context also passed as the root object. It then converts
 * the value to a boolean. Parse and evaluation errors are logged and rethrown as
 * EvaluationException, and no state is kept between calls apart from the shared logger.
 */
package at.cdes.bo.cycle;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleEntryCondition;

import ognl.Ognl;
import ognl.OgnlContext;
import ognl.OgnlException;

import org.apache.log4j.Logger;

public class OgnlConnectionEvaluator implements ReviewCycleCellConnectionEvaluator {

	static Logger logger = Logger.getLogger(OgnlConnectionEvaluator.class);

	@Override
	public boolean evaluateConnection(ReviewCycleCellResult result, ReviewCycleCellConnection connection) throws EvaluationException {

		String rule = connection.getRule();
		Object expression;
		try {
			expression = Ognl.parseExpression(rule);
		} catch (OgnlException e) {
			logger.error("OGNL parse error in expression [" + rule + "]: " + e);
			throw new EvaluationException("Parse Exception",e);
		}
		// A fresh context per call, so entries never carry over between evaluations. The rule can
		// read these five names; result and connection must be non-null, because their getters are
		// called while the context is filled.
		OgnlContext context = new OgnlContext();
		context.put("sourceResult", result);
		context.put("documentVersion", result.getDocumentVersion());
		context.put("connection", connection);
		context.put("sourceCell", connection.getSourceCell());
		context.put("destinationCell", connection.getDestinationCell());

		try {
			Object res = Ognl.getValue(expression, context,	context);
			if(res==null){
				return false;
			}
			if (logger.isDebugEnabled()){
				logger.debug("OGNL evaluation: expression [" + rule + "], res [" + res + "].");
			}
			// Only a value whose text is "true" in any letter case gives true: Boolean.TRUE or the
			// string "TRUE" do, while 1 or "yes" give false.
			return Boolean.parseBoolean(String.valueOf(res));
		} catch (OgnlException e) {
			logger.error("OGNL evaluation error in expression [" + rule + "]: " + e);
			throw new EvaluationException("Evaluate Exception",e);
		}
	}

	@Override
	public boolean evaluateConnectionByResultAndRule(ReviewCycleCellResult result, String rule) throws EvaluationException {

		Object expression;
		try {
			expression = Ognl.parseExpression(rule);
		} catch (OgnlException e) {
			logger.error("OGNL parse error in expression [" + rule + "]: " + e);
			throw new EvaluationException("Parse Exception",e);
		}
		OgnlContext context = new OgnlContext();
		// Only the result and its document version are supplied here, so a rule has no connection
		// or cell entries to read.
		context.put("sourceResult", result);
		context.put("documentVersion", result.getDocumentVersion());

		try {
			Object res = Ognl.getValue(expression, context,	context);
			if(res==null){
				return false;
			}
			if (logger.isDebugEnabled()){
				logger.debug("OGNL evaluation: expression [" + rule + "], res [" + res + "].");
			}
			return Boolean.parseBoolean(String.valueOf(res));
		} catch (OgnlException e) {
			logger.error("OGNL evaluation error in expression [" + rule + "]: " + e);
			throw new EvaluationException("Evaluate Exception",e);
		}
	}

	@Override
	public boolean evaluateEntryCondition(ReviewCycleEntryCondition entryCondition) throws EvaluationException {
		String rule = entryCondition.getRule();
		Object expression;
		try {
			expression = Ognl.parseExpression(rule);
		} catch (OgnlException e) {
			logger.error("OGNL parse error in expression [" + rule + "]: " + e);
			throw new EvaluationException("Parse Exception",e);
		}
		// The context stays empty: unlike the other two methods, no named objects are supplied to
		// the rule.
		OgnlContext context = new OgnlContext();

		try {
			Object res = Ognl.getValue(expression, context,	context);
			if(res==null){
				return false;
			}
			if (logger.isDebugEnabled()){
				logger.debug("OGNL evaluation: expression [" + rule + "], res [" + res + "].");
			}
			return Boolean.parseBoolean(String.valueOf(res));
		} catch (OgnlException e) {
			logger.error("OGNL evaluation error in expression [" + rule + "]: " + e);
			throw new EvaluationException("Evaluate Exception",e);
		}
	}

}
