package at.cdes.controller.actionhandler;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.bo.cycle.ReviewCycleCellConnectionEvaluator;
import at.cdes.bo.cycle.listener.ReviewCycleNodeActionListenerRegistry;
import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCycleEntryStatementResult;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionStatementResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.number.NumberCalculator;
import at.cdes.controller.number.OgnlNumberCalculator;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionResultDAO;
import at.cdes.db.dao.ReviewCycleCellInstanceDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleCommentOptionDAO;
import at.cdes.db.dao.ReviewCycleEntryResultDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.apache.log4j.Logger;

public class ReviewOperationsImpl implements ReviewOperations {

    private DocumentDAO documentDAO;

    private DocumentVersionDAO documentVersionDAO;

    private ReviewCycleEntryResultDAO reviewCycleEntryResultDAO;

    private OgnlNumberCalculator ognlNumberCalculator;

    private ObjectPlannerDAO objectPlannerDAO;

    private ReviewCyclePositionDAO reviewCyclePositionDAO;

    private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;

    private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;

    private ReviewCycleCellResultDAO reviewCycleCellResultDAO;

    private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;

    private ReviewCycleCellConnectionResultDAO reviewCycleCellConnectionResultDAO;

    private ReviewCycleCellConnectionDAO reviewCycleCellConnectionDAO;

    private ReviewCycleCellConnectionEvaluator reviewCycleCellConnectionEvaluator;

    private ReviewCycleCellInstanceDAO reviewCycleCellInstanceDAO;

    private ProjectParticipationDAO projectParticipationDAO;

    private ReviewCycleInstanceDAO reviewCycleInstanceDAO;

    private ObjectDAO objectDAO;

    private TaskOperations taskOperations;

    private AttachmentOperations attachmentOperations;

    private ObjectOperations objectOperations;

    private ReviewCycleCommentOptionDAO reviewCycleCommentOptionDAO;

    private ReviewCycleNodeActionListenerRegistry listenerRegistry;

