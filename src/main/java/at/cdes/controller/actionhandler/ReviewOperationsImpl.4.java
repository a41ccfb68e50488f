package at.cdes.controller.actionhandler;

import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionResultDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.apache.log4j.Logger;

/**
 * Applies a review cycle result option to a document version. Depending on which of the cycle's
 * configured options matches, the version is deleted, invalidated or aborted, and tasks are
 * generated or removed accordingly.
 */
public class ReviewOperationsImpl implements ReviewOperations {
    
    private DocumentDAO documentDAO;
    private DocumentVersionDAO documentVersionDAO;
    private ObjectPlannerDAO objectPlannerDAO;
    private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
    private ReviewCycleCellResultDAO reviewCycleCellResultDAO;
    private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
    private ReviewCycleCellConnectionResultDAO reviewCycleCellConnectionResultDAO;
    private ReviewCycleInstanceDAO reviewCycleInstanceDAO;
    private TaskOperations taskOperations;
  
    private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);

    @Override
    public DocumentVersion invalidateDocumentVersion2(DocumentVersion documentVersion, ReviewCycleResultOption reviewCycleResultOption,
                                                      ReleasedObjectList activeObjectList, ReviewCycleNodeInstanceRelease nodeInstanceRelease,
                                                      boolean isInvalidationUpload, boolean reactivateLastReleasedVersion) {
        ReviewCycleNodeResultImpl nodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.get(nodeInstanceRelease.getReviewCycleNode(), documentVersion);
        ReviewCycle cycle = nodeResult.getReviewCycleNode().getReviewCycleCell().getReviewCycle();
        // This is read before the node is finished. Line 99 reassigns it to the source version's
        // released node instance.
        ReviewCycleNodeInstanceRelease lastNodeInstance = (ReviewCycleNodeInstanceRelease) nodeInstanceRelease.getReviewCycleCellInstance().getLastReviewCycleNodeInstance();

        nodeResult.setReviewCycleResultOption(reviewCycleResultOption);

        taskOperations.removeTasks(documentVersion);
        finishReviewCycleNode(nodeInstanceRelease, nodeResult, activeObjectList, documentVersion, lastNodeInstance);

        ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(activeObjectList.getId(), documentVersion.getDocument().getObjectPlanner().getId());

        DocumentImpl document = (DocumentImpl) documentVersion.getDocument();
        DocumentVersion sourceDocumentVersion = null;
        // Null when no connection result has this version as its destination. In that case the
        // deletion path falls back to an entry task.
        ReviewCycleCellConnectionResult cellConnectionResult = reviewCycleCellConnectionResultDAO.getByDestinationDocumentVersion(documentVersion.getId());
        if (cellConnectionResult != null) {
            sourceDocumentVersion = cellConnectionResult.getSourceDocumentVersion();
        }
        // The document leaves its node only when this is not the cell's last node instance and at
        // least one of three things holds: a released planner exists, the cycle has no document
        // invalidation option, or the chosen option is not that option. So without a released
        // planner, a document invalidation result keeps the document on its node.
        if (!lastNodeInstance.getId().equals(nodeInstanceRelease.getId()) && (rop != null || cycle.getDocumentInvalidationOption() == null || !cycle.getDocumentInvalidationOption().getId().equals(reviewCycleResultOption.getId()))) {
            // document departs node
            moveDocumentVersionToNode(nodeInstanceRelease, lastNodeInstance, activeObjectList, nodeResult, documentVersion);
        }
        // The branches below are exclusive, and deletion is checked first. An option id matching
        // both the deletion and the invalidation option is handled as a deletion.
        if (cycle.getDocumentVersionDeletedOption() != null && cycle.getDocumentVersionDeletedOption().getId().equals(reviewCycleResultOption.getId())) {
            // document version is deleted
            document.getDocumentVersions().remove(documentVersion.getId());
            if (document.getDeletedDocumentVersions() == null) {
                document.setDeletedDocumentVersions(new HashMap<>());
            }
            document.getDeletedDocumentVersions().put(documentVersion.getId(), documentVersion);
            if (document.getDocumentVersions().size() == 0) {
                document.setVersionSet(false);
            }
            documentDAO.update(document);

            if (sourceDocumentVersion == null || reactivateLastReleasedVersion) {
                // generate review cycle entry task for the document
                ReleasedDocumentList docListRel = activeObjectList.getSubProject().getActiveDocumentList();
                if (docListRel != null) {
                    ReleasedDocument docRel = documentDAO.getReleased(document.getId(), docListRel.getId());
                    // An entry task is generated only when the document has a released entry with
                    // a start date and no versions left, which line 82 marks by clearing
                    // versionSet.
                    if (docRel != null && docRel.getStartDate() != null && !document.isVersionSet()) {
                        taskOperations.generateReviewCycleEntryTask(rop, document);
                    }
                }
            } else {
                // generate select cell task for the source document version on its actual node instance
                ReviewCycleNodeInstance versionNodeInstance = sourceDocumentVersion.getActualReviewCycleNodeInstance();
                // Assumes a released instance exists for the active object list.
                ReviewCycleInstanceRelease instanceReleased = reviewCycleInstanceDAO.getReleased(activeObjectList.getId(), versionNodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId());
                lastNodeInstance = getReleasedReviewCycleNodeInstance3(sourceDocumentVersion.getActualReviewCycleNode().getId(), instanceReleased.getId());
                taskOperations.generateSelectCellTask(activeObjectList, sourceDocumentVersion, lastNodeInstance, false, false, true);
            }
            if (reactivateLastReleasedVersion && sourceDocumentVersion != null && (sourceDocumentVersion.getStatus() == 4 || sourceDocumentVersion.getStatus() == 10)) {
                log.info("Reactivating previous documentVersion");
                // reactivate previous documentVersion
                List<ReviewCycleNodeResultImpl> nodeResults = reviewCycleNodeResultDAO.getAllSortedByPosition(sourceDocumentVersion);
                // Assumes the source version has at least one node result; an empty list throws
                // here. The list is sorted by position, so this is the latest node result.
                ReviewCycleNodeResultImpl lastNodeResult = nodeResults.get(nodeResults.size()-1);
                ReviewCycleResultOption lastStatusChangingPositionResultOption = null;
                ReviewCycleResultOption lastResultOptionBeforeInvalidation = null;
                // Scans every position result in position order and keeps the last match. For
                // example, options with statuses 1, null and 4 in that order leave the
                // status-changing option at status 1 and the option before invalidation at the
                // null-status one.
                for (ReviewCycleNodeResultImpl nodeRes : nodeResults) {
                    List<ReviewCyclePositionResult> positionResults = new ArrayList<ReviewCyclePositionResult>(nodeRes.getReviewCycleNodePositionResults().values());
                    for (ReviewCyclePositionResult posRes : positionResults) {
                        if (posRes.getReviewCycleResultOption() != null && posRes.getReviewCycleResultOption().getDocumentVersionStatus() != null && posRes.getReviewCycleResultOption().getDocumentVersionStatus().intValue() != 4) {
                            lastStatusChangingPositionResultOption = posRes.getReviewCycleResultOption();
                            log.info("found resultOption with statusChange=["+posRes.getReviewCycleResultOption().getDocumentVersionStatus()+"]");
                        }
                        if (posRes.getReviewCycleResultOption() != null && (posRes.getReviewCycleResultOption().getDocumentVersionStatus() == null || posRes.getReviewCycleResultOption().getDocumentVersionStatus().intValue() != 4)) {
                            lastResultOptionBeforeInvalidation = posRes.getReviewCycleResultOption();
                        }
                    }
                }
                if (sourceDocumentVersion.getStatus() == 4 || sourceDocumentVersion.getStatus() == 10
                        || sourceDocumentVersion.getStatus() == 12) {
                    if (lastResultOptionBeforeInvalidation != null) {
                        ReviewCycleCellResult cellResult = lastNodeResult.getReviewCycleCellResult();
                        cellResult.setReviewCycleResultOption(lastResultOptionBeforeInvalidation);
                        // On an end node the cell result also loses its next cell and departure
                        // date, so it no longer reads as departed.
                        if (lastNodeResult.getReviewCycleNode().isEndNode()) {
                            cellResult.setNextReviewCycleCell(null);
                            cellResult.setDocumentDepartureDate(null);
                        }
                        reviewCycleCellResultDAO.update(cellResult);
                    }
                    // Only statuses 1, 2 or 3 are restored from the last status-changing option;
                    // any other value, or no such option, resets the version to 1. For example, a
                    // last status of 5 gives 1.
                    if (lastStatusChangingPositionResultOption != null && (lastStatusChangingPositionResultOption.getDocumentVersionStatus().intValue() == 1 ||
                            lastStatusChangingPositionResultOption.getDocumentVersionStatus().intValue() == 2 || lastStatusChangingPositionResultOption.getDocumentVersionStatus().intValue() == 3)) {
                        sourceDocumentVersion.setStatus(lastStatusChangingPositionResultOption.getDocumentVersionStatus());
                    } else {
                        sourceDocumentVersion.setStatus(1);
                    }
                    sourceDocumentVersion = documentVersionDAO.update(sourceDocumentVersion);

                    // If the latest node result holds a result option, it is reopened in place.
                    // Otherwise, given at least two results, the one before it is reopened, the
                    // latest is deleted, and the version is pointed back at that node's unreleased
                    // instance.
                    if (lastNodeResult.getReviewCycleResultOption() != null) {
                        // the last node result holds a result option: reopen it
                        lastNodeResult.setReviewCycleResultOption(null);
                        lastNodeResult.setFinished(false);
                        lastNodeResult.setDocumentDepartureDate(null);
                        lastNodeResult.setActiveObjectListOfDocumentDeparture(null);
                        lastNodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.update(lastNodeResult);
                        insertCreateMissingTasks(lastNodeResult.getId(), true, 0);
                    } else if (nodeResults.size() >= 2 && sourceDocumentVersion.getStatus() != 10
                            && sourceDocumentVersion.getStatus() != 12) {
                        // no result option on the last node result: reopen the node result before it and move the document back there
                        ReviewCycleNodeResultImpl lastActiveNodeResult = nodeResults.get(nodeResults.size()-2);
                        lastActiveNodeResult.setReviewCycleResultOption(null);
                        lastActiveNodeResult.setFinished(false);
                        lastActiveNodeResult.setDocumentDepartureDate(null);
                        lastActiveNodeResult.setActiveObjectListOfDocumentDeparture(null);
                        lastActiveNodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.update(lastActiveNodeResult);

                        // Deleted only after the previous node result has been reopened and saved.
                        reviewCycleNodeResultDAO.delete(lastNodeResult);

                        ReviewCycleNodeInstanceImpl actualNodeInstance = reviewCycleNodeInstanceDAO.getUnreleased(
                                sourceDocumentVersion.getActualReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance(), lastActiveNodeResult.getReviewCycleNode());
                        sourceDocumentVersion.setActualReviewCycleNodeInstance(actualNodeInstance);
                        sourceDocumentVersion = documentVersionDAO.update(sourceDocumentVersion);

                        insertCreateMissingTasks(lastActiveNodeResult.getId(), true, 0);
                    }
                    // Links the reactivated version to the invalidated one. The updated instance
                    // replaces the local one and is the one returned.
                    documentVersion.setReactivatedDocumentVersion(sourceDocumentVersion);
                    documentVersion = documentVersionDAO.update(documentVersion);
                }
            }
        } else if (cycle.getDocumentVersionInvalidationOption() != null && cycle.getDocumentVersionInvalidationOption().getId().equals(reviewCycleResultOption.getId()) && !isInvalidationUpload &&
                (documentVersion.getLastDocumentVersionRevision() == null || documentVersion.getLastDocumentVersionRevision().isDeleted() || documentVersion.getLastDocumentVersionRevision().isInvalidatedAll())
                && taskOperations.getSelectCellConnectionTasksForDocument(documentVersion.getDocument().getId()).size() == 0) {
            // documentVersion invalidation: generate select cell task
            taskOperations.generateSelectCellTask(activeObjectList, documentVersion, lastNodeInstance, false, false, true);
        } else if ((cycle.getDocumentInvalidationOption() != null && cycle.getDocumentInvalidationOption().getId().equals(reviewCycleResultOption.getId())) ||
                (cycle.getDocumentVersionAbortedOption() != null && cycle.getDocumentVersionAbortedOption().getId().equals(reviewCycleResultOption.getId()))) {
            // document invalidation or abort: remove the document's tasks
            if (sourceDocumentVersion != null) {
                // The source version's tasks are removed before the document-wide task deletion.
                taskOperations.removeTasks(sourceDocumentVersion);
            }
            taskOperations.deleteDocumentTasks(document.getId());
        }
        return documentVersion;
    }

}
