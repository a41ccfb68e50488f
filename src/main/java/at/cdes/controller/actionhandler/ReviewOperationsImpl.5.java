package at.cdes.controller.actionhandler;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.DocumentVersionStatusChange;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.sec.digest.DigestCalculator;
import at.cdes.bo.sec.digest.DigestCalculatorException;
import at.cdes.bo.sec.digest.DigestCalculatorFactory;
import at.cdes.bo.sec.signature.SignatureCalculator;
import at.cdes.bo.sec.signature.SignatureCalculatorException;
import at.cdes.bo.sec.signature.SignatureCalculatorFactory;
import at.cdes.controller.apiHelper.ReviewCycleInterpretationHelper;
import at.cdes.controller.number.OgnlNumberCalculator;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.util.TapestryI18nHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import org.apache.log4j.Logger;

public class ReviewOperationsImpl implements ReviewOperations {

  private DocumentVersionDAO documentVersionDAO;
  private DigestCalculatorFactory digestCalculatorFactory;
  private SignatureCalculatorFactory signatureCalculatorFactory;
  private OgnlNumberCalculator ognlNumberCalculator;
  private DigestCalculatorDAO digestCalculatorDAO;
  private SignatureDAO signatureDAO;
  private ObjectPlannerDAO objectPlannerDAO;
  private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
  private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
  private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
  private ReviewCycleInstanceDAO reviewCycleInstanceDAO;

  private TaskOperations taskOperations;
  private AttachmentOperations attachmentOperations;
  private ReviewCycleInterpretationHelper reviewCycleInterpretationHelper;

