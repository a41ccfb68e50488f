/*
 * Declares four boolean checks on review cycle rules. Each takes only ids, and no object is passed
 * in.
 */
package at.cdes.api.ognl;

/**
 * Evaluates the OGNL rules of review cycles for objects given by id.
 */
public interface OgnlEvaluator {

	/**
	 * Checks against one document version and a node instance.
	 */
	public boolean verifyReviewCycleNodeSkippingRule(Long reviewCycleNodeInstanceId, Long documentVersionId, Long asBuiltContractorOrganisationPersonId);

	/**
	 * Checks against a whole document and a released node instance.
	 */
	public boolean verifyReviewCycleNodeSkippingRuleForDocument(Long reviewCycleNodeInstanceReleasedId, Long documentId, Long asBuiltContractorOrganisationPersonId);

	public boolean evaluateConnection(Long reviewCycleCellResultId, Long reviewCycleCellConnectionId);

	/**
	 * Decides from a document version and result option rather than a cell result.
	 */
	public boolean evaluateConnectionForDojoImpl(Long documentVersionId, Long reviewCycleResultOptionId, Long reviewCycleCellConnectionId);
}
