package at.cdes.controller.actionhandler;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionResultImpl;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.object.ObjectList;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.SubProject;
import at.cdes.controller.number.OgnlNumberCalculator;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.service.ReviewOperations;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import org.apache.log4j.Logger;
import org.clazzes.util.lang.Triple;

public class ReviewOperationsImpl implements ReviewOperations
{
  private DocumentDAO documentDAO;
  private DocumentVersionDAO documentVersionDAO;
  private OgnlNumberCalculator ognlNumberCalculator;
  private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
  private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
  private ReviewCycleCellResultDAO reviewCycleCellResultDAO;
  private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
  private ReviewCycleInstanceDAO reviewCycleInstanceDAO;

  private final static Logger log = Logger.getLogger(ReviewOperationsImpl.class);

  @Override
  public void deleteReviewCyclePositionResultsWithSubElementsId(Integer posResId,
      boolean checkNodeIsFinished, boolean isCommentReference) {
    at.cdes.bo.data.cycle.ReviewCyclePositionResult posRes =
        reviewCyclePositionResultDAO.get(posResId);
    if (posRes == null)
      return;
    log.warn("Deleting posRes with id=[" + posResId + "]");
    DocumentVersion docVersion = posRes.getDocumentVersion();
    boolean isLastDocVersion = docVersion.isLastDocumentVersion();
    // The status is read before any change, because the version is reset to 1 further down. The
    // version part rewrite below only runs when the version was at status 2 before the deletion.
    int oldStatus = docVersion.getStatus();
    SubProject sp = docVersion.getDocument().getDocumentList().getSubProject();
    Project project = sp.getProject();

    Integer posResStatus = null;
    ReviewCycleCellResult cellResult = null;
    ReviewCycleResultOption posResResultOption = null;
    ReviewCycleNodeResult nodeResult = posRes.getReviewCycleNodeResult();
    ReviewCycleNodeInstanceRelease reviewCycleNodeInstanceRel = null;
    // Comment references skip all cycle and release lookups. For them the position result is only
    // deleted, detached from its node result, and the node result is saved.
    if (!isCommentReference) {
      cellResult = posRes.getReviewCycleNodeResult().getReviewCycleCellResult();
      ReviewCycleNode reviewCycleNode = posRes.getReviewCycleNode();
      posResResultOption = posRes.getReviewCycleResultOption();
      posResStatus =
          posResResultOption != null ? posResResultOption.getDocumentVersionStatus() : null;
      ReviewCycleInstanceRelease reviewCycleInstanceRelease =
          reviewCycleInstanceDAO.getReleased(sp.getActiveObjectList().getId(), docVersion
              .getActualReviewCycleNodeInstance().getReviewCycleCellInstance()
              .getReviewCycleInstance().getId());
      reviewCycleNodeInstanceRel =
          reviewCycleNodeInstanceDAO.getReleased(reviewCycleInstanceRelease.getId(),
              reviewCycleNode.getId());
      reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(reviewCycleNodeInstanceRel,
          docVersion);
    }
    // Sub elements are deleted before the position result is removed from its node result. The
    // node result stays null-checked because a position result may have none.
    deleteReviewCyclePositionResultsWithSubElements(posRes);
    if (nodeResult != null)
      nodeResult.getReviewCycleNodePositionResults().remove(posRes);
    if (isCommentReference) {
      if (nodeResult != null)
        reviewCycleNodeResultDAO.update(nodeResult);
      return;
    }
    // Reopening rule: if the deleted result carried a document version status of 4, 5 or 7 and
    // this is the last document version, the node and cell results are reopened and the version
    // goes back to status 1. This branch runs whether or not checkNodeIsFinished is set.
    if (isLastDocVersion
        && posResStatus != null
        && (posResStatus.intValue() == 4
            || posResStatus.intValue() == 5 || posResStatus
            .intValue() == 7)) {
      // Status 7 also sets versionSet on the document, and on its released copy in the sub
      // project's active document list when one exists. This only happens while the document has a
      // last document version.
      if (posResStatus.intValue() == 7
          && docVersion.getDocument().getLastDocumentVersion() != null) {
        Document doc = docVersion.getDocument();
        doc.setVersionSet(true);
        documentDAO.update((DocumentImpl) doc);
        ReleasedDocument docRel = null;
        docRel =
            documentDAO.getReleased(doc.getId(), sp.getActiveDocumentList() != null ? sp
                .getActiveDocumentList().getId() : null);
        if (docRel != null) {
          docRel.setVersionSet(true);
          documentDAO.update(docRel);
        }
      }
      ((ReviewCycleNodeResultImpl) nodeResult).setFinished(false);
      ((ReviewCycleNodeResultImpl) nodeResult).setReviewCycleResultOption(null);
      ((ReviewCycleNodeResultImpl) nodeResult).setDocumentDepartureDate(null);
      ((ReviewCycleNodeResultImpl) nodeResult).setActiveObjectListOfDocumentDeparture(null);
      reviewCycleNodeResultDAO.update(nodeResult);
      cellResult.setFinished(false);
      // The node result's option was just cleared, so this always copies null into the cell
      // result.
      cellResult.setReviewCycleResultOption(nodeResult.getReviewCycleResultOption());
      reviewCycleCellResultDAO.update(cellResult);
      docVersion.setStatus(1);
      docVersion = documentVersionDAO.update(docVersion);
      return;
    }
    // Only when the caller asks for it is the node checked again without the deleted result. A
    // node that is still finished is left untouched.
    if (checkNodeIsFinished) {
      boolean nodeIsFinished =
          isNodeFinishedConsideringNodeResult(reviewCycleNodeInstanceRel, nodeResult, docVersion);
      if (!nodeIsFinished) {
        ((ReviewCycleNodeResultImpl) nodeResult).setFinished(false);
        ((ReviewCycleNodeResultImpl) nodeResult).setReviewCycleResultOption(null);
        ((ReviewCycleNodeResultImpl) nodeResult).setDocumentDepartureDate(null);
        ((ReviewCycleNodeResultImpl) nodeResult).setActiveObjectListOfDocumentDeparture(null);
        reviewCycleNodeResultDAO.update(nodeResult);
        cellResult.setFinished(false);
        cellResult.setReviewCycleResultOption(nodeResult.getReviewCycleResultOption());
        reviewCycleCellResultDAO.update(cellResult);
        if (oldStatus == 2) {
          String cellConnectionPartARule = null;
          String cellConnectionPartBRule = null;
          java.util.Collection<ReviewCycleCellConnection> incommingCellConnections =
              reviewCycleNodeInstanceRel.getReviewCycleCellInstance().getReviewCycleCell()
                  .getIncommingConnections().values();
          ReviewCycleCellConnection defaultCellConnection = null;
          // Only the first default incoming connection counts. If there is none, both rules stay
          // null and no version part is rewritten. A null rule on the default connection becomes
          // an empty string, so that part is set to empty.
          for (ReviewCycleCellConnection incommingCellConnection : incommingCellConnections) {
            if (incommingCellConnection.isDefaultConnection()) {
              defaultCellConnection = incommingCellConnection;
              cellConnectionPartARule =
                  defaultCellConnection.getPartARule() != null ? incommingCellConnection
                      .getPartARule() : "";
              cellConnectionPartBRule =
                  defaultCellConnection.getPartBRule() != null ? incommingCellConnection
                      .getPartBRule() : "";
              break;
            }
          }
          boolean versionPartChanged = false;
          // A version part is reset only when the deleted result's option asked for a change of
          // that part, meaning its cellChange value is non-empty.
          if (cellConnectionPartARule != null && posResResultOption.getCellChangePartA() != null
              && posResResultOption.getCellChangePartA().length() > 0) {
            docVersion.setVersionPartA(cellConnectionPartARule);
            versionPartChanged = true;
          }
          if (cellConnectionPartBRule != null && posResResultOption.getCellChangePartB() != null
              && posResResultOption.getCellChangePartB().length() > 0) {
            docVersion.setVersionPartB(cellConnectionPartBRule);
            versionPartChanged = true;
          }
          // The name is recalculated from the default connection only if a part changed. On
          // NumberCalculatorException the old name is kept and only a warning is logged.
          if (versionPartChanged) {
            ObjectPlannerImpl objectPlanner =
                (ObjectPlannerImpl) docVersion.getDocument().getObjectPlanner();
            try {
              docVersion.setName(ognlNumberCalculator.getNumber(defaultCellConnection, cellResult,
                  project));
            } catch (NumberCalculatorException e) {
              log.warn("Error when recalculating docVersionName with id=["
                  + docVersion.getId() + "]");
            }
          }
        }
        docVersion.setStatus(1);
        docVersion = documentVersionDAO.update(docVersion);
        insertCreateMissingTasks(nodeResult.getId(), true, 0);
      }
    }
    return;
  }

