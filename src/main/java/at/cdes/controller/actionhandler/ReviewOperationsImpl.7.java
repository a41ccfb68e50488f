package at.cdes.controller.actionhandler;
import at.cdes.bo.cycle.listener.ReviewCycleNodeActionListenerRegistry;
import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResultImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeActionListenerType;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.DocumentVersionStatusChange;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.service.ReviewCycleNodeActionListener;
import at.cdes.bo.service.ReviewCycleNodeActionListenerProperty;
import at.cdes.controller.apiHelper.ReviewCycleInterpretationHelper;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeListenerDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.db.dao.ReviewCycleResultOptionDAO;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

/**
 * Handles the review cycle side of a document version: fetching and cleaning up
 * position results, judging whether a node is finished, computing node results
 * and firing listeners.
 */
public class ReviewOperationsImpl implements ReviewOperations
{
	private DocumentVersionDAO documentVersionDAO;

	private ObjectPlannerDAO objectPlannerDAO;

	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;

	private ReviewCycleResultOptionDAO reviewCycleResultOptionDAO;

	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;

	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;

	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;

	private TaskOperations taskOperations;
	
	private AttachmentOperations attachmentOperations;

	// Listener-Framework
	private ReviewCycleNodeActionListenerRegistry listenerRegistry;

	private ReviewCycleNodeListenerDAO reviewCycleNodeListenerDAO;
	
	private ReviewCycleInterpretationHelper reviewCycleInterpretationHelper;

	private static final Logger log = Logger
			.getLogger(ReviewOperationsImpl.class);

	/**
	 * Keeps exactly one unsigned position result for this participation, reference and node. With
	 * two or more, the highest-weighted one survives and every other one is deleted together with
	 * its attachments. Zero results return null, and a single result is returned without deleting
	 * anything.
	 */
	@Override
	public ReviewCyclePositionResult getReviewCyclePositionResult3(
			ReviewCyclePositionResult reference,
			ProjectParticipation participation, ReviewCycleNode node) {
		
		List<ReviewCyclePositionResult> posResults = reviewCyclePositionResultDAO
				.getAllUnsigned(reference, participation, node);

		if (posResults.size() == 0) {
			return null;
		} else if (posResults.size() == 1) {
			return posResults.get(0);
		} else {
			// best reviewCyclePositionResult to ProjectParticipationId
			int bestChoise = -1;
			int bestWeight = -1;
			
			// find best reviewCyclePositionResult
			for (int i = 0; i < posResults.size(); i++) {
				// Weight: a comment option adds 1, a non-empty comment adds 1, a comment over 100
				// characters adds 1 more, any attachments add 1, and each redlining delta adds 2.
				// A result with an option and a 150-character comment scores 3, and so does one
				// with a single redlining attachment.
				int weight = 0;
				ReviewCyclePositionResult posResult = posResults.get(i);
				if (posResult.getReviewCycleCommentOption() != null) {
					weight++;
				}
				if (posResult.getComment() != null && posResult.getComment().length() > 0) {
					weight++;
					if (posResult.getComment().length() > 100) {
						weight++;
					}
					// check, if the new is longer as the "best" one
					if (bestChoise != -1) {
						if (posResults.get(bestChoise) != null) {
							if (posResults.get(bestChoise).getComment() == null
									|| posResult.getComment().length() > posResults.get(bestChoise).getComment().length()) {
								// Lowering the bar lets a longer comment take over from the
								// current best even when its weight is only equal. Without this,
								// the earlier index wins because the comparison below is strict.
								bestWeight--;
							}
						}
					}
				}
				if (posResult.getAttachments() != null
						&& !posResult.getAttachments().isEmpty()) {
					weight++;
				}
				// check, if there is a redlining delta
				for (Attachment att : (Collection<Attachment>) posResult.getAttachments().values()) {
					if (att.isRedliningDelta()) {
						weight += 2;
					}
				}
				// Every weight is at least 0 and the bar starts at -1, so the first result is
				// always chosen at first. bestChoise is therefore a valid index by the time it is
				// returned.
				if (weight > bestWeight) { 
					// new best choise
					bestChoise = i;
					bestWeight = weight;
				}
			}
			// there is more than one position result, so log this fact
			if (posResults.size() > 1) {
				log.warn("ProjectParticipationId " + participation.getId() + " has more than one [" +
						posResults.size() + "] reviewCyclePositionResults to commentReference [" +
						reference.getId() + "].");
			}
			// delete all posResults, that aren't the best choise
			for (int j = 0; j < posResults.size(); j++) {
				ReviewCyclePositionResult pr = posResults.get(j);
				if (j != bestChoise) {
					log.info("Deleting reviewCyclePositionResult [id=" + pr.getId() + "] *******************");
					log.info("comment=" + pr.getComment());
					log.info("resultDate=" + pr.getResultDate());
					log.info("reviewCycleCommentOptionId=" + 
							(pr.getReviewCycleCommentOption() != null && pr.getReviewCycleCommentOption().getId() != null ? pr.getReviewCycleCommentOption().getId() : "null"));
					if (pr.getAttachments() != null
							&& !pr.getAttachments().isEmpty()) {
						for (Attachment att : (Collection<Attachment>) pr.getAttachments().values()) {
							log.info("attachmentId=" + att.getId() + " fileName=" + att.getFileName());
							// and now delete it
					    	attachmentOperations.deleteAttachment(att.getId());
						}
					}
					reviewCyclePositionResultDAO.delete(posResults.get(j));
					log.info("Deleted reviewCyclePositionResult [id=" + pr.getId() + "] *******************");
				}
			}
			return posResults.get(bestChoise);
		}
	}
	
