/*
 * Turns id-based boolean checks into entity-based ones for the review-cycle rules. Each public
 * method converts its Long ids to int, loads the matching entities through the injected DAOs, and
 * hands them to ReviewCycleInterpretationHelper or ReviewOperations, returning that boolean
 * unchanged. The class keeps no state of its own besides the collaborators set through its
 * setters. Every collaborator a method reads must be injected before that method is called.
 */
package at.cdes.controller.actionhandler;

import at.cdes.api.ognl.OgnlEvaluator;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.controller.apiHelper.ReviewCycleInterpretationHelper;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleResultOptionDAO;
import at.cdes.service.ReviewOperations;

public class OgnlEvaluatorImpl implements OgnlEvaluator {

	private ReviewCycleInterpretationHelper reviewCycleInterpretationHelper;
	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	private DocumentVersionDAO documentVersionDAO;
	private DocumentDAO documentDAO;
	private OrganisationPersonDAO organisationPersonDAO;
	private ReviewOperations reviewOperations;
	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;
	private ReviewCycleCellConnectionDAO reviewCycleCellConnectionDAO;
	private ReviewCycleResultOptionDAO reviewCycleResultOptionDAO;

	public void setReviewCycleInterpretationHelper(
			ReviewCycleInterpretationHelper reviewCycleInterpretationHelper) {
		this.reviewCycleInterpretationHelper = reviewCycleInterpretationHelper;
	}

	public void setReviewCycleNodeInstanceDAO(
			ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO) {
		this.reviewCycleNodeInstanceDAO = reviewCycleNodeInstanceDAO;
	}

	public void setDocumentVersionDAO(DocumentVersionDAO documentVersionDAO) {
		this.documentVersionDAO = documentVersionDAO;
	}

	public void setDocumentDAO(DocumentDAO documentDAO) {
		this.documentDAO = documentDAO;
	}

	public void setOrganisationPersonDAO(
			OrganisationPersonDAO organisationPersonDAO) {
		this.organisationPersonDAO = organisationPersonDAO;
	}

	public void setReviewOperations(ReviewOperations reviewOperations) {
		this.reviewOperations = reviewOperations;
	}

	public void setReviewCycleCellResultDAO(ReviewCycleCellResultDAO reviewCycleCellResultDAO) {
		this.reviewCycleCellResultDAO = reviewCycleCellResultDAO;
	}

	public void setReviewCycleCellConnectionDAO(
			ReviewCycleCellConnectionDAO reviewCycleCellConnectionDAO) {
		this.reviewCycleCellConnectionDAO = reviewCycleCellConnectionDAO;
	}

	
	
	/**
	 * Only evaluateConnectionForDojoImpl reads this DAO, so other methods work without it being
	 * set.
	 */
	public void setReviewCycleResultOptionDAO(ReviewCycleResultOptionDAO reviewCycleResultOptionDAO) {
		this.reviewCycleResultOptionDAO = reviewCycleResultOptionDAO;
	}

	// ACTIVATION
	/**
	 * Verifies the skipping rule of the released review cycle node instance
	 * with the given id for the given document version and the optional
	 * as-built contractor organisation person.
	 */
	public boolean verifyReviewCycleNodeSkippingRule(
			Long reviewCycleNodeInstanceId, Long documentVersionId,
			Long asBuiltContractorOrganisationPersonId) {
		// Only the contractor id is null-checked; when it is null, null is passed on without a
		// lookup. The node instance and version ids are unboxed with intValue, so a null there
		// throws NullPointerException before the helper runs. A value outside int range keeps only
		// its low 32 bits, for example 4294967297L becomes 1.
		return reviewCycleInterpretationHelper
				.verifyReviewCycleNodeSkippingRule(
						reviewCycleNodeInstanceDAO
								.getReleased(reviewCycleNodeInstanceId.intValue()),
						documentVersionDAO.get(documentVersionId.intValue()),
						(asBuiltContractorOrganisationPersonId == null ? null
								: organisationPersonDAO
										.get(asBuiltContractorOrganisationPersonId
												.intValue())));
	}

	// ACTIVATION
	/**
	 * Verifies the skipping rule of the released review cycle node instance
	 * with the given id for the given document and the optional as-built
	 * contractor organisation person.
	 */
	public boolean verifyReviewCycleNodeSkippingRuleForDocument(
			Long reviewCycleNodeInstanceReleasedId, Long documentId,
			Long asBuiltContractorOrganisationPersonId) {
		// Same pattern as the version-based check, but the second argument is loaded from
		// DocumentDAO instead of DocumentVersionDAO. The node instance is again fetched through
		// getReleased rather than get.
		return reviewCycleInterpretationHelper
				.verifyReviewCycleNodeSkippingRuleForDocument(
						reviewCycleNodeInstanceDAO
								.getReleased(reviewCycleNodeInstanceReleasedId
										.intValue()),
						documentDAO.get(documentId.intValue()),
						(asBuiltContractorOrganisationPersonId != null ? organisationPersonDAO.get(asBuiltContractorOrganisationPersonId.intValue()) : null));
	}

	// TRANSITION
	/**
	 * Evaluates the given cell connection against the given cell result.
	 * 
	 * reuses existing evaluation logic from ReviewOperations
	 */
	public boolean evaluateConnection(Long reviewCycleCellResultId,
			Long reviewCycleCellConnectionId) {
		// Both ids are required and loaded as they are. Whatever the DAOs return for an unknown id
		// is passed straight to evaluateConnection2 without a check.
		return reviewOperations.evaluateConnection2(reviewCycleCellResultDAO
				.get(reviewCycleCellResultId.intValue()),
				reviewCycleCellConnectionDAO.get(reviewCycleCellConnectionId
						.intValue()));
	}
	
	/**
	 * Evaluates a connection against a result option chosen for a document version, instead of
	 * against a stored cell result. This is the only method that reads reviewCycleResultOptionDAO.
	 */
	public boolean evaluateConnectionForDojoImpl(Long documentVersionId, Long reviewCycleResultOptionId, Long reviewCycleCellConnectionId) {
		DocumentVersion documentVersion = documentVersionDAO.get(documentVersionId.intValue());
		ReviewCycleResultOption resultOption = reviewCycleResultOptionDAO.get(reviewCycleResultOptionId.intValue());
		ReviewCycleCellConnection cellConnection = reviewCycleCellConnectionDAO.get(reviewCycleCellConnectionId.intValue());
		// The three loaded entities are forwarded without null checks, and the result of
		// evaluateConnection2ForDojoImpl is returned as is.
		return reviewOperations.evaluateConnection2ForDojoImpl(documentVersion, resultOption, cellConnection);
	}
	
}