  @Override
  public void updateMoveBackToActualNodeIfError(boolean verbose) {
    // get All reviewcyclePositionResults in the given time period
    Calendar start = Calendar.getInstance();
    // Calendar months are zero-based, so 11 is December. Seconds and milliseconds keep the values
    // of the current time. The window ends now.
    start.set(2008, 11, 14, 21, 00); // 2008-12-14
    Calendar end = Calendar.getInstance();
    List<ReviewCyclePositionResultImpl> positionResults =
        reviewCyclePositionResultDAO.getAllSignedWithinTime(start.getTime(), end.getTime());
    // Both maps are keyed by document version id. A version with many faulty position results is
    // therefore repaired once, and only its first special error is kept.
    HashMap<Integer, DocumentVersion> docVersionsWithError =
        new HashMap<Integer, DocumentVersion>();
    HashMap<Integer, Triple<DocumentVersion, ReviewCycleNodeResult, String>> docVersionsWithSpecialError =
        new HashMap<Integer, Triple<DocumentVersion, ReviewCycleNodeResult, String>>();
    for (ReviewCyclePositionResultImpl res : positionResults) {
      // 0 skip document versions already found with an error
      if (docVersionsWithError.containsKey(res.getDocumentVersion().getId()))
        continue;
      int dv_Status = res.getDocumentVersion().getStatus();
      boolean hasInvalidStatus = false;
      // Versions in status 7, 4 or 5 are never recorded as errors. A missing or unsigned position
      // still stops the search for them.
      if (dv_Status == 7
          || dv_Status == 4
          || dv_Status == 5) {
        hasInvalidStatus = true;
      }
      // var: indicates if any error was found for this posResult and so we
      // can skip this document version
      boolean foundError = false;
      // 1 check if posRes was signed for another node of the cell at which
      // the document version is located _now_
      if (!res.getReviewCycleNode().getId().equals(
          res.getDocumentVersion().getActualReviewCycleNode().getId())) {
        if (res
            .getReviewCycleNode()
            .getReviewCycleCell()
            .getId()
            .equals(
                res.getDocumentVersion().getActualReviewCycleNode().getReviewCycleCell().getId())) {
          // ...yes, we have a mismatch
          // 2 go through the node instances of the document version's current cell
          Collection<ReviewCycleNodeInstance> nodeInstances =
              res.getDocumentVersion().getActualReviewCycleNodeInstance()
                  .getReviewCycleCellInstance().getReviewCycleNodeInstances().values();
          ObjectList activeObjectList =
              res.getActiveObjectList().getSubProject().getActiveObjectList();
          for (ReviewCycleNodeInstance nodeInstance : nodeInstances) {
            ReviewCycleInstanceRelease cycleInstRel =
                reviewCycleInstanceDAO.getReleased(activeObjectList.getId(), nodeInstance
                    .getReviewCycleCellInstance().getReviewCycleInstance().getId());
            ReviewCycleNodeInstanceRelease nodeInstRel =
                reviewCycleNodeInstanceDAO.getReleased(cycleInstRel.getId(), nodeInstance
                    .getReviewCycleNode().getId());
            // 3 if the nodes match we check our error condition
            if (nodeInstance.getReviewCycleNode().getId().equals(res.getReviewCycleNode().getId())) {
              Collection<ReviewCyclePositionRelease> positions = nodeInstRel.getReviewCyclePositions().values();
              res.getReviewCycleNodeResult().getReviewCycleNodePositionResults().values();
              for (ReviewCyclePositionRelease pos : positions) {
                ReviewCyclePositionResult posRes =
                    reviewCyclePositionResultDAO.get(pos.getRealm(), res
                        .getReviewCycleNodeResult(), pos.getProjectParticipation());
                if (posRes == null) {
                  if (!hasInvalidStatus)
                    docVersionsWithError.put(res.getDocumentVersion().getId(), res
                        .getDocumentVersion());
                  foundError = true;
                  break;
                }
                if (posRes.getSignature() == null) {
                  if (!hasInvalidStatus)
                    docVersionsWithError.put(posRes.getDocumentVersion().getId(), posRes
                        .getDocumentVersion());
                  foundError = true;
                  break;
                }
              }
              if (foundError)
                break;
            }
          } // end-for:all-nodeInstances

          // CHECK IF NODE "REGULARLY" FINISHED (check if
          // reviewcycleresultOption/departureDate etc is set up)
          // missing properties are collected as a special error
          if (!foundError) {
            String errorString = "";

            if (res.getReviewCycleNodeResult().getReviewCycleResultOption() == null)
              errorString += "ReviewCycleResultOption was null; ";
            if (res.getReviewCycleNodeResult().isFinished() == false)
              errorString += "ReviewCycleNodeResult.isFinished() is false; ";
            if (res.getReviewCycleNodeResult().getDocumentDepartureDate() == null)
              errorString += "ReviewCycleNodeResult.documentDepatureDate is null;";

            if (!errorString.equals("")
                && !docVersionsWithSpecialError.containsKey(res.getDocumentVersion().getId())) {
              Triple<DocumentVersion, ReviewCycleNodeResult, String> pair =
                  new Triple<DocumentVersion, ReviewCycleNodeResult, String>(res
                      .getDocumentVersion(), res.getReviewCycleNodeResult(), errorString);
              docVersionsWithSpecialError.put(res.getDocumentVersion().getId(), pair);
            }
          }

        } // end-if:cells@position&posres match (both on same cell) => mismatch
        // occured
      } // end-if node posresults don't match document version position's node
      // id
    } // end-for:all-posResults
    log.info(">>>>> >>>>> >>>>> found " + docVersionsWithError.size()
        + " docVersions with Errors:");
    Collection<DocumentVersion> docVersions = docVersionsWithError.values();
    // Regular errors are repaired first, then special errors. verbose is passed through to both
    // repair steps.
    for (DocumentVersion dv : docVersions) {
      log.info(">>>> ERROR IN DOCUMENTVERSION: docVersion=[" + dv.getName() + "] docVerId=["
          + dv.getId() + "]");
      insertRepairDV(dv, verbose);
    }
    log
        .info("... found "
            + docVersionsWithSpecialError.size()
            + " docVersions with regularly finished nodes and missing properties (Special Error w. nodeResults without isFinished/resultOption/depatureDate)");
    Collection<Triple<DocumentVersion, ReviewCycleNodeResult, String>> pairs =
        docVersionsWithSpecialError.values();
    for (Triple<DocumentVersion, ReviewCycleNodeResult, String> pair : pairs) {
      log.info("........ ERROR IN DOCUMENTVERSION: docVersion=["
          + pair.getFirst().getName() + "] docVerId=[" + pair.getFirst().getId() + "] - Cause: "
          + pair.getThird());
      setNodeResultValuesToLastPositionResult(pair.getSecond().getId(), verbose);
    }

    log.info(".... Logging finished ....");

    return;
  }