	@Override
	public List getReviewCyclePositionResults(ReviewCycleNodeResult dest,
			ReviewCycleNodeResult from) {
		return this.reviewCyclePositionResultDAO.getAll(dest, from);
	}

	/**
	 * The order matters: the cell result is created first because the node result refers to it.
	 * The released node instance is looked up only after that, through the node result.
	 */
	public ReviewCycleCellResult generateNextCellResults(DocumentVersion newVersion,
					ReleasedObjectList objectList, 
					ReviewCycleInstance instance) {
		// first, generate from given cell a result
		ReviewCycleCellResult newCellResult = insertReviewCycleCellResult(newVersion, newVersion.getActualReviewCycleNode().getReviewCycleCell());

		// second, generate from next node a result
		ReviewCycleNodeResultImpl nodeResult = (ReviewCycleNodeResultImpl) insertReviewCycleNodeResult(newVersion, newVersion.getActualReviewCycleNode(),
				objectList, newCellResult);

		// get ReviewCycleNodeInstance from released cycle (production instance)
		ReviewCycleNodeInstanceRelease nodeInstance = 
			reviewCycleNodeInstanceDAO.getReleased(instance.getId(), nodeResult.getReviewCycleNode().getId());

		List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(nodeInstance, newVersion);
		// also calculate the SKIPPING_RULE
		boolean skipNode = false;
		// The skipping rule is evaluated only when it is set and not empty. The as-built
		// contractor stays null when the planner has no as-built reference or that reference has
		// no contractor.
		if (nodeInstance.getReviewCycleNode().getSkippingRule() != null && !nodeInstance.getReviewCycleNode().getSkippingRule().isEmpty()) {
			OrganisationPerson asBuiltContractorOrgPerson = null;
			ObjectPlannerImpl objectPlanner = (ObjectPlannerImpl) newVersion.getDocument().getObjectPlanner();
			if (objectPlanner.getAsBuiltReference() != null && objectPlanner.getAsBuiltReference().getContractor() != null) {
				asBuiltContractorOrgPerson = objectPlanner.getAsBuiltReference().getContractor().getMainParticipant().getOrganisationPerson();
			}
			skipNode = reviewCycleInterpretationHelper.verifyReviewCycleNodeSkippingRule(nodeInstance, newVersion, asBuiltContractorOrgPerson);
		}
		// Review tasks are sent only when the node has relevant positions and is not skipped.
		// Otherwise the version moves straight on to the next node without any tasks.
		if (nodeInstance != null
				&& !positions.isEmpty() && !skipNode) {
			// send tasks to document reviewers
			taskOperations.generateReviewTasks(newVersion, nodeInstance, null, false, true);
		} else {
			// no relevant positions or node skipped: move the version on to the next node
			moveDocumentVersionToNextNode(nodeInstance, objectList,
					nodeResult, nodeResult.getDocumentVersion(), false);
		}
		return newCellResult;
	}
	
