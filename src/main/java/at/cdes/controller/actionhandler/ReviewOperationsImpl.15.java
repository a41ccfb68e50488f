package at.cdes.controller.actionhandler;
import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResultImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.task.AttachedReviewTaskDone;
import at.cdes.bo.data.task.DocumentVersionTaskBase;
import at.cdes.bo.data.task.ReviewTaskDone;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import org.apache.log4j.Logger;

public class ReviewOperationsImpl implements ReviewOperations{

	private DocumentVersionDAO documentVersionDAO;
	
	private SignatureDAO signatureDAO;

	private ReviewCyclePositionDAO reviewCyclePositionDAO;

	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;

	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;

	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;

	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;

	private ReviewCycleInstanceDAO reviewCycleInstanceDAO;

	private TaskOperations taskOperations;

	private AttachmentOperations attachmentOperations;

	private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);


	/**
	 * Checks if obsolete tasks have to be removed, and generates
	 * new (missing) tasks for the node-result
	 * type 0 = all tasks, 1 = review tasks, 2 = attached review tasks, 3 = select cell task
	 * @return number of generated tasks
	 */
	@Override
	public int insertCreateMissingTasks(Integer nodeResultId, boolean checkAndRestore, int type) {
		int count = 0;
		int generatedReviewTasks = 0;
		int generatedAttachedReviewTasks = 0;
		int generatedSelectCellTasks = 0;
		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(nodeResultId);
		DocumentVersion documentVersion = nodeResult.getDocumentVersion();
		SubProject sp = documentVersion.getDocument().getDocumentList().getSubProject();
		// The release is looked up for the subproject's active object list and the review cycle
		// instance of the version's current node instance.
		ReviewCycleInstanceRelease instanceRelease = reviewCycleInstanceDAO.getReleased(sp.getActiveObjectList().getId(),
				documentVersion.getActualReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance().getId());
		ReviewCycleNodeInstanceRelease nodeInstanceRelease= reviewCycleNodeInstanceDAO.getReleased(instanceRelease.getId(),
				nodeResult.getReviewCycleNode().getId());

		// Types 0, 1 and 2 handle review tasks; any type other than 0 to 3 generates nothing and
		// returns 0.
		if(type == 0 || type == 1 || type == 2){
			log.info("checking for obsolete reviewTasks and trying to generate missing tasks for documentVersion=[" +
					documentVersion.getName()
					+ "] docVerId=[" + documentVersion.getId() + "]");
			if(!documentVersion.getActualReviewCycleNode().isEndNode()){
				// Obsolete tasks are checked even for a released version; only generation is
				// skipped then.
				taskOperations.checkForObsoleteReviewTasks(documentVersion, nodeInstanceRelease, nodeResultId, checkAndRestore);
				if(!documentVersion.isReleased()){
					if(type == 0 || type == 1)
						generatedReviewTasks = taskOperations.generateReviewTasks(documentVersion, nodeInstanceRelease, nodeResultId, true, checkAndRestore);
					if(type == 0 || type == 2)
						generatedAttachedReviewTasks = taskOperations.generateAttachedReviewTasks(documentVersion, nodeInstanceRelease, null, nodeResultId, true, checkAndRestore);
				}
				else
					log.info("skipping generating reviewTasks because documentVersion is already released.");
			}
			else
				log.info("skipping generating reviewTasks because actualReviewCycleNode is endNode.");
		}

		if(type == 0 || type == 3){
			// Without a previous node or its node result, evaluateCellConnections stays false.
			ReviewCycleNode prevNode = documentVersion.getActualReviewCycleNode().getReviewCycleCell().getPreviousNode(nodeResult.getReviewCycleNode());
			ReviewCycleNodeResult prevNodeResult = null;
			boolean evaluateCellConnections = false;
			if(prevNode != null){
				prevNodeResult = reviewCycleNodeResultDAO.get(prevNode, documentVersion);
				if(prevNodeResult!=null)
					evaluateCellConnections = prevNodeResult.getReviewCycleResultOption().isEvaluateCellConnections();
			}
			boolean nodeResultIsFinishedandNotInvalidated = nodeResult.isFinished() && !documentVersion.isInvalidated() && !documentVersion.isReleasedNegative();
			boolean isEndCell = nodeResult.getReviewCycleNode().getReviewCycleCell().isEndCell();
			// Skips when released, when the current node is not an end node, when the node result
			// is finished and the version is neither invalidated nor released negative, when
			// invalidatedAll or deleted, or when the node's cell is an end cell and cell
			// connections are not evaluated and the version is neither invalidated nor released
			// negative.
			if (!documentVersion.isReleased()
					&& (!documentVersion.getActualReviewCycleNode().isEndNode()
							|| nodeResultIsFinishedandNotInvalidated
							|| documentVersion.isInvalidatedAll()
							|| documentVersion.isDeleted()
							|| isEndCell
									&& (!isEndCell
											|| !evaluateCellConnections
													&& (evaluateCellConnections
															|| !documentVersion.isInvalidated()
																	&& !documentVersion.isReleasedNegative())))){
				log.info("skipping generating selectCellTask because documentVersion is already released or invalidatedAll or actual node is not endNode or is endNode/endCell not fullfilling required conditions");
			}
			else{
				// At most one select cell task is counted per call.
				boolean generated = taskOperations.generateSelectCellTask(sp.getActiveObjectList(), documentVersion, nodeInstanceRelease,
						true, evaluateCellConnections,
						checkAndRestore);
				if(generated)
					generatedSelectCellTasks++;
			}
		}
		count = generatedReviewTasks + generatedAttachedReviewTasks + generatedSelectCellTasks;
		return count;
	}

	/**
	 * looks for and deletes duplicated node_results of the specified node
	 */
	@SuppressWarnings("unused")
	private void deletePossiblePreviouslyCreatedNextNodeResults(
			DocumentVersion documentVersion, ReviewCycleNode actualReviewCycleNode) {
		// Every node result returned for the node is deleted, without keeping one, and the
		// document version is not moved back.
		List <ReviewCycleNodeResult> nodeResults = reviewCycleNodeResultDAO.getAll(actualReviewCycleNode, documentVersion);
		if(nodeResults == null || nodeResults.isEmpty())
			return;
		// The subproject is only used for the log message.
		SubProject sp = documentVersion.getDocument().getObjectPlanner().getObject().getObjectList().getSubProject();
		for(ReviewCycleNodeResult nodeResult : nodeResults){
			log.warn("Found a duplicated nodeResult! id=[" + nodeResult.getId() + "] documentVersion=[" + documentVersion.getName() + "] docVerId=["+ documentVersion.getId()
					+ "] actualReviewCycleNodeId=[" + actualReviewCycleNode.getId()
					+ "] subProject=[" + sp.getId()
					+ "] project=[" + sp.getProject().getId()
					+ "] network=[" + sp.getProject().getNetwork().getId() + "]");
			deleteReviewCycleNodeResultWithSubElements(nodeResult, false);
		}
	}

	@Override
	public void deleteReviewCycleNodeResultWithSubElementsId(Integer nodeResultId) {
		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(nodeResultId);
		// Deleting by id always moves the document version back to the earlier node.
		deleteReviewCycleNodeResultWithSubElements(nodeResult, true);
	}

	@Override
	public void deleteReviewCycleNodeResultWithSubElements(ReviewCycleNodeResult nodeResult, boolean moveNodeBack){
		Collection<DocumentVersionTaskBase> tasks = taskOperations.getDocumentVersionTasksOfDocumentVersion(nodeResult.getDocumentVersion());
		ReviewCycleNodeInstanceRelease reviewCycleNodeInstanceRel = null;
		ReviewCycleNodeInstanceImpl nodeInstanceImpl = null;
		// -1 is only a start value; both branches below overwrite it.
		int reviewCycleNodeInstanceId = - 1;
		reviewCycleNodeInstanceRel = getReviewCycleNodeInstanceRelease(nodeResult.getReviewCycleNode(), nodeResult.getDocumentVersion().getDocument());
		// Without a released node instance the unreleased one of the object planner's review cycle
		// instance supplies the id.
		if(reviewCycleNodeInstanceRel==null){
			nodeInstanceImpl = reviewCycleNodeInstanceDAO.getUnreleased(nodeResult.getDocumentVersion().getDocument().getObjectPlanner().getReviewCycleInstance(), nodeResult.getReviewCycleNode());
			reviewCycleNodeInstanceId = nodeInstanceImpl.getId();
		}
		else
			reviewCycleNodeInstanceId = reviewCycleNodeInstanceRel.getReviewCycleNodeInstance().getId();

		for(DocumentVersionTaskBase task : tasks){
			// Review and attached review tasks are removed only for this node instance; every
			// select cell connection task of the version is removed.
			if (		(task instanceof ReviewableTask && ((ReviewableTask)task).getReviewCycleNodeInstanceId().equals(reviewCycleNodeInstanceId)) // Review and AttachedReviewTask
					|| 	(task instanceof SelectCellConnectionTask)
					) {
				log.warn("Deleting taskId " + task.getId());
				taskOperations.removeTask(task.getId());
			}
		}

		// prepare positionResult-lists for deletion
		HashMap<Integer, ReviewCyclePositionResult> deleteFirstList = new HashMap<Integer, ReviewCyclePositionResult>();
		HashMap<Integer, ReviewCyclePositionResult> deleteSecondList = new HashMap<Integer, ReviewCyclePositionResult>();
		// A copy of the map's values is iterated, so the loop works on the results present at this
		// point.
		List<ReviewCyclePositionResult> positionResults = new ArrayList<ReviewCyclePositionResult>(nodeResult.getReviewCycleNodePositionResults().values());
		for(ReviewCyclePositionResult posRes : positionResults){
			deleteSecondList.put(posRes.getId(), posRes);

			List<ReviewCyclePositionResult> commentingResults =  reviewCyclePositionResultDAO.getAllCommentingForResult(posRes.getId());
			for(ReviewCyclePositionResult commRes : commentingResults){
				deleteFirstList.put(commRes.getId(), commRes);
			}

		}
		// this is for commentResults which are referencing NOT-SIGNED (refersPositionResultId=null)
		List<ReviewCyclePositionResult> commentingResults =  reviewCyclePositionResultDAO.getAllCommentResultsOfNodeResult(nodeResult.getId());
		// Unsigned empty commenting results are matched by document version and node, not by node
		// result.
		commentingResults.addAll(reviewCyclePositionResultDAO.getAllCommentingUnsignedEmpty(nodeResult.getDocumentVersion().getId(), nodeResult.getReviewCycleNode().getId()));
		for(ReviewCyclePositionResult commRes : commentingResults){
			deleteFirstList.put(commRes.getId(), commRes);
		}

		// deleting commenting reviewCyclePositionResults, without checking if nodeResult is finished
		log.warn("Deleting " + deleteFirstList.size() + " positionResults which are referencing (commenting) other positionResults");
		// Commenting results go first because they reference results in deleteSecondList; the maps
		// are keyed by id, so a result found by more than one query is deleted only once.
		Collection<ReviewCyclePositionResult> deleteFirsts = deleteFirstList.values();
		for(ReviewCyclePositionResult posRes : deleteFirsts){
			deleteReviewCyclePositionResultsWithSubElementsId(posRes.getId(), false, true);
		}

		// deleting positionResults with checking if nodeResult is finished
		log.warn("Deleting " + deleteSecondList.size() + " positionResults");
		Collection<ReviewCyclePositionResult> deleteSeconds = deleteSecondList.values();
		for(ReviewCyclePositionResult posRes : deleteSeconds){
			deleteReviewCyclePositionResultsWithSubElementsId(posRes.getId(), true, false);
		}

		DocumentVersion docVersion = nodeResult.getDocumentVersion();
		ReviewCycleNodeInstanceImpl actualReviewCycleNodeInstance = docVersion.getActualReviewCycleNodeInstance();
		ReviewCycleInstance reviewCycleInstance = actualReviewCycleNodeInstance.getReviewCycleCellInstance().getReviewCycleInstance();
		ReviewCycleNodeInstanceImpl reviewCycleNodeInstance = reviewCycleNodeInstanceDAO.getUnreleased(reviewCycleInstance, nodeResult.getReviewCycleNode());

		List<AttachedReviewCyclePositionImpl> attachedPositions = getAttachedPositions(reviewCycleNodeInstance, docVersion);
		for (AttachedReviewCyclePositionImpl attachedReviewCyclePosition : attachedPositions) {
			log.warn("Deleting attachedReviewCyclePosition with id=[" + attachedReviewCyclePosition.getId() + "]");
			reviewCyclePositionDAO.delete(attachedReviewCyclePosition);
		}

		log.warn("Deleting nodeResult with id=["+nodeResult.getId()+"]");
		reviewCycleNodeResultDAO.delete(nodeResult);

		// Moving back only applies when the deleted result belongs to the node the document
		// version currently sits on.
		if(moveNodeBack && actualReviewCycleNodeInstance.getReviewCycleNode().getId().equals(nodeResult.getReviewCycleNode().getId())) {
			ReviewCycleNodeInstanceImpl newActualReviewCycleNodeInstance = null;
			Integer actualPosition = actualReviewCycleNodeInstance.getReviewCycleNode().getPosition();
			ReviewCycleNodeResult newNodeResult = null;
			boolean newActualNodeIsFinished = false;
			boolean newActualNodeHasNoPositions = false;
			// At position 1 there is no earlier node, so newNodeResult stays null and the version
			// is not moved.
			if (actualPosition > 1 ) {
				ReviewCycleNode newActualReviewCycleNode  = null;
				List<ReviewCycleNodeResult> nodeResults = reviewCycleNodeResultDAO.getAll(nodeResult.getReviewCycleNode(), docVersion);
				// The document only moves back when no node result for this node remains after the
				// deletion.
				if (nodeResults == null || nodeResults.isEmpty()) {
					// Steps back one position per pass, e.g. from position 4 it tries 3, 2 and
					// then 1, and stops after position 1 at the latest.
					do { //search for node-instance for position-1 repeatedly until position = 1 or success
						--actualPosition;
						newActualNodeIsFinished = false;
						newActualReviewCycleNode = actualReviewCycleNodeInstance.getReviewCycleNode().getReviewCycleCell().getReviewCycleNodeByPosition(actualPosition);
						newActualReviewCycleNodeInstance = reviewCycleNodeInstanceDAO.getUnreleased(reviewCycleInstance, newActualReviewCycleNode);
						if (newActualReviewCycleNodeInstance != null) {
							newNodeResult = reviewCycleNodeResultDAO.get(newActualReviewCycleNode, docVersion);
							ReviewCycleNodeInstanceRelease newActualReviewCycleNodeInstanceRel =
								reviewCycleNodeInstanceDAO.getLatestReleased(newActualReviewCycleNodeInstance.getId());
							List<ReviewCyclePosition> positions =
								reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(newActualReviewCycleNodeInstanceRel, docVersion);
							// A node whose release has no relevant positions is passed over, and a
							// node result left on it is deleted so it cannot be picked up later.
							if (positions != null && !positions.isEmpty()){ // node with positions is found
								if (newNodeResult != null) { // nodeResult already present
									newActualNodeIsFinished =
										isNodeFinishedConsideringNodeResult(newActualReviewCycleNodeInstance, newNodeResult, docVersion);
									break;
								} else { // create nodeResult
									SubProject subProject = docVersion.getDocument().getDocumentList().getSubProject();
									ReleasedObjectList objectList = subProject.getActiveObjectList();
									log.info("Generating new missing nodeResult to newActualReviewCycleNodeInstanceId=[" + newActualReviewCycleNodeInstance.getId() + "]");
									newNodeResult =
										moveDocumentVersionToNode(
											actualReviewCycleNodeInstance,
											newActualReviewCycleNodeInstanceRel,
											objectList,
											(ReviewCycleNodeResultImpl)nodeResult,
											docVersion);
								}
							} else { // node does not have positions, delete nodeResult which was probably created before
								if (newNodeResult != null) {
									log.warn("Deleting empty (no positions) nodeResult with id=["+newNodeResult.getId()+"]");
									reviewCycleNodeResultDAO.delete(newNodeResult);
									newNodeResult = null;
								}
							}
						} //else node-instance not found, continue searching
						// actualPosition > 1 is used as repeating loop condition in order to prevent an infinite loop
					} while (actualPosition > 1);
				} else { // no deletion necessary, prepare actual position, node-instance and newNodeResult
					newActualReviewCycleNode =
						reviewCycleNodeResultDAO.get(nodeResult.getReviewCycleNode(), docVersion).getReviewCycleNode();
					newActualReviewCycleNodeInstance =
						reviewCycleNodeInstanceDAO.getUnreleased(reviewCycleInstance, newActualReviewCycleNode);
				}
			}
			if (newActualReviewCycleNodeInstance != null && newNodeResult != null) {
				log.warn("Setting documentVersions active node to the node prior the deleted one. New newActualReviewCycleNodeInstanceId=[" + newActualReviewCycleNodeInstance.getId()+"]");
				docVersion.setActualReviewCycleNodeInstance(newActualReviewCycleNodeInstance);
				Integer newActualDocumentVersionStatus  = newNodeResult.getReviewCycleResultOption()!=null? newNodeResult.getReviewCycleResultOption().getDocumentVersionStatus() : null;
				// Status 1 is used when the result has no result option or its node is not
				// finished; otherwise the option's status is taken.
				if(newActualDocumentVersionStatus == null || !newActualNodeIsFinished) { //Status of Null(CellResultOption) or not-finished positions
					docVersion.setStatus(1);
				} else  {
					docVersion.setStatus(newActualDocumentVersionStatus);
				}
				// The instance returned by update is the one attached to the node result and cell
				// result below.
				docVersion = documentVersionDAO.update(docVersion);
				// The earlier node is reopened: finished flag, result option, departure date and
				// departure object list are cleared so it can be worked on again.
				if(!newActualNodeIsFinished){
					((ReviewCycleNodeResultImpl)newNodeResult).setDocumentVersion(docVersion);
					((ReviewCycleNodeResultImpl)newNodeResult).setFinished(false);
					((ReviewCycleNodeResultImpl)newNodeResult).setReviewCycleResultOption(null);
					((ReviewCycleNodeResultImpl)newNodeResult).setDocumentDepartureDate(null);
					((ReviewCycleNodeResultImpl)newNodeResult).setActiveObjectListOfDocumentDeparture(null);
					reviewCycleNodeResultDAO.update(newNodeResult);

					// The cell result is looked up by the cell of the deleted node and this
					// version.
					ReviewCycleCellResult newCellResult = reviewCycleCellResultDAO.get(nodeResult.getReviewCycleNode().getReviewCycleCell().getId(), docVersion.getId());

					((ReviewCycleCellResultImpl)newCellResult).setDocumentVersion(docVersion);
					((ReviewCycleCellResultImpl)newCellResult).setFinished(false);
					((ReviewCycleCellResultImpl)newCellResult).setReviewCycleResultOption(newNodeResult.getReviewCycleResultOption());
					reviewCycleCellResultDAO.update(newCellResult);

					// Regenerates all task types for the reopened node, with checkAndRestore set.
					insertCreateMissingTasks(newNodeResult.getId(), true, 0);
				}
			}
		}
	}

	private void deleteReviewCyclePositionResultsWithSubElements(ReviewCyclePositionResult posRes){
		// Empty string is logged when the position result has no node result.
		String nrId = "";
		if(posRes.getReviewCycleNodeResult()!=null)
			nrId = posRes.getReviewCycleNodeResult().getId().toString();
		log.warn("Deleting a ReviewCyclePositionResult id=[" + posRes.getId() + "] nodeResultId=[" + nrId + "]");
		Collection<DocumentVersionTaskBase> tasks = taskOperations.getDocumentVersionTasksOfDocumentVersion(posRes.getDocumentVersion());
		for(DocumentVersionTaskBase task : tasks){
			// Only done tasks holding this position result are removed.
			if(		(task instanceof ReviewTaskDone && ((ReviewTaskDone)task).getReviewCyclePositionResults().containsKey(posRes.getId()))	||	// reviewTasks
					(task instanceof AttachedReviewTaskDone && ((AttachedReviewTaskDone)task).getReviewCyclePositionResults().containsKey(posRes.getId()))	//    attRevTasks
					)
				taskOperations.removeTask(task.getId());
		}

		Collection<Attachment> attachments = posRes.getAttachments().values();
		// Attachments are deleted before the position result that holds them.
		for(Attachment att : attachments){
			log.warn("Deleting attachment with id=[" + att.getId() + "] from positionResult with id=[" + posRes.getId() +"]");
			attachmentOperations.deleteAttachment(att.getId());
		}

		// The signature reference is read before the position result is deleted so it can still be
		// removed afterwards.
		CDESSignature posResSignature = posRes.getSignature();
		reviewCyclePositionResultDAO.delete(posRes);

		// the signature is deleted separately after its positionResult
		if(posResSignature != null)
			signatureDAO.delete(posResSignature);
	}

}