  /**
   * If the node of the given node result is finished, sets isFinished, the ReviewCycleResultOption
   * and the documentDepartureDate of the node result according to the position result signed last.
   * 
   * @param nodeResultId id of the node result to fix
   * @param verbose if true, the changes are only logged and not stored
   */
  private void setNodeResultValuesToLastPositionResult(Integer nodeResultId, boolean verbose) {
    ReviewCycleNodeResultImpl nodeResult =
        (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.get(nodeResultId);
    Integer documentVersionId = nodeResult.getDocumentVersion().getId();
    log.info(">>>>> Fixing Special error in docVersion=["
        + nodeResult.getDocumentVersion().getName() + "] docVerId=[" + documentVersionId + "]");

    // 1. find the appropriate nodeInstance
    ReviewCycleInstance cycleInstance =
        nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance()
            .getReviewCycleCellInstance().getReviewCycleInstance();
    ReviewCycleNodeInstance nodeInstance =
        reviewCycleNodeInstanceDAO.getUnreleased(cycleInstance, nodeResult.getReviewCycleNode());

    // 2. verify if node is finished
    if (!isNodeFinished(nodeInstance, nodeResult, nodeResult.getDocumentVersion()))
      return;

    // fetch all posResults, search the newest
    Collection<ReviewCyclePositionResult> positionResults =
        nodeResult.getReviewCycleNodePositionResults().values();
    ReviewCyclePositionResult lastPosRes = null;
    // The position result with the latest signature time wins. On equal times the one iterated
    // first is kept.
    for (ReviewCyclePositionResult posRes : positionResults) {
      if (lastPosRes == null || posRes.getSignature().getTime().after(lastPosRes.getSignature()
          .getTime()))
        lastPosRes = posRes;
    }

    // 3. setup isFinished/resultOption/departureDate
    nodeResult.setFinished(true);
    nodeResult.setReviewCycleResultOption(lastPosRes.getReviewCycleResultOption());
    nodeResult.setDocumentDepartureDate(lastPosRes.getSignature().getTime());
    // The format is used only for the log line below.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    log.info(">>>>>>>>>>> Settings for nodeResult: finished=true" + " resultOption=["
        + nodeResult.getReviewCycleResultOption().getName() + " (id="
        + nodeResult.getReviewCycleResultOption().getId() + ")] " + "departureDate=["
        + dateFormat.format(nodeResult.getDocumentDepartureDate()) + "]");

    // verbose only logs the new values. The node result is stored only when verbose is false.
    if (!verbose)
      reviewCycleNodeResultDAO.update(nodeResult);
  }

}