	public void finishReviewCycleCell(ReviewCycleCellResultImpl res,
			ReviewCycleResultOption opt) {
		// set result-cell to finished
		res.setFinished(true);
		// The option and the finished flag are both set before the single update, so they are
		// stored together.
		res.setReviewCycleResultOption(opt);
		// store resultOption and finished flag
		this.reviewCycleCellResultDAO.update(res);
	}

	@Override
	public boolean isNodeFinished(ReviewCycleNodeInstance nodeInstance,
			ReviewCycleNodeResult nodeResult, DocumentVersion version) {
		if (this.log.isDebugEnabled())
			this.log.debug("isNodeFinished()...");
		// A node counts as finished only when every relevant position has at least one signed
		// result for this version. A null or empty position list counts as finished.
		List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(nodeInstance, version);

		// if positions is null, all positions of node have been removed
		if (positions == null) {
			if (this.log.isDebugEnabled())
				this.log
						.debug("No ReviewCyclePositions found, method isNodeFinished() will return true");
			return true;
		}
		ReviewCycleNode node = nodeInstance.getReviewCycleNode();
		boolean foundEmpty = false;
		if (this.log.isDebugEnabled())
			this.log
					.debug("Trying to get ReviewCyclePositionResult(s) for ReviewCylceNode with Id ["
							+ node.getId() + "].");

		for (ReviewCyclePosition pos : positions) {
			if (this.log.isDebugEnabled()) {
				this.log
						.debug("Calling ReviewCyclePositionResultDAO.getSigned() with following parameters:");
				this.log.debug("DocumentVersion Id is ["
						+ version.getId() + "].");
				this.log
						.debug("Parameters depending on ReviewCyclePosition with Id ["
								+ pos.getId() + "].");
				this.log.debug("Realm is ["
						+ pos.getRealm().getDescription() + "] with Id ["
						+ pos.getRealm().getId() + "].");
				this.log.debug("ProjectParticipation with Id ["
						+ pos.getProjectParticipation().getId() + "].");
			}
			List res = reviewCyclePositionResultDAO.getAllSigned(pos
							.getRealm().getId(), node.getId(), version.getId(),
							pos.getProjectParticipation().getId());
			if (res != null && res.size() != 0)
				continue;
			if (this.log.isDebugEnabled())
				this.log
						.debug("Result was [null], method isNodeFinished() will return false");
			// The first position without a signed result decides the outcome, so the remaining
			// positions are not queried.
			foundEmpty = true;
			break;
		}
		return !foundEmpty;
	}

