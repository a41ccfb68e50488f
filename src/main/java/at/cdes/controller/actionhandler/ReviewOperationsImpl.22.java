package at.cdes.controller.actionhandler;

import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.cycle.OEBBComment;
import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCycleEntryResultImpl;
import at.cdes.bo.data.cycle.ReviewCycleEntryStatementResultImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionResultImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResultImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionStatementResultImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResultImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;
import at.cdes.db.dao.AttachmentDAO;
import at.cdes.db.dao.DocumentListDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionResultDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleEntryResultDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.DefaultException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.clazzes.util.comparators.InvalidExpressionSyntaxException;
import org.clazzes.util.comparators.POJOComparatorFactory;

public class ReviewOperationsImpl implements ReviewOperations {

	private DocumentVersionDAO documentVersionDAO;
	private ReviewCycleEntryResultDAO reviewCycleEntryResultDAO;
	private ObjectPlannerDAO objectPlannerDAO;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
	private ReviewCycleCellConnectionResultDAO reviewCycleCellConnectionResultDAO;
	private ObjectOperations objectOperations;
	private DocumentListDAO documentListDAO;
	private AttachmentDAO attachmentDAO;

	public void setDocumentListDAO(DocumentListDAO documentListDAO) {
		this.documentListDAO = documentListDAO;
	}

	public void setAttachmentDAO(AttachmentDAO attachmentDAO) {
		this.attachmentDAO = attachmentDAO;
	}

	/**
	 * Copies the review cycle results of the source subproject's document versions to their copies,
	 * recording the ids of the created results in the given container.
	 */
	@Override
	public SubProjectCopyContainer insertCopyOfDocumentVersionReviewCycleForSubProject(Integer sourceSubProjectId, Integer destinationSubProjectId,
	        SubProjectCopyContainer subProjectCopyContainer) {

		// Keys are source document version ids, and values are the ids of their copies. Both
		// passes and the position results use this map to reach the copied version.
		Set<Integer> sourceDocumentVersionIds = subProjectCopyContainer.getDocumentVersionIds().keySet();

		for (Integer sourceDocumentVersionId : sourceDocumentVersionIds) {
			DocumentVersion sourceVersion = documentVersionDAO.get(sourceDocumentVersionId);
			DocumentVersion destVersion = documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds().get(sourceDocumentVersionId));

			// Only the cell result for the cell of the version's current node is copied. Its node
			// results come along below.
			ReviewCycleCellResultImpl sourceCellResult = (ReviewCycleCellResultImpl) this.getReviewCycleCellResult(sourceVersion
			        .getActualReviewCycleNode().getReviewCycleCell().getId(), sourceVersion.getId());

			ReviewCycleCellResultImpl destCellResult = new ReviewCycleCellResultImpl();

			destCellResult.setDocumentArrivalDate(sourceCellResult.getDocumentArrivalDate());
			destCellResult.setDocumentDepartureDate(sourceCellResult.getDocumentDepartureDate());

			destCellResult.setDocumentVersion(destVersion);

			destCellResult.setFinished(sourceCellResult.isFinished());
			// Cells, node, result option and similar definitions are shared with the source and
			// are not remapped. Only results, versions, lists and planners get new ids.
			destCellResult.setNextReviewCycleCell(sourceCellResult.getNextReviewCycleCell());
			destCellResult.setPreviousReviewCycleCell(sourceCellResult.getPreviousReviewCycleCell());
			destCellResult.setReviewCycleCell(sourceCellResult.getReviewCycleCell());
			destCellResult.setReviewCycleResultOption(sourceCellResult.getReviewCycleResultOption());

			// The saved instance carries the generated id. That id is stored in cellResultIds and
			// is used by the connection pass.
			destCellResult = (ReviewCycleCellResultImpl) reviewCycleCellResultDAO.save(destCellResult);

			subProjectCopyContainer.getCellResultIds().put(sourceCellResult.getId(), destCellResult.getId());

			List<ReviewCycleNodeResultImpl> sourceNodeResults = new ArrayList<ReviewCycleNodeResultImpl>(sourceCellResult
			        .getReviewCycleNodeResults().values());

			for (ReviewCycleNodeResultImpl sourceNodeResult : sourceNodeResults) {
				ReviewCycleNodeResultImpl destNodeResult = new ReviewCycleNodeResultImpl();

				// Released object lists are mapped through objectListReleaseIds, so the container
				// must already hold the released lists of the destination.
				if (sourceNodeResult.getActiveObjectListOfDocumentArrival() != null) {
					Integer sourceObjectListId = sourceNodeResult.getActiveObjectListOfDocumentArrival().getId();
					Integer destObjectListId = subProjectCopyContainer.getObjectListReleaseIds().get(sourceObjectListId);
					destNodeResult.setActiveObjectListOfDocumentArrival(objectOperations.getReleasedObjectList(destObjectListId));
				}
				if (sourceNodeResult.getActiveObjectListOfDocumentDeparture() != null) {
					Integer sourceObjectListId = sourceNodeResult.getActiveObjectListOfDocumentDeparture().getId();
					Integer destObjectListId = subProjectCopyContainer.getObjectListReleaseIds().get(sourceObjectListId);
					destNodeResult.setActiveObjectListOfDocumentDeparture(objectOperations.getReleasedObjectList(destObjectListId));
				}

				destNodeResult.setDocumentArrivalDate(sourceNodeResult.getDocumentArrivalDate());
				destNodeResult.setDocumentDepartureDate(sourceNodeResult.getDocumentDepartureDate());
				destNodeResult.setDocumentVersion(destVersion);
				destNodeResult.setFinished(sourceNodeResult.isFinished());
				destNodeResult.setReviewCycleCellResult(destCellResult);
				destNodeResult.setReviewCycleNode(sourceNodeResult.getReviewCycleNode());
				destNodeResult.setReviewCycleResultOption(sourceNodeResult.getReviewCycleResultOption());

				destNodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.save(destNodeResult);

				// nodeResultIds is read later by the position results and the OEBB comments, so
				// all node results must exist before those steps.
				subProjectCopyContainer.getNodeResultIds().put(sourceNodeResult.getId(), destNodeResult.getId());
			}

		}

