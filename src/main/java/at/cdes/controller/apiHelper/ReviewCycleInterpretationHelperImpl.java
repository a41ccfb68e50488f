package at.cdes.controller.apiHelper;

import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.service.exception.ReviewException;
import at.cdes.util.DateHelper;

import java.util.Calendar;

import ognl.Ognl;
import ognl.OgnlContext;
import ognl.OgnlException;

import org.apache.log4j.Logger;
import org.clazzes.util.lang.Pair;

/**
 * Interprets the planning data of a review cycle: target dates in working days of the project's
 * holiday calendar, and the skipping rule of a node, which is an OGNL expression.
 * <p>
 * The skipping rule is evaluated like the cell connection rules: the OGNL context is both context
 * and root, so a rule names its variables directly or with '#'. The variables are
 * <code>node</code> and <code>project</code> at every level; <code>nodeInstance</code>,
 * <code>document</code> and <code>asBuiltContractorOrganisationPerson</code> (may be null) for a
 * document about to be uploaded; and additionally <code>documentVersion</code> for a version
 * already in a cycle. A variable that is not available at a level reads as null. A node without a
 * rule (null or empty) is never skipped. A result of null counts as false; otherwise only a value
 * whose text is "true", ignoring case, skips the node.
 */
public class ReviewCycleInterpretationHelperImpl implements ReviewCycleInterpretationHelper {

	static Logger log = Logger.getLogger(ReviewCycleInterpretationHelperImpl.class);

	private HolidayCalculatorFactory holidayCalculatorFactory;

	private boolean reversePreduration;

	public void setHolidayCalculatorFactory(HolidayCalculatorFactory holidayCalculatorFactory) {
		this.holidayCalculatorFactory = holidayCalculatorFactory;
	}

	public void setReversePreduration(boolean reversePreduration) {
		this.reversePreduration = reversePreduration;
	}

	/**
	 * The target start is the arrival date of the document at the node, the target end lies the
	 * duration of the released node instance in working days after it, like the contractual
	 * deadline of a review task. Without an arrival date both dates are null.
	 */
	public Pair<Calendar, Calendar> getTargetDatesForNodeResult(
			ReviewCycleNodeResult nodeResult,
			ReviewCycleNodeInstanceRelease nodeInstanceRelease,
			Project project) {
		Calendar start = DateHelper.getCalendar(nodeResult.getDocumentArrivalDate());
		if (start == null) {
			return new Pair<Calendar, Calendar>(null, null);
		}
		HolidayCalculator hcalc = holidayCalculatorFactory.getInstance(project);
		Calendar end = hcalc.addWorkingDays(start, nodeInstanceRelease.getDuration());
		return new Pair<Calendar, Calendar>(start, end);
	}

	/**
	 * The second date is the plan-deliver start date of the document, when its review cycle is
	 * planned to begin. The first is the date the upload is due: unless the pre-duration is
	 * reversed (added at the end of the cycle), it lies the pre-duration of the document's review
	 * cycle instance in working days before the start date, like the end date of an upload task.
	 * Without a start date both dates are null.
	 */
	public Pair<Calendar, Calendar> getTargetDatesDocumentUpload(
			Document document, Project project) {
		Calendar start = DateHelper.getCalendar(document.getStartDate());
		if (start == null) {
			return new Pair<Calendar, Calendar>(null, null);
		}
		Calendar upload = start;
		ReviewCycleInstance cycleInstance = document.getObjectPlanner().getReviewCycleInstance();
		int preDuration = cycleInstance.getPreDuration();
		if (preDuration > 0 && !reversePreduration) {
			HolidayCalculator hcalc = holidayCalculatorFactory.getInstance(project);
			upload = hcalc.addWorkingDays(start, -preDuration);
		}
		if (log.isDebugEnabled()) {
			log.debug("Target dates of the upload of document [" + document.getId() + "]: preDuration ["
					+ preDuration + "], upload [" + upload.getTime() + "], start [" + start.getTime() + "]");
		}
		return new Pair<Calendar, Calendar>(upload, start);
	}

	public boolean verifyReviewCycleNodeSkippingRule(
			ReviewCycleNodeInstance nodeInstance,
			DocumentVersion documentVersion, OrganisationPerson person)
			throws ReviewException {
		if (nodeInstance == null || !hasSkippingRule(nodeInstance.getReviewCycleNode())) {
			return false;
		}
		Document document = documentVersion.getDocument();
		OgnlContext context = new OgnlContext();
		context.put("nodeInstance", nodeInstance);
		context.put("documentVersion", documentVersion);
		context.put("document", document);
		context.put("asBuiltContractorOrganisationPerson", person);
		context.put("project", document.getDocumentList().getSubProject().getProject());
		return evaluateSkippingRule(nodeInstance.getReviewCycleNode(), context);
	}

	public boolean verifyReviewCycleNodeSkippingRuleForDocument(
			ReviewCycleNodeInstance nodeInstance, DocumentImpl document,
			OrganisationPerson person) throws ReviewException {
		if (nodeInstance == null || !hasSkippingRule(nodeInstance.getReviewCycleNode())) {
			return false;
		}
		OgnlContext context = new OgnlContext();
		context.put("nodeInstance", nodeInstance);
		context.put("document", document);
		context.put("asBuiltContractorOrganisationPerson", person);
		context.put("project", document.getDocumentList().getSubProject().getProject());
		return evaluateSkippingRule(nodeInstance.getReviewCycleNode(), context);
	}

	public boolean verifyReviewCycleNodeSkippingRuleForProject(
			ReviewCycleNode node, Project project) throws ReviewException {
		if (!hasSkippingRule(node)) {
			return false;
		}
		OgnlContext context = new OgnlContext();
		context.put("project", project);
		return evaluateSkippingRule(node, context);
	}

	private boolean hasSkippingRule(ReviewCycleNode node) {
		return node.getSkippingRule() != null && !node.getSkippingRule().isEmpty();
	}

	/**
	 * Parse and evaluation errors are logged with the rule text and thrown as ReviewException of
	 * type REVIEWCYCLENODERULEERROR.
	 */
	private boolean evaluateSkippingRule(ReviewCycleNode node, OgnlContext context) throws ReviewException {
		String rule = node.getSkippingRule();
		context.put("node", node);

		Object expression;
		try {
			expression = Ognl.parseExpression(rule);
		} catch (OgnlException e) {
			log.error("OGNL parse error in skipping rule [" + rule + "] of node [" + node.getId() + "]: " + e);
			throw new ReviewException(ReviewException.REVIEWCYCLENODERULEERROR, e);
		}
		try {
			Object res = Ognl.getValue(expression, context, context);
			if (log.isDebugEnabled()) {
				log.debug("OGNL evaluation: skipping rule [" + rule + "] of node [" + node.getId() + "], res [" + res + "].");
			}
			if (res == null) {
				return false;
			}
			return Boolean.parseBoolean(String.valueOf(res));
		} catch (OgnlException e) {
			log.error("OGNL evaluation error in skipping rule [" + rule + "] of node [" + node.getId() + "]: " + e);
			throw new ReviewException(ReviewException.REVIEWCYCLENODERULEERROR, e);
		}
	}
}