	@Override
	public boolean isNodeFinishedConsideringNodeResult(
			ReviewCycleNodeInstance nodeInstance, ReviewCycleNodeResult nodeResult, DocumentVersion version
	) {
		if (this.log.isDebugEnabled())
			this.log.debug("isNodeFinished()...");
		List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(nodeInstance, version);
		
		Map existingPosResults = nodeResult.getReviewCycleNodePositionResults();
		int numberOfexistingPosResults = 0;
		
		if (existingPosResults != null) {
			numberOfexistingPosResults = existingPosResults.size();
		}
		
		// review types 1 and 2 are the serial ones
		boolean isSerialNodeTypeWithResult = 
			(numberOfexistingPosResults > 0)
			&& (
					nodeInstance.getReviewCycleNode().getReviewType() == 1 ||  
					nodeInstance.getReviewCycleNode().getReviewType() == 2 
			   );

		// if positions is null, all positions of node have been removed
		if ((positions != null && !positions.isEmpty()) && !isSerialNodeTypeWithResult) {
		
			ReviewCycleNode node = nodeInstance.getReviewCycleNode();
			boolean foundEmpty = false;
			if (this.log.isDebugEnabled())
				this.log
						.debug("Trying to get ReviewCyclePositionResult(s) for ReviewCylceNode with Id ["
								+ node.getId() + "].");

			for (ReviewCyclePosition pos : positions) {
				if (this.log.isDebugEnabled()) {
					this.log
							.debug("Calling ReviewCyclePositionResultDAO.getSigned() with following parameters:");
					this.log.debug("DocumentVersion Id is ["
							+ version.getId() + "].");
					this.log
							.debug("Parameters depending on ReviewCyclePosition with Id ["
									+ pos.getId() + "].");
					this.log.debug("Realm is ["
							+ pos.getRealm().getDescription() + "] with Id ["
							+ pos.getRealm().getId() + "].");
					this.log.debug("ProjectParticipation with Id ["
							+ pos.getProjectParticipation().getId() + "].");
				}
				
				// also check nodeResult
				ReviewCyclePositionResult res = reviewCyclePositionResultDAO.getSigned(pos.getRealm().getId(), node.getId(),
						version.getId(), pos.getProjectParticipation().getId(), nodeResult.getId());
				
				if (res != null)
					continue;
				if (this.log.isDebugEnabled())
					this.log
							.debug("Result was [null], method isNodeFinished() will return false");
				foundEmpty = true;
				break;
			}
			return !foundEmpty;
		}
		if (this.log.isDebugEnabled())
			this.log
					.debug("No ReviewCyclePositions found or isSerialNodeType with existing result, method isNodeFinished() will return true");
		return true;
	}