    private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);

    @Override
    public void restoreDeletedDocument(Integer documentId) {
        // Planner and object are reactivated before the document, so the restored document hangs
        // under active parents.
        DocumentImpl document_init = documentDAO.get(documentId);
        ObjectPlannerImpl objectPlanner = (ObjectPlannerImpl) document_init.getObjectPlanner();
        if (objectPlanner != null && objectPlanner.isInactive()) {
            log.info("restoring invalid objectPlanner id=" + objectPlanner.getId());
            objectPlanner.setInactive(false);
            objectPlannerDAO.update(objectPlanner);
        }
        // The object is only reached through the planner; with no planner, the object step is
        // skipped.
        CDESObjectImpl object = objectPlanner != null ? (CDESObjectImpl) objectPlanner.getObject() : null;
        if (object != null && object.isInactive()) {
            log.info("restoring invalid object id=" + object.getId());
            object.setInactive(false);
            objectDAO.update(object);
        }
        Collection<DocumentImpl> documents = new ArrayList<>();
        boolean restoreAllobjectPlannersDocuments = false;
        // With the flag false, only the requested document is processed and the log shows "1/1".
        int numberOfDocuments = 1;
        if (restoreAllobjectPlannersDocuments) {
            documents.addAll(objectPlanner.getDocuments().values());
            numberOfDocuments = documents.size();
        } else {
            documents.add(document_init);
        }
        int counter = 0;
        for (DocumentImpl document : documents) {
            counter++;
            if (document.isInvalidated()) {
                log.info("restoring invalid document id=" + document.getId());
                document.setInvalidated(false);
                documentDAO.update(document);
            }
            // Logs documentId, the requested id, even when iterating several documents.
            log.info("------ restoring document # " + counter + "/" + numberOfDocuments + " id=" + documentId
                    + " name= " + document.getName());
            DocumentVersion lastDocumentVersion = document.getLastDocumentVersion();
            boolean isLastDocumentVersion = false;
            // Review results are only rolled back when the newest version has status 5. Otherwise
            // the document only gets its invalidated flag cleared.
            if (lastDocumentVersion != null && lastDocumentVersion.getStatus() == 5) {
                Collection<DocumentVersion> documentVersions = document.getDocumentVersions().values();
                for (DocumentVersion documentVersion : documentVersions) {
                    log.info("restoring documentVersion id=" + documentVersion.getId() + " name= "
                            + documentVersion.getName());
                    if (lastDocumentVersion.getId().equals(documentVersion.getId())) {
                        isLastDocumentVersion = true;
                    }
                    // The -9 result is deleted outright. The -10 result is kept, and its option,
                    // status and date are captured here before the node results are rewritten, so
                    // the version can be marked finished again with them.
                    ReviewCyclePositionResult resultInvalidateDocument = getLastReviewCyclePositionResultByOptionValue(documentVersion.getId(),
                            -9);
                    if (resultInvalidateDocument != null) {
                        log.info("deleting resultInvalidateDocument id=" + resultInvalidateDocument.getId());
                        reviewCyclePositionResultDAO.delete(resultInvalidateDocument);
                    }
                    ReviewCyclePositionResult resultInvalidateDocumentVersion = getLastReviewCyclePositionResultByOptionValue(documentVersion.getId(),
                            -10);
                    ReviewCycleResultOption documentVersionIsInvalidatedResultOption = null;
                    boolean documentVersionIsInvalidated = resultInvalidateDocumentVersion != null;
                    Integer documentVersionIsInvalidatedStatus = null;
                    Date documentVersionIsInvalidatedDate = null;
                    if (documentVersionIsInvalidated) {
                        documentVersionIsInvalidatedResultOption = resultInvalidateDocumentVersion.getReviewCycleResultOption();
                        documentVersionIsInvalidatedStatus = resultInvalidateDocumentVersion.getReviewCycleResultOption()
                                .getDocumentVersionStatus();
                        documentVersionIsInvalidatedDate = resultInvalidateDocumentVersion.getResultDate();
                    }
                    ReviewCycleCellResult reviewCycleCellResult = getReviewCycleCellResult(documentVersion.getActualReviewCycleNode()
                            .getReviewCycleCell().getId(), documentVersion.getId());
                    boolean isEndCell = reviewCycleCellResult.getReviewCycleCell().isEndCell();
                    List<ReviewCycleNodeResultImpl> nodeResults = reviewCycleNodeResultDAO.getAllSortedByPosition(documentVersion);
                    // Expects at least one node result per version, sorted by position; an empty
                    // list makes get(-1) throw IndexOutOfBoundsException.
                    ReviewCycleNodeResultImpl lastNodeResult = nodeResults.get(nodeResults.size() - 1);
                    // latest node result before the last one whose option value is not -8
                    ReviewCycleNodeResultImpl lastValidNodeResult = null;
                    // Walks backwards from the second-to-last entry, so the last result itself is
                    // never chosen. For results [A, B, C(-8), D], lastNodeResult is D and
                    // lastValidNodeResult is B; it stays null if every earlier entry has option
                    // value -8.
                    for (int i = nodeResults.size() - 2; i >= 0; i--) {
                        if (nodeResults.get(i).getReviewCycleResultOption().getValue() != -8) {
                            lastValidNodeResult = nodeResults.get(i);
                            break;
                        }
                    }
                    // Read before any node result is changed, because the branches below delete or
                    // rewrite lastNodeResult and still need to know whether the review was open.
                    boolean isOpenReview = false;
                    if (lastNodeResult.getReviewCycleNode().isEndNode()
                            && lastNodeResult.getReviewCycleResultOption() == null) {
                        isOpenReview = true;
                    }
                    if (lastNodeResult.getReviewCycleNode().isEndNode()) {
                        if (lastNodeResult.getReviewCycleResultOption() == null) {
                            log.info("deleting lastNodeResult id=" + lastNodeResult.getId());
                            reviewCycleNodeResultDAO.delete(lastNodeResult);
                            // Deleting the open end-node result makes the previous valid step the
                            // current one again, so its option is cleared.
                            lastValidNodeResult.setReviewCycleResultOption(null);
                            // Only the newest document version is reopened: departure date and
                            // departure object list are cleared and it becomes unfinished. Older
                            // versions keep their finished state.
                            if (isLastDocumentVersion) {
                                lastValidNodeResult.setDocumentDepartureDate(null);
                                lastValidNodeResult.setActiveObjectListOfDocumentDeparture(null);
                                lastValidNodeResult.setFinished(false);
                            }
                            log.info("updaing lastValidNodeResult id=" + lastValidNodeResult.getId());
                            reviewCycleNodeResultDAO.update(lastValidNodeResult);
                        } else if (documentVersionIsInvalidated) {
                            lastNodeResult.setReviewCycleResultOption(documentVersionIsInvalidatedResultOption);
                            lastNodeResult.setDocumentDepartureDate(documentVersionIsInvalidatedDate);
                            lastNodeResult.setFinished(true);
                            log.info("updaing lastNodeResult id=" + lastNodeResult.getId());
                            reviewCycleNodeResultDAO.update(lastNodeResult);
                        } else {
                            lastNodeResult.setReviewCycleResultOption(null);
                            if (isLastDocumentVersion) {
                                lastNodeResult.setDocumentDepartureDate(null);
                                lastNodeResult.setActiveObjectListOfDocumentDeparture(null);
                                lastNodeResult.setFinished(false);
                            } else {
                                // An older version keeps a departure date on its end-node result,
                                // taken from the cell result.
                                lastNodeResult.setDocumentDepartureDate(reviewCycleCellResult.getDocumentDepartureDate());
                            }
                            log.info("updaing lastNodeResult id=" + lastNodeResult.getId());
                            reviewCycleNodeResultDAO.update(lastNodeResult);
                        }
                    }
                    // Mirrors the node-result branches. An open review reopens the cell, an
                    // invalidated version reuses the -10 option, and otherwise the cell takes the
                    // option of the last valid step.
                    if (isOpenReview) {
                        reviewCycleCellResult.setReviewCycleResultOption(null);
                        reviewCycleCellResult.setFinished(false);
                    } else if (documentVersionIsInvalidated) {
                        reviewCycleCellResult.setReviewCycleResultOption(documentVersionIsInvalidatedResultOption);
                    } else {
                        reviewCycleCellResult.setReviewCycleResultOption(lastValidNodeResult.getReviewCycleResultOption());
                        // An end cell keeps its finished flag; any other cell is reopened.
                        if (!isEndCell) {
                            reviewCycleCellResult.setFinished(false);
                        }
                    }
                    reviewCycleCellResultDAO.update(reviewCycleCellResult);
                    // Looks up the unreleased node instance of the last valid step in this review
                    // cycle instance; it is only assigned to the version when the review was open.
                    ReviewCycleNodeInstanceImpl reviewCycleNodeInst = reviewCycleNodeInstanceDAO.getUnreleased(documentVersion.getActualReviewCycleNodeInstance()
                            .getReviewCycleCellInstance().getReviewCycleInstance(),
                            lastValidNodeResult.getReviewCycleNode());
                    int documentVersionStatus;
                    if (isOpenReview) {
                        documentVersion.setActualReviewCycleNodeInstance(reviewCycleNodeInst);
                        documentVersionStatus = 1;
                    } else if (documentVersionIsInvalidated) {
                        // Unboxed into an int, so the -10 option is expected to carry a non-null
                        // document version status.
                        documentVersionStatus = documentVersionIsInvalidatedStatus;
                    } else {
                        // Falls back to status 1 when the option defines no document version
                        // status.
                        documentVersionStatus = lastValidNodeResult.getReviewCycleResultOption()
                                .getDocumentVersionStatus() != null
                                ? lastValidNodeResult.getReviewCycleResultOption().getDocumentVersionStatus().intValue()
                                : 1;
                    }
                    documentVersion.setStatus(documentVersionStatus);
                    documentVersionDAO.update(documentVersion);
                    // Tasks are only rebuilt for the newest version, and only if the cell is still
                    // unfinished or the last valid option finishes the cell.
                    if (isLastDocumentVersion && lastValidNodeResult != null && (!reviewCycleCellResult.isFinished()
                            || lastValidNodeResult.getReviewCycleResultOption() != null
                            && lastValidNodeResult.getReviewCycleResultOption().isFinishCell())) {
                        // Chooses which node result seeds task creation. It is lastNodeResult when
                        // the option finishes the cell, or when the review was not open and the
                        // cell is not an end cell; otherwise it is lastValidNodeResult.
                        if (lastValidNodeResult.getReviewCycleResultOption() != null
                                && lastValidNodeResult.getReviewCycleResultOption().isFinishCell()
                                || !isOpenReview && !isEndCell) {
                            log.info("restoring missing planner tasks for documentVersions id="
                                    + documentVersion.getId() + " lastNodeResult id=" + lastNodeResult.getId());
                            insertCreateMissingTasks(lastNodeResult.getId(), true, 0);
                            // Skips the second insertCreateMissingTasks call, so tasks are created
                            // from exactly one node result.
                            continue;
                        }
                        log.info("restoring missing tasks for documentVersions id=" + documentVersion.getId()
                                + " lastValidNodeResult id=" + lastValidNodeResult.getId());
                        insertCreateMissingTasks(lastValidNodeResult.getId(), true, 0);
                    }
                }
            }
        }
    }

    @Override
    public void updateDocumentVersionNamesOfDocument(Integer documentId) {
        DocumentImpl document = documentDAO.get(documentId);

        Document releasedOrImplDocument = null;

        if (document instanceof DocumentImpl) {
            releasedOrImplDocument = document.getLastReleasedOrImplDocument();
        }
        String documentName = releasedOrImplDocument.getName();

        Collection<DocumentVersion> docVersions = releasedOrImplDocument.getAllDocumentVersions();

        String lastSeperator = null;
        try {
            lastSeperator = ognlNumberCalculator.getLastSeperator(releasedOrImplDocument, releasedOrImplDocument.getDocumentList().getSubProject().getProject());
        } catch (NumberCalculatorException e) {
            e.printStackTrace();
        }

        // Reads the setting from the project of the requested document, not of
        // releasedOrImplDocument.
        boolean isRecalculateNumber = ognlNumberCalculator.isRecalculateNumber(document.getDocumentList().getSubProject().getProject());

        for (DocumentVersion docVersion : docVersions) {

            String docVersionName = null;

            if (!isRecalculateNumber) {
                // For example, document "PLAN-01", last separator "_", parts "A", "." and "1" give
                // "PLAN-01_A.1".
                docVersionName = documentName + lastSeperator + docVersion.getVersionPartA() + docVersion.getVersionPartSeperator() + docVersion.getVersionPartB();
            } else {
                docVersionName = documentName;
            }

            docVersion.setName(docVersionName);
            this.documentVersionDAO.update(docVersion);
        }

        // Picks the DAO update overload that matches the runtime type of the document that was
        // renamed.
        if (releasedOrImplDocument instanceof DocumentImpl) {
            documentDAO.update((DocumentImpl) releasedOrImplDocument);
        } else {
            documentDAO.update((ReleasedDocument) releasedOrImplDocument);
        }
    }

    @Override
    public TemporaryDocumentVersion generateDocumentVersionNumber2(DocumentVersion oldVersion, ReviewCycleCellConnection connection, TemporaryDocumentVersion tdv, Locale locale) {

        // The cell result is looked up for the connection's source cell and the old version,
        // meaning the state the version is leaving.
        ReviewCycleCellResult res = reviewCycleCellResultDAO.get(connection.getSourceCell().getId(), oldVersion.getId());

        NumberCalculator ncalc;
        try {
            ncalc = this.ognlNumberCalculator;
            Project project = oldVersion.getDocument().getDocumentList().getSubProject().getProject();

            tdv.setName(ncalc.getNumber(connection, res, project, tdv));
            tdv.setLastSeperator(
                    ncalc.getLastSeperator(oldVersion.getDocument(), project)
            );

        } catch (NumberCalculatorException e) {
            I18nFactory.getI18n(locale);
            // Any failure of the number pattern surfaces to the caller as an ActionException
            // wrapping the cause.
            throw new ActionException("Das Nummerpattern konnte nicht durchgef\u00fchrt werden", e);
        }

        return tdv;
    }

    @Override
    public ReviewCycleCellResult getReviewCycleCellResult(Integer reviewCycleCellId, Integer documentVersionId) {
        return reviewCycleCellResultDAO.get(reviewCycleCellId, documentVersionId);
    }

    @Override
    public List<ReviewCycleCellResult> getReviewCycleCellResults(Document document) {
        Collection<DocumentVersion> versions = document.getDocumentVersions().values();
        List<ReviewCycleCellResult> ret = new ArrayList<ReviewCycleCellResult>(versions.size());
        for (DocumentVersion dv : versions) {
            ret.add(getReviewCycleCellResult(dv.getActualReviewCycleNode().getReviewCycleCell().getId(), dv.getId()));
        }
        return ret;
    }

    public void setReviewCycleCellConnectionResultDAO(ReviewCycleCellConnectionResultDAO reviewCycleCellConnectionResultDAO) {
        this.reviewCycleCellConnectionResultDAO = reviewCycleCellConnectionResultDAO;
    }

    public void setReviewCycleCellConnectionEvaluator(ReviewCycleCellConnectionEvaluator reviewCycleCellConnectionEvaluator) {
        this.reviewCycleCellConnectionEvaluator = reviewCycleCellConnectionEvaluator;
    }

    public void setReviewCycleCellConnectionDAO(ReviewCycleCellConnectionDAO reviewCycleCellConnectionDAO) {
        this.reviewCycleCellConnectionDAO = reviewCycleCellConnectionDAO;
    }

    public void setOgnlNumberCalculator(OgnlNumberCalculator numberCalculatorFactory) {
        this.ognlNumberCalculator = numberCalculatorFactory;
    }

    public void setReviewCycleCellInstanceDAO(ReviewCycleCellInstanceDAO reviewCycleCellInstanceDAO) {
        this.reviewCycleCellInstanceDAO = reviewCycleCellInstanceDAO;
    }

    public void setTaskOperations(TaskOperations taskOperations) {
        this.taskOperations = taskOperations;
    }

    public void setObjectOperations(ObjectOperations objectOperations) {
        this.objectOperations = objectOperations;
    }

    @Override
    public ReviewCyclePosition getReviewCyclePositionByNodeInstancePpRealm(ReviewCycleNodeInstance nodeInstance, Integer projectParticipationId, Integer realmId) {
        return reviewCyclePositionDAO.getByNodeInstancePpRealm(nodeInstance, projectParticipationId, realmId);
    }

    @Override
    public ReviewCyclePositionResult getReviewCyclePositionResult(Integer id) {
        return reviewCyclePositionResultDAO.get(id);
    }

    public ProjectParticipationDAO getProjectParticipationDAO() {
        return projectParticipationDAO;
    }

    public void setProjectParticipationDAO(ProjectParticipationDAO projectParticipationDAO) {
        this.projectParticipationDAO = projectParticipationDAO;
    }

    public void setReviewCycleInstanceDAO(ReviewCycleInstanceDAO reviewCycleInstanceDAO) {
        this.reviewCycleInstanceDAO = reviewCycleInstanceDAO;
    }

    public void setAttachmentOperations(AttachmentOperations attachmentOperations) {
        this.attachmentOperations = attachmentOperations;
    }

    @Override
    public ReviewCycleNodeInstanceRelease getReleasedReviewCycleNodeInstance3(Integer reviewCycleNodeId, Integer actualReviewCycleReleaseId) {
        // Argument order differs from this method's parameters: the DAO takes the release id
        // first.
        return reviewCycleNodeInstanceDAO.getReleased(actualReviewCycleReleaseId, reviewCycleNodeId);
    }

    @Override
    public ReviewCycleCellInstanceRelease getReleasedReviewCycleCellInstance(Integer reviewCycleCellId, Integer reviewCycleInstanceReleaseId) {
        // The DAO takes the release id first, then the cell id.
        return reviewCycleCellInstanceDAO.getReleased(reviewCycleInstanceReleaseId, reviewCycleCellId);
    }

    public void setObjectDAO(ObjectDAO objectDAO) {
        this.objectDAO = objectDAO;
    }


    public void setReviewCycleCommentOptionDAO(ReviewCycleCommentOptionDAO reviewCycleCommentOptionDAO) {
        this.reviewCycleCommentOptionDAO = reviewCycleCommentOptionDAO;
    }

    @Override
    public ReviewCycleCellConnectionResult getReviewCycleCellConnectionResult(Integer id) {
        return reviewCycleCellConnectionResultDAO.get(id);
    }

    @Override
    public ReviewCycleCellConnectionResult getReviewCycleCellConnectionResultByDocumentVersion(Integer documentVersionId) {
        // Looks up the connection result by the version it produced, the destination side.
        return reviewCycleCellConnectionResultDAO.getByDestinationDocumentVersion(documentVersionId);
    }

    @Override
    public ReviewCycleEntryResult getReviewCycleEntryResult(Integer id) {
        return reviewCycleEntryResultDAO.get(id);
    }

    @Override
    public ReviewCycleEntryResult getReviewCycleEntryResultByDocumentVersion(Integer documentVersionId) {
        return reviewCycleEntryResultDAO.getByDocumentVersion(documentVersionId);
    }

    @Override
    public ReviewCycleEntryStatementResult getReviewCycleEntryStatementResult(Integer id) {
        return reviewCycleEntryResultDAO.getStatementResult(id);
    }

    @Override
    public ReviewCycleCellConnectionStatementResult getReviewCycleCellConnectionStatementResult(
            Integer id) {
        return reviewCycleCellConnectionResultDAO.getStatementResult(id);
    }

    public void setListenerRegistry(ReviewCycleNodeActionListenerRegistry listenerRegistry) {
        this.listenerRegistry = listenerRegistry;
    }

}