		// Second pass over the same versions. It runs only after every cell result has been
		// copied, because a connection result can point to the cell result of another version, and
		// those are found through cellResultIds.
		for (Integer sourceDocumentVersionId : sourceDocumentVersionIds) {
			DocumentVersion sourceVersion = documentVersionDAO.get(sourceDocumentVersionId);
			DocumentVersion destVersion = documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds().get(sourceDocumentVersionId));

			ReviewCycleCellConnectionResultImpl sourceCellConnectionResult = (ReviewCycleCellConnectionResultImpl) this
			        .getReviewCycleCellConnectionResultByDocumentVersion(sourceVersion.getId());

			// A version with a cell connection result gets that copied. Any other version gets its
			// entry result copied instead.
			if (sourceCellConnectionResult != null) {
				ReviewCycleCellConnectionResultImpl destCellConnectionResult = new ReviewCycleCellConnectionResultImpl();

				destCellConnectionResult.setComment(sourceCellConnectionResult.getComment());
				destCellConnectionResult.setDestinationDocumentVersion(documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds()
				        .get(sourceCellConnectionResult.getDestinationDocumentVersion().getId())));
				destCellConnectionResult.setSourceDocumentVersion(documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds().get(
				        sourceCellConnectionResult.getSourceDocumentVersion().getId())));
				destCellConnectionResult.setDestinationReviewCycleCellResult(reviewCycleCellResultDAO.get(subProjectCopyContainer.getCellResultIds()
				        .get(sourceCellConnectionResult.getDestinationReviewCycleCellResult().getId())));
				destCellConnectionResult.setSourceReviewCycleCellResult(reviewCycleCellResultDAO.get(subProjectCopyContainer.getCellResultIds().get(
				        sourceCellConnectionResult.getSourceReviewCycleCellResult().getId())));
				destCellConnectionResult.setDigest(sourceCellConnectionResult.getDigest());
				destCellConnectionResult.setDigestCalculatorType(sourceCellConnectionResult.getDigestCalculatorType());
				destCellConnectionResult.setProjectParticipant(sourceCellConnectionResult.getProjectParticipant());
				destCellConnectionResult.setResultDate(sourceCellConnectionResult.getResultDate());
				destCellConnectionResult.setRule(sourceCellConnectionResult.getRule());
				destCellConnectionResult.setSignature(sourceCellConnectionResult.getSignature());

				// The parent is saved first so the statements can point to a persisted row. It is
				// updated again once they exist.
				destCellConnectionResult = (ReviewCycleCellConnectionResultImpl) reviewCycleCellConnectionResultDAO.save(destCellConnectionResult);

				if (sourceCellConnectionResult.getStatements() != null && !sourceCellConnectionResult.getStatements().isEmpty()) {
					List<ReviewCycleCellConnectionStatementResultImpl> sourceStatements = new ArrayList<ReviewCycleCellConnectionStatementResultImpl>(
					        sourceCellConnectionResult.getStatements().values());

					Map<Integer, ReviewCycleCellConnectionStatementResultImpl> destStatements = new HashMap<Integer, ReviewCycleCellConnectionStatementResultImpl>();

					for (ReviewCycleCellConnectionStatementResultImpl sourceStatement : sourceStatements) {
						ReviewCycleCellConnectionStatementResultImpl destStatement = new ReviewCycleCellConnectionStatementResultImpl();

						destStatement.setComment(sourceStatement.getComment());
						destStatement.setRealm(sourceStatement.getRealm());
						destStatement.setReviewCycleCellConnectionResult(destCellConnectionResult);
						destStatement.setReviewCycleResultOption(sourceStatement.getReviewCycleResultOption());

						destStatement = (ReviewCycleCellConnectionStatementResultImpl) reviewCycleCellConnectionResultDAO.save(destStatement);

						// The statement map is keyed by the new statement ids, not the source ids.
						destStatements.put(destStatement.getId(), destStatement);
					}

					destCellConnectionResult.setStatements(destStatements);

					reviewCycleCellConnectionResultDAO.update(destCellConnectionResult);
				}
			} else {
				ReviewCycleEntryResult sourceEntryResult = this.getReviewCycleEntryResultByDocumentVersion(sourceVersion.getId());
				ReviewCycleEntryResultImpl destEntryResult = new ReviewCycleEntryResultImpl();

				destEntryResult.setComment(sourceEntryResult.getComment());

				// Object planners are mapped through objectPlannerReleaseIds to the released
				// planner of the destination.
				if (sourceEntryResult.getDestinationObjectPlanner() != null) {
					Integer sourceObjectPlannerId = sourceEntryResult.getDestinationObjectPlanner().getId();
					Integer destObjectPlannerId = subProjectCopyContainer.getObjectPlannerReleaseIds().get(sourceObjectPlannerId);
					destEntryResult.setDestinationObjectPlanner(objectPlannerDAO.getReleasedObjectPlanner(destObjectPlannerId));
				}
				if (sourceEntryResult.getSourceObjectPlanner() != null) {
					Integer sourceObjectPlannerId = sourceEntryResult.getSourceObjectPlanner().getId();
					Integer destObjectPlannerId = subProjectCopyContainer.getObjectPlannerReleaseIds().get(sourceObjectPlannerId);
					destEntryResult.setSourceObjectPlanner(objectPlannerDAO.getReleasedObjectPlanner(destObjectPlannerId));
				}

				destEntryResult.setDigest(sourceEntryResult.getDigest());
				destEntryResult.setDigestCalculatorType(sourceEntryResult.getDigestCalculatorType());
				destEntryResult.setDocumentVersion(destVersion);
				destEntryResult.setProjectParticipant(sourceEntryResult.getProjectParticipant());
				destEntryResult.setResultDate(sourceEntryResult.getResultDate());
				destEntryResult.setSignature(sourceEntryResult.getSignature());
				destEntryResult = (ReviewCycleEntryResultImpl) reviewCycleEntryResultDAO.save(destEntryResult);

				if (sourceEntryResult.getStatements() != null && !sourceEntryResult.getStatements().isEmpty()) {
					@SuppressWarnings("unchecked")
					Map<Integer, ReviewCycleEntryStatementResultImpl> destStatements = new HashMap<Integer, ReviewCycleEntryStatementResultImpl>();
					List<ReviewCycleEntryStatementResultImpl> sourceStatements = new ArrayList<ReviewCycleEntryStatementResultImpl>(
					        sourceEntryResult.getStatements().values());
					for (ReviewCycleEntryStatementResultImpl sourceStatementResult : sourceStatements) {
						ReviewCycleEntryStatementResultImpl destStatement = new ReviewCycleEntryStatementResultImpl();

						destStatement.setComment(sourceStatementResult.getComment());
						destStatement.setRealm(sourceStatementResult.getRealm());
						destStatement.setReviewCycleEntryResult(destEntryResult);
						destStatement.setReviewCycleResultOption(sourceStatementResult.getReviewCycleResultOption());

						destStatement = (ReviewCycleEntryStatementResultImpl) reviewCycleEntryResultDAO.save(destStatement);
						destStatements.put(destStatement.getId(), destStatement);
					}
					destEntryResult.setStatements(destStatements);
					reviewCycleEntryResultDAO.update(destEntryResult);
				}
			}
		}

		// Position results are copied one by one. A comment reference resolves only if its target
		// is already in positionResultIds, so the resultDate order below decides which references
		// can be linked.
		List<ReviewCyclePositionResultImpl> sourceResults = reviewCyclePositionResultDAO.getAllPositionResultsOfSubProject(sourceSubProjectId);
		// The flag passed with "resultDate" is handed to the comparator factory unchanged. A
		// malformed expression makes the factory throw, and that is rethrown as DefaultException.
		POJOComparatorFactory pf = new POJOComparatorFactory();
		try {
			Collections.sort(sourceResults, pf.getComparator(ReviewCyclePositionResultImpl.class, "resultDate", true));
		} catch (InvalidExpressionSyntaxException e) {
			throw new DefaultException("Could not sort reviewCyclePositionResults", e);
		}

		for (ReviewCyclePositionResultImpl sourceResult : sourceResults) {

			ReviewCyclePositionResultImpl destResult = new ReviewCyclePositionResultImpl();

			if (sourceResult.getActiveDocumentList() != null) {
				Integer destDocumentListId = subProjectCopyContainer.getDocumentListReleaseIds().get(sourceResult.getActiveDocumentList().getId());

				destResult.setActiveDocumentList(documentListDAO.get(destDocumentListId));
			}

			if (sourceResult.getActiveObjectList() != null) {
				Integer sourceObjectListId = sourceResult.getActiveObjectList().getId();
				Integer destObjectListId = subProjectCopyContainer.getObjectListReleaseIds().get(sourceObjectListId);

				destResult.setActiveObjectList(objectOperations.getReleasedObjectList(destObjectListId));
			}

			destResult.setAuthorized(sourceResult.isAuthorized());
			destResult.setComment(sourceResult.getComment());
			destResult.setDigest(sourceResult.getDigest());
			// The document version is remapped through the same id map as in the two passes above.
			destResult.setDocumentVersion(documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds().get(sourceResult.getDocumentVersion().getId())));
			destResult.setOverridingProjectParticipant(sourceResult.getOverridingProjectParticipant());
			destResult.setProjectParticipant(sourceResult.getProjectParticipant());
			destResult.setRealm(sourceResult.getRealm());
			destResult.setResultDate(sourceResult.getResultDate());
			destResult.setReviewCycleCommentOption(sourceResult.getReviewCycleCommentOption());
			destResult.setReviewCycleNode(sourceResult.getReviewCycleNode());
			// Node results are looked up through nodeResultIds, so they come from the first pass.
			if (sourceResult.getReviewCycleNodeResult() != null) {
				destResult.setReviewCycleNodeResult(reviewCycleNodeResultDAO.get(subProjectCopyContainer.getNodeResultIds().get(
				        sourceResult.getReviewCycleNodeResult().getId())));
			}
			destResult.setReviewCycleResultOption(sourceResult.getReviewCycleResultOption());
			destResult.setSignature(sourceResult.getSignature());

			// If the referenced result has not been copied yet, the copy is saved without a
			// reference, and the source id of the referenced result is added to the inconsistent
			// list in the container.
			if (sourceResult.getCommentReference() != null) {
				Integer destReferenceId = subProjectCopyContainer.getPositionResultIds().get(sourceResult.getCommentReference().getId());
				if (destReferenceId != null) {
					destResult.setCommentReference(reviewCyclePositionResultDAO.get(destReferenceId));
				} else {
					subProjectCopyContainer.getInconsistentNotCopiedReviewCyclePositionResults().add(sourceResult.getCommentReference().getId());
				}
			}

			// The new id is recorded right after saving. Later results in this loop can then use
			// it as a comment reference.
			destResult = (ReviewCyclePositionResultImpl) reviewCyclePositionResultDAO.save(destResult);

			subProjectCopyContainer.getPositionResultIds().put(sourceResult.getId(), destResult.getId());

			// Attachments are not copied here. Their copies are looked up through attachmentIds,
			// and both sides of the link are then filled in.
			if (sourceResult.getAttachments() != null && !sourceResult.getAttachments().isEmpty()) {
				List<Attachment> sourceAttachments = new ArrayList<Attachment>(sourceResult.getAttachments().values());
				for (Attachment sourceAttachment : sourceAttachments) {
					Attachment attachment = attachmentDAO.get(subProjectCopyContainer.getAttachmentIds().get(sourceAttachment.getId()));
					if (attachment.getResults() == null) {
						attachment.setResults(new HashMap<>());
					}
					// This check keeps a result from being added twice to the result map of an
					// attachment that is shared.
					if (!attachment.getResults().containsKey(destResult.getId())) {
						attachment.getResults().put(destResult.getId(), destResult);
					}
					// Both the attachment and the result are updated once per attachment, so each
					// link is stored as soon as it is added.
					attachmentDAO.update(attachment);
					if (destResult.getAttachments() == null) {
						destResult.setAttachments(new HashMap<>());
					}
					destResult.getAttachments().put(attachment.getId(), attachment);
					reviewCyclePositionResultDAO.update(destResult);
				}

			}

		}

		// OEBB comments are copied last, since their node results and commenting results are
		// resolved through nodeResultIds. Their result value is taken over unchanged.
		List<OEBBComment> sourceOebbComments = reviewCyclePositionResultDAO.getAllOebbCommentsForSubProject(sourceSubProjectId);
		for (OEBBComment sourceComment : sourceOebbComments) {
			OEBBComment destComment = new OEBBComment();
			destComment.setComment(sourceComment.getComment());
			destComment.setRealm(sourceComment.getRealm());
			destComment.setResult(sourceComment.getResult());
			destComment.setReviewer(sourceComment.getReviewer());
			destComment.setReviewCycleNodeResult(reviewCycleNodeResultDAO.get(subProjectCopyContainer.getNodeResultIds().get(
			        sourceComment.getReviewCycleNodeResult().getId())));
			if (sourceComment.getCommentingResult() != null) {
				destComment.setCommentingResult(reviewCycleNodeResultDAO.get(subProjectCopyContainer.getNodeResultIds()
				        .get(sourceComment.getCommentingResult().getId())));
			}

			reviewCyclePositionResultDAO.save(destComment);
		}

		// The same container is returned, now holding the id mappings for cell, node and position
		// results. It also lists the comment references that could not be resolved.
		return subProjectCopyContainer;
	}

}