	/**
	 * Calculates the result option of a node from the results of its relevant
	 * positions; a result that finishes the cell wins at once, otherwise the
	 * most frequent option is taken. Without relevant positions (or if the node
	 * is skipped) the empty node option of the review cycle is returned.
	 */
	private ReviewCycleResultOption calculateNodeResult(
			ReviewCycleNodeInstance nodeInstance, ReviewCycleNodeResult nodeResult,
			DocumentVersion version) {
		// The skipping rule is evaluated unconditionally here, unlike in generateNextCellResults.
		boolean skipNode = false;
		// also calculate the SKIPPING_RULE
		OrganisationPerson asBuiltContractorOrgPerson = null;
		ObjectPlannerImpl objectPlanner = (ObjectPlannerImpl) version.getDocument().getObjectPlanner();
		if (objectPlanner.getAsBuiltReference() != null && objectPlanner.getAsBuiltReference().getContractor() != null) {
			asBuiltContractorOrgPerson = objectPlanner.getAsBuiltReference().getContractor().getMainParticipant().getOrganisationPerson();
		}
		skipNode = reviewCycleInterpretationHelper.verifyReviewCycleNodeSkippingRule(nodeInstance, version, asBuiltContractorOrgPerson); 
		List<ReviewCyclePosition> positions = null;

		if (nodeInstance != null)
			positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(nodeInstance, version);

		// we consider all results for our reviewcyclenode or our positions
		if (positions != null && !positions.isEmpty() && !skipNode) {
			List reviews = reviewCyclePositionResultDAO.getAll(nodeInstance.getReviewCycleNode(), version);

			Iterator it = positions.iterator();

			// look, which is the biggest result
			Map resultOptions = nodeInstance.getReviewCycleNode().getReviewCyclePositionType().getReviewCycleResultOptions();

			if (resultOptions == null)
				return null;

			Iterator opIt = resultOptions.values().iterator();

			// Every option of the position type starts at zero, so the map holds all options even
			// without votes. The only case with no candidate is an empty option map, which yields
			// null.
			HashMap results = new HashMap();

			while (opIt.hasNext()) {
				results.put(((ReviewCycleResultOption) opIt.next()).getId(),
						new Integer(0));
			}

			while (it.hasNext()) {
				ReviewCyclePosition pos = (ReviewCyclePosition) it.next();
				// A review is counted once for each position whose realm and participation it
				// matches. Reviews without a result option or a realm are ignored.
				for (int i = 0; i < reviews.size(); i++) {
					ReviewCyclePositionResult res = (ReviewCyclePositionResult) reviews
							.get(i);
				
					// maybe no realm - because it's not set!!
					if (res.getReviewCycleResultOption() != null && res.getRealm() != null
							&& pos.getRealm().getId().equals(res.getRealm().getId())
							&& pos.getProjectParticipation().getId()
									.equals(res.getProjectParticipant().getParticipation().getId())) {
						// finish review cycle has highest priority, so forward finishing to ReviewCycle
						if (res.getReviewCycleResultOption().isFinishCell()) {
							// The first matching review whose option finishes the cell decides the
							// result immediately, ahead of any vote counts.
							return res.getReviewCycleResultOption();
						}
						if (!results.containsKey(res.getReviewCycleResultOption().getId()))
							results.put(res.getReviewCycleResultOption().getId(), new Integer(0));
						int count = ((Integer) results.get(res.getReviewCycleResultOption().getId())).intValue();
						results.put(res.getReviewCycleResultOption().getId(), new Integer(count+1));
					}
				}
			}
			
			// The most frequent option wins, e.g. two votes for A and one for B picks A. Because
			// the comparison is strict, a tie is won by whichever key the HashMap yields first.
			// When all counts are zero, an option with no votes is returned.
			Iterator arrIt = results.keySet().iterator();
			Integer index = null;
			while (arrIt.hasNext()) {
				Integer id = (Integer) arrIt.next();
				if (index == null) {
					index = id;
					continue;
				}
				if (((Integer) results.get(index)).intValue() < ((Integer) results.get(id)).intValue()) {
					index = id;
				}
			} 
			if (index == null)
				return null;
			else
				return reviewCycleResultOptionDAO.get(index);
		} else {
			// Nodes that have no relevant positions or are skipped take the review cycle's empty
			// node option, which may be null.
			ReviewCycleResultOption opt = nodeResult.getReviewCycleNode().getReviewCycleCell().getReviewCycle().getEmptyNodeOption();
			if (opt == null)
				return null;
			else
				return opt;
		}
	}

	// changes the status of the version, if the result option carries a positive status
	private void setDocumentVersionStatus(DocumentVersion version, ReviewCycleResultOption opt, ReleasedObjectList objectList) {
		if (opt == null || opt.getDocumentVersionStatus() == null)
			return;
		// Zero and negative statuses leave the version unchanged.
		if (opt.getDocumentVersionStatus().intValue() <= 0) {
			return;
		}

		DocumentVersionStatusChange change = new DocumentVersionStatusChange();

		Calendar now = new GregorianCalendar();
		change.setChangeDate(now);
		change.setDocumentVersionId(version.getId());
		change.setFileName(version.getFileName());
		change.setName(version.getName());
		// The old status is read here before setStatus overwrites it. The same timestamp is used
		// both for the change record and for the e-mail snippets.
		change.setOldStatus(version.getStatus());
		change.setNewStatus(opt.getDocumentVersionStatus());

		documentVersionDAO.saveStatusChange(change);

		// Set new Status
		version.setStatus(opt.getDocumentVersionStatus());
		this.documentVersionDAO.update(version);

		// create the e-mail snippets for the released planner of the document
		ReleasedObjectPlanner op = objectPlannerDAO.getReleasedObjectPlanner(objectList.getId(), version.getDocument().getObjectPlanner().getId());
		createObjectPlannerDefinitionEMailSnippets(version, op, now);
	}