  private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);

  /**
   * Saves the temporary results and comments, then digests and signs each result that has a chosen
   * option. It then advances the document version through the review cycle and updates the review
   * task.
   */
  @Override
  public void signReviewPositionResult(List tmpResults, List tmpComments, String password,
      ProjectParticipant signer, ReviewableTask reviewTask, CDESCertificate cert)
      throws WrongPasswordException, FrontendException {
    DocumentVersion version = reviewTask.getDocumentVersion();
    if (signer == null) {
      throw new ActionException("The signer was null");
    }
    ReleasedObjectList activeObjectList = version.getDocument().getDocumentList().getSubProject()
        .getActiveObjectList();
    DocumentList activeDocumentList = version.getDocument().getDocumentList().getSubProject()
        .getActiveDocumentList();
    Network network = signer.getParticipation().getProject().getNetwork();
    // check if the positions of the reviewTask belong to the
    // actualReviewCycleNode of the documentVersion else generate an
    // error
    ReviewCycleNode actualNode = version.getActualReviewCycleNode();
    // Every position release of the task must belong to the version's actual node. A mismatch
    // throws before any result is saved.
    if (reviewTask != null) {
      Iterator posIt = reviewTask.getReviewCyclePositionReleases().values().iterator();
      while (posIt.hasNext()) {
        ReviewCyclePosition pos = (ReviewCyclePosition) posIt.next();
        if (!pos.getReviewCycleNodeInstance().getReviewCycleNode().getId()
            .equals(actualNode.getId())) {
          String msg =
              "The reviewCyclePosition "
                  + pos.getReviewCycleNodeInstance().getReviewCycleNode().getId()
                  + " of the reviewTask position does not match the current position "
                  + actualNode.getId() + " of the documentVersion " + version.getId() + ".";
          log.error(msg);
          throw new ActionException(msg);
        }
      }
    }
    // update the ReviewCyclePositionResults
    // generate digest and sign the temporary results
    ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(actualNode, version);
    // Created lazily for the first result that has a chosen option, then reused for every later
    // result and for the comments. It stays null when no result has an option. Whenever reviews is
    // non-empty it has been set, which the signing loop relies on.
    DigestCalculator dig = null;
    List reviews = new ArrayList();
    List donePositionIds = new ArrayList();
    boolean hasBreakingResult = false;

    ObjectPlannerImpl impl = (ObjectPlannerImpl) version.getDocument().getObjectPlanner();
    ObjectPlanner op =
        objectPlannerDAO.getReleasedObjectPlanner(activeObjectList.getId(), impl.getId());
    ReviewCycleNodeInstanceRelease actualNodeInstance =
        reviewCycleNodeInstanceDAO.getReleased(op.getReviewCycleInstance().getId(), version
            .getActualReviewCycleNode().getId());

    for (int i = 0; i < tmpResults.size(); i++) {
      TemporaryReviewCyclePositionResult tRes =
          (TemporaryReviewCyclePositionResult) tmpResults.get(i);
      ReviewCyclePositionResult res =
          saveOrUpdateReviewCyclePositionResult(activeObjectList, activeDocumentList, version, tRes,
              nodeResult, signer, tRes.getOverridingProjectParticipantId());
      // Clears an override stored earlier when the temporary result no longer names one, so a
      // stale override is not kept.
      if (tRes.getOverridingProjectParticipantId() == null
          && res.getOverridingProjectParticipant() != null) {
        res.setOverridingProjectParticipant(null);
        res = reviewCyclePositionResultDAO.update(res);
      }
      // only sign the ReviewCyclePositionResult if there is a result chosen
      if (tRes.getReviewCyleResultOptionId() != null) {
        // check if the given reviewCyclePositionReleaseId was found in the
        // reviewtask
        if (reviewTask != null) {
          // The position ID must be a key of the task's release map; otherwise the whole signing
          // is aborted.
          if (!reviewTask.getReviewCyclePositionReleases().containsKey(
              tRes.getReviewCyclePositionId())) {
            log.error("The review position release ID " + tRes.getReviewCyclePositionId()
                + " in the temporary result has not been found in the ReviewTask.");
            throw new ActionException("The review position release ID "
                + tRes.getReviewCyclePositionId() + " in the temporary result has not been found in the ReviewTask.");
          }
          // save the done
          // reviewCyclePositionRelease -> if all relevant
          // reviewCyclePosition are found the review isdone
          donePositionIds.add(tRes.getReviewCyclePositionId());
        }
        reviews.add(res);
        // check for attachments with no file name
        List<Attachment> att2Delete = new ArrayList<Attachment>();
        // Attachments without a file name are dropped. Every other attachment has its file digest
        // refreshed before the result's own digest is computed below.
        if (res.getAttachments() != null) {
          for (Iterator it = res.getAttachments().values().iterator(); it.hasNext();) {
            Attachment attachment = (Attachment) it.next();
            if (attachment.getFileName() == null || attachment.getFileName().length() == 0) {
              att2Delete.add(attachment);
            }
            else {
              // re-calculate digest
              attachmentOperations.updateFileDigest(attachment, network);
            }
          }
        }
        // Removal is deferred to this second loop because removing entries from the map while
        // iterating its values view would disturb that iteration.
        for (Attachment attachment : att2Delete) {
          // remove from list
          res.getAttachments().remove(attachment.getId());
          // delete from database
          attachmentOperations.deleteAttachment(attachment.getId());
        }
        try {
          if (dig == null) {
            dig = digestCalculatorFactory.getDigestCalculator(network, res);
          }
          // Records the class of the calculator that produced the digest alongside the result.
          DigestCalculatorType t = digestCalculatorDAO.get(dig.getClass().getName());
          res.setDigestCalculatorType(t);
          // generate the digest
          res.setDigest(dig.getDigest(res));
          reviewCyclePositionResultDAO.update(res);
          if (log.isDebugEnabled()) {
            log.debug("Checking if ReviewCycleNode ["
                + TapestryI18nHelper.getLocalizedString(res.getReviewCycleNode().getName())
                + "] with id [" + res.getId()
                + "] is finished and the DocumentVersion should be moved to next node.");
          }
          // Once a finishing result is seen, later results in this call skip the node-finished
          // check. The single move to the last node happens only after all signatures are created.
          if (res.getReviewCycleResultOption().isFinishCell()) {
            hasBreakingResult = true;
            if (log.isDebugEnabled()) {
              log.debug("ReviewCycleNode is finishing Cell, the ReviewCycle is over");
            }
          }
          else {
            // check if the node is finished and if the documentVersion should be moved to it next node
            // also check if it has a breakingResult and the moving was already done there
            if (!hasBreakingResult
                && isNodeFinished(actualNodeInstance, res.getReviewCycleNodeResult(), version)) {
              // move DocumentVersion:
              moveDocumentVersionToNextNode(actualNodeInstance, activeObjectList,
                  (ReviewCycleNodeResultImpl) res.getReviewCycleNodeResult(), version, false);
              // the reviewCycleResult is eligible for creating a new status in the documentVersion
              if (version.getRevisedDocumentVersion() != null && version.getStatus() == 2) {
                DocumentVersion revisedVersion = version.getRevisedDocumentVersion();
                revisedVersion.setStatus(4);
                revisedVersion = documentVersionDAO.update(revisedVersion);
                Calendar now = Calendar.getInstance();
                // create status change
                DocumentVersionStatusChange change = new DocumentVersionStatusChange();
                change.setChangeDate(now);
                change.setDocumentVersionId(revisedVersion.getId());
                change.setFileName(revisedVersion.getFileName());
                change.setName(revisedVersion.getName());
                change.setNewStatus(revisedVersion.getStatus());
                documentVersionDAO.saveStatusChange(change);
                // create e-mail notifications for by object lists
                createObjectPlannerDefinitionEMailSnippets(revisedVersion, op, now);
                
              }
              else if (version.getRevisedDocumentVersion() != null && version.getStatus() == 10) {
                DocumentVersion revisedVersion = version.getRevisedDocumentVersion();
                revisedVersion.setStatus(12);
                revisedVersion = documentVersionDAO.update(revisedVersion);
                Calendar now = Calendar.getInstance();
                // create status change
                DocumentVersionStatusChange change = new DocumentVersionStatusChange();
                change.setChangeDate(now);
                change.setDocumentVersionId(revisedVersion.getId());
                change.setFileName(revisedVersion.getFileName());
                change.setName(revisedVersion.getName());
                change.setNewStatus(revisedVersion.getStatus());
                documentVersionDAO.saveStatusChange(change);
                // create e-mail notifications for by object lists
                createObjectPlannerDefinitionEMailSnippets(revisedVersion, op, now);
              }
            }
          }
        }
        catch (DigestCalculatorException e) {
          throw new ActionException("SignReview", e);
        }
      }
    }
    // Comments are digested with the same calculator as the results. dig may still be null here
    // when no result had an option.
    try {
      insertAndDigestPositionComments(tmpComments, activeObjectList, activeDocumentList, version,
          signer, nodeResult, dig);
    }
    catch (DigestCalculatorException e) {
      throw new ActionException("SignReview", e);
    }

    try {
      for (int i = 0; i < reviews.size(); i++) {
        ReviewCyclePositionResult res = (ReviewCyclePositionResult) reviews.get(i);
        SignatureCalculator sig =
            signatureCalculatorFactory.getSignatureCalculator(network, res);
        CDESSignature sign =
            sig.createSignature(signer, dig.getSignableContent(res), cert, password);
        // Re-reads the stored result for the same realm, node result and participation. A result
        // that already carries a signature aborts the call before the new signature is saved, so
        // each result is signed at most once.
        ReviewCyclePositionResult pres =
            reviewCyclePositionResultDAO.get(res.getRealm(), res.getReviewCycleNodeResult(), res
                .getProjectParticipant().getParticipation());
        if (pres != null && pres.getSignature() != null) {
          throw new ActionException("Der Prüfbereich wurde schon signiert");
        }
        sign = signatureDAO.save(sign);
        res.setSignature(sign);
        res = reviewCyclePositionResultDAO.update(res);
        // do numbering if the result option has cell change
        if ((res.getReviewCycleResultOption().getCellChangePartA() != null
            && res.getReviewCycleResultOption().getCellChangePartA().length() > 0)
            || (res.getReviewCycleResultOption().getCellChangePartB() != null
                && res.getReviewCycleResultOption().getCellChangePartB().length() > 0)) {
          version =
              ognlNumberCalculator.getNumber(version.getDocument(), signer.getParticipation()
                  .getProject(), res.getReviewCycleResultOption(), version, impl
                  .getReviewCycleInstance().getReviewCycle().getDocumentNumberVersionPart()
                  .getSeperator());
          // update the documentVersion
          version = documentVersionDAO.update(version);
        }
      }
    }
    catch (SignatureCalculatorException e) {
      throw new ActionException("SignReview", e);
    }
    catch (DigestCalculatorException e) {
      throw new ActionException("SignReview", e);
    }
    catch (NumberCalculatorException e) {
      throw new ActionException("SignReview", e);
    }
    // last node was moved to if we hasBreakingResult
    if (hasBreakingResult) {
      // Passing true sends the version to the last node of the cell, whatever the node result
      // holds.
      moveDocumentVersionToNextNode(actualNodeInstance, activeObjectList,
          (ReviewCycleNodeResultImpl) nodeResult, version, true);
    }
    // Only ReviewTask and AttachedReviewTask are updated; any other ReviewableTask gets no task
    // update.
    if (reviewTask != null) {
      // choose the right method
      if (reviewTask instanceof ReviewTask) {
        taskOperations.doReviewTask((ReviewTask) reviewTask, reviews, donePositionIds);
      }
      else if (reviewTask instanceof AttachedReviewTask) {
        taskOperations.doAttachedReviewTask((AttachedReviewTask) reviewTask, reviews,
            donePositionIds);
      }
    }
    
  }

  /**
   * Points the version at the destination's node instance. It reuses an existing node result for
   * the destination node, or else inserts one carrying over the cell result of the given node
   * result. destination must be a ReviewCycleNodeInstanceRelease.
   */
  private ReviewCycleNodeResultImpl moveDocumentVersionToNode(
      ReviewCycleNodeInstance actualNodeInstance, ReviewCycleNodeInstance destination,
      ReleasedObjectList objectList, ReviewCycleNodeResultImpl nodeResult,
      DocumentVersion documentVersion) {

    documentVersion.setActualReviewCycleNodeInstance(((ReviewCycleNodeInstanceRelease) destination)
        .getReviewCycleNodeInstance());
    documentVersion = documentVersionDAO.update(documentVersion);
    // check if there is not already a nodeResult
    ReviewCycleNodeResultImpl destNodeResult =
        (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.get(destination
            .getReviewCycleNode(), documentVersion);
    if (destNodeResult == null) {
      // After the update above, getActualReviewCycleNode is the destination node.
      destNodeResult =
          (ReviewCycleNodeResultImpl) insertReviewCycleNodeResult(documentVersion,
              documentVersion.getActualReviewCycleNode(), objectList, nodeResult
                  .getReviewCycleCellResult());
    }
    return destNodeResult;
  }

  /**
   * Looks up the released cycle instance of the active object list, then the released node
   * instance for the node result's node. It moves without a breaking result.
   */
  @Override
  public void moveDocumentVersionToNextNodeFromNodeResult(Integer nodeResultId) {
    ReviewCycleNodeResultImpl nodeResult =
        (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.get(nodeResultId);
    DocumentVersion documentVersion = nodeResult.getDocumentVersion();
    SubProject sp = documentVersion.getDocument().getDocumentList().getSubProject();
    ReleasedObjectList objectList = sp.getActiveObjectList();
    ReviewCycleInstanceRelease instanceRelease =
        reviewCycleInstanceDAO.getReleased(objectList.getId(), documentVersion
            .getActualReviewCycleNodeInstance().getReviewCycleCellInstance()
            .getReviewCycleInstance().getId());
    ReviewCycleNodeInstanceRelease actualNodeInstance =
        reviewCycleNodeInstanceDAO.getReleased(instanceRelease.getId(), nodeResult
            .getReviewCycleNode().getId());
    moveDocumentVersionToNextNode(actualNodeInstance, objectList, nodeResult, documentVersion,
        false);
  }
  
  /**
   * Finishes the actual node and moves the DocumentVersion past all nodes that need no review
   * to the next node to be reviewed, or to the last node of the cell if the cell is finished,
   * and generates the tasks for the destination node.
   */
  @Override
  public DocumentVersion moveDocumentVersionToNextNode(
      ReviewCycleNodeInstanceRelease actualNodeInstance, ReleasedObjectList objectList,
      ReviewCycleNodeResultImpl nodeResult, DocumentVersion documentVersion,
      boolean hasBreakingResult) {
    
    ReviewCycleCellInstance cellInstance = actualNodeInstance.getReviewCycleCellInstance();
    ReviewCycleNodeInstanceRelease nextNodeInstance =
      (ReviewCycleNodeInstanceRelease) cellInstance.getNextNodeInstance(actualNodeInstance);
    ReviewCycleResultOption emptyNodeOption =
      cellInstance.getReviewCycleCell().getReviewCycle().getEmptyNodeOption();
    final boolean isEndNode = actualNodeInstance.getReviewCycleNode().isEndNode();
    // Don't move a document version from EndNode. 
    if(isEndNode) {
      return documentVersion;
    }
    
    // Any node other than an end node must have a successor in its cell.
    if (nextNodeInstance == null) {
      String msg =
          "There is no next ReviewCycleNode after the node has received all reviews.";
      log.error(msg);
      throw new ActionException(msg);
    }
    
    // These positions are fetched once for the starting node and are not refreshed as the loop
    // advances. Both empty-option checks below test the starting node's positions.
    List<ReviewCyclePosition> actualPositions =
            reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(actualNodeInstance,
                documentVersion);
    // check if there is an empty next node
    if (hasBreakingResult ||
      (nodeResult.getReviewCycleResultOption() != null
      && nodeResult.getReviewCycleResultOption().isFinishCell())) {

      // "finish" the reviewCycle by setting the last node as the nextNode
      nextNodeInstance =
          (ReviewCycleNodeInstanceRelease) actualNodeInstance.getReviewCycleCellInstance()
              .getLastReviewCycleNodeInstance();

    } else {
      
      // Walks forward until a node is not skipped by a rule and has relevant positions, or until
      // the end node is reached. Every node passed on the way is finished and given a node result.
      while (!nextNodeInstance.getReviewCycleNode().isEndNode()) {
        // if this node is empty or o rule forbids the
        // reviewcycleNode
        // to be reviewed, go on until you reach the endNode
        // check if the nextNodeInstance is not empty
        // determine first if the there is a ReviewCycleInterpretationRule
        // which defines if the next reviewCycleNode Shall be reviewed
        OrganisationPerson asBuiltContractorOrgPerson = null;
        // The contractor's organisation person stays null when there is no as-built reference or
        // no contractor.
        ObjectPlannerImpl objectPlanner =  (ObjectPlannerImpl) documentVersion.getDocument().getObjectPlanner();
        if (objectPlanner.getAsBuiltReference() != null) {
          if (objectPlanner.getAsBuiltReference().getContractor() != null) {
            asBuiltContractorOrgPerson = objectPlanner.getAsBuiltReference().getContractor()
              .getMainParticipant().getOrganisationPerson();
          }
        }

        // check if the ReviewCycleNode should not be reviewed according to
        // the defined rules
        if (!reviewCycleInterpretationHelper.verifyReviewCycleNodeSkippingRule(nextNodeInstance,
          documentVersion, asBuiltContractorOrgPerson)) {
          // otherwise find the positions which should be reviewed
          // according to the interpretation rules
          List<ReviewCyclePosition> nextPositions =
                  reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(nextNodeInstance,
                    documentVersion);
          if (nextPositions != null && !nextPositions.isEmpty()) {
            // the next node has positions to review, stop here
            break;
          }
        }

        // if the actual is empty and there is an empty NodeOption, take it as
        // nodeResult
        if (actualPositions == null || actualPositions.isEmpty()) {
          nodeResult.setReviewCycleResultOption(emptyNodeOption);
        }
        // create finish the actual nodeResult
        finishReviewCycleNode(actualNodeInstance, nodeResult, objectList, documentVersion,
          nextNodeInstance);
        // move DocumentVersion to next node
        nodeResult =
          moveDocumentVersionToNode(actualNodeInstance, nextNodeInstance, objectList, nodeResult,
            documentVersion);
        // switch nodeInstance
        actualNodeInstance = nextNodeInstance;
        nextNodeInstance =
          (ReviewCycleNodeInstanceRelease) cellInstance.getNextNodeInstance(nextNodeInstance);
        // check if nextNodeInstance exists
        if (nextNodeInstance == null) {
          String msg =
            "There is no next ReviewCycleNode " + " while serching for the next node to be reviewed.";
          log.error(msg);
          throw new ActionException(msg);
        }
        
      }
    }

    // if there are no reviewCyclePositions return an empty ReviewCycleResultOption
    if (actualPositions == null || actualPositions.isEmpty()) {
      nodeResult.setReviewCycleResultOption(emptyNodeOption);
    }
    // now either an endNode is reached or a node where we should review
    // finish the actual nodeResult
    finishReviewCycleNode(actualNodeInstance, nodeResult, objectList, documentVersion,
                    nextNodeInstance);

    // if the result finishes the cell, move to the last node of the cell
    if (nodeResult.getReviewCycleResultOption() != null
      && nodeResult.getReviewCycleResultOption().isFinishCell()) {
        // "finish" the reviewCycle by setting the last node as the nextNode
        nextNodeInstance =
          (ReviewCycleNodeInstanceRelease) actualNodeInstance.getReviewCycleCellInstance()
            .getLastReviewCycleNodeInstance();
    }

    // read from the finished result before moving on
    boolean evaluateCellConnections = nodeResult.getReviewCycleResultOption().isEvaluateCellConnections();
    nodeResult =
      moveDocumentVersionToNode(actualNodeInstance, nextNodeInstance, objectList, nodeResult,
        documentVersion);
    // create new reviewTasks
    taskOperations.generateReviewTasks(documentVersion, nextNodeInstance, nodeResult.getId(), false, true);

    // Reaching an end node also creates a select-cell task, honouring the cell-connection flag
    // read above.
    if (documentVersion.getActualReviewCycleNode().isEndNode()) {
      // if the next node is an endNode generate a selectCellTask
      taskOperations.generateSelectCellTask(objectList, documentVersion, nextNodeInstance, false, evaluateCellConnections, true);
    }
    // Evicted only after every update and task generation above has used the instance.
    documentVersionDAO.evict(documentVersion);

    return documentVersion;
  }
  

}