	// finishes the node result, fires the post listeners and updates the version status
	public void finishReviewCycleNode(ReviewCycleNodeInstanceRelease nodeInstance, ReviewCycleNodeResultImpl nodeResult,
			ReleasedObjectList objectList, 
			DocumentVersion version, ReviewCycleNodeInstance nextNodeInstance) {

		// set the departure timestamp
		nodeResult.setDocumentDepartureDate(new Date(System.currentTimeMillis()));
		// These fields are set in memory before the result is calculated, but they are only stored
		// by the update further down.
		nodeResult.setFinished(true);
		nodeResult
				.setActiveObjectListOfDocumentDeparture(objectList);

		// calculate the result of the node, if none is set yet
		if (nodeResult.getReviewCycleResultOption() == null) {
			ReviewCycleResultOption opt = calculateNodeResult(nodeInstance, nodeResult, version);
			if (opt == null) {
				// Without a result option the node cannot be finished. Throwing here comes before
				// the listeners, the status change and the update.
				String msg = "It was not possible to calculate a NodeResult";
				log.error(msg);
				throw new ActionException(msg);
			} else {
				nodeResult.setReviewCycleResultOption(opt);
			}
		}

		// Listener (finish Document hook)
		// PostListenerEvent
		firePostListenersEvent(version, nodeInstance, objectList);

		// update the document version status from the result
		setDocumentVersionStatus(version, nodeResult.getReviewCycleResultOption(), objectList);

		reviewCycleNodeResultDAO.update(nodeResult);
		
		// set ResultCell finished if next Node is EndNode
		if (nextNodeInstance != null && nextNodeInstance.getReviewCycleNode().isEndNode())
		{
			// The cell is finished only when the following node is the end node. It takes this
			// node's result option.
			finishReviewCycleCell((ReviewCycleCellResultImpl) nodeResult.getReviewCycleCellResult(),
					nodeResult.getReviewCycleResultOption());
		}
	}

	// Listener (Starting Document Review) - to Node
	// PreListenerEvent
	public void firePreListenersEvent(DocumentVersion version, ReviewCycleNodeInstanceRelease nodeInstanceReleased, ReleasedObjectList objectList) {
		fireListenersEvent(version, nodeInstanceReleased, objectList, true);
	}

	// Listener (Finish Document Review) - to Node
	// PostListenerEvent
	public void firePostListenersEvent(DocumentVersion version, ReviewCycleNodeInstanceRelease nodeInstanceReleased, ReleasedObjectList objectList) {
		fireListenersEvent(version, nodeInstanceReleased, objectList, false);
	}

	private void fireListenersEvent(DocumentVersion version, ReviewCycleNodeInstanceRelease nodeInstanceReleased, ReleasedObjectList objectList, boolean pre_listener) {
		// Listeners are looked up through the version's actual node instance, not through the node
		// instance that is passed in. The released planner is fetched once and shared by all
		// listeners.
		Collection<ReviewCycleNodeInstanceListener> listeners = this.reviewCycleNodeListenerDAO.getAllReviewCycleNodeInstanceListeners(version.getActualReviewCycleNodeInstance().getId());
		
		ObjectPlannerImpl op = (ObjectPlannerImpl) version.getDocument().getObjectPlanner();
		ReleasedObjectPlanner releasedObjectPlanner = this.objectPlannerDAO.getReleasedObjectPlanner(objectList.getId(), op.getId());
		
		for (ReviewCycleNodeInstanceListener listener : listeners)
		{
			// check prelistener
			if (pre_listener != listener.getReviewCycleNodeListener().isPreListener())
			{
				continue;
			}
			
			ReviewCycleNodeActionListenerType type = listener.getReviewCycleNodeListener();
			ReviewCycleNodeActionListener listenerExecutor = listenerRegistry.lookupListener(type);

			// Listener types with no executor registered are skipped without any error.
			if (listenerExecutor == null)
				continue;
			listenerExecutor.listen(new ReviewCycleNodeActionListenerProperty(listener, version,
							nodeInstanceReleased, releasedObjectPlanner));

		}
	}
}
