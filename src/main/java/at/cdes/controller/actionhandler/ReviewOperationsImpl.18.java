package at.cdes.controller.actionhandler;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.bo.data.MatrixEditItem;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionResultImpl;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionStatementResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.object.ObjectList;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.number.NumberCalculator;
import at.cdes.controller.number.OgnlNumberCalculator;
import at.cdes.db.dao.DocumentRefDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.util.TapestryI18nHelper;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import org.apache.log4j.Logger;

/**
 * Implements review operations: checking stored node results for inconsistencies,
 * counting and listing document versions, generating revision numbers, and signing a
 * document version upload together with the invalidation of the old version.
 */
public class ReviewOperationsImpl implements ReviewOperations {

    private DocumentRefDAO documentRefDAO;
    private DocumentVersionDAO documentVersionDAO;
    private OgnlNumberCalculator ognlNumberCalculator;
    private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
    private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
    private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
    private ReviewCycleInstanceDAO reviewCycleInstanceDAO;

    private final static Logger log = Logger.getLogger(ReviewOperationsImpl.class);

    @Override
    public void deleteInconsistentNodeResults( boolean verbose) {
        Calendar start = Calendar.getInstance();
        // Calendar months are zero-based. This set call does not clear seconds and milliseconds,
        // so they keep the values of the current time.
        start.set(2008, 11, 14, 21, 00); // all positionResults, which are signed after: 2008, 11, 14, 21, 00

        //get Calendar for Query
        Calendar end = Calendar.getInstance();

        Integer deleteCounter = 0;
        Integer deleteCanceledCounter = 0;
        Integer affectedDocVersionsCounter = 0;
        Integer affectedDocVersionsWithSubsequentCounter = 0;
        Integer affectedNodeResultMissingDataCounter = 0;

        // find all positionResults signed after the start-date. their documentVersions will later be searched for incorrect nodeResults
        List<ReviewCyclePositionResultImpl> positionResults = reviewCyclePositionResultDAO.getAllSignedWithinTime(start.getTime(), end.getTime());
        log.info(">>>>> >>>>> >>>>> starting check for inconsistent nodeResults");

        // collect each documentVersion only once
        HashMap<Integer, DocumentVersion> docVersionsWithError = new HashMap<Integer, DocumentVersion>();
        // A version signed in several position results appears only once, and the first result
        // seen supplies the entry. HashMap values come back in no defined order, so versions are
        // checked in arbitrary order.
        for (ReviewCyclePositionResultImpl res : positionResults) {
            if (docVersionsWithError.containsKey(res.getDocumentVersion().getId())) {
                continue;
            }
            docVersionsWithError.put(res.getDocumentVersion().getId(), res.getDocumentVersion());
        }

        log.info(">>>>> >>>>> >>>>> found " + docVersionsWithError.size() + " docVersions to check for inconsistent nodeResults");

        Collection<DocumentVersion> docVersions = docVersionsWithError.values();

        for (DocumentVersion docVersion : docVersions) {
            log.info("*************************************************************");
            log.info(">>>> CHECKING DOCUMENTVERSION: docVersion=[" + docVersion.getName() + "] docVerId=[" + docVersion.getId() + "]");
            // Every link of this chain must be non-null. The subproject also supplies the active
            // object list used for the release lookups.
            SubProject sp = docVersion.getDocument().getObjectPlanner().getObject().getObjectList().getSubProject();
            log.info("subProject=[" + sp.getCode() + " " + sp.getName() + " (" + sp.getId() + ")] project=[" + sp.getProject().getCode() + " " + sp.getProject().getName() + " (" + sp.getProject().getId() + ")] network=[" + sp.getProject().getNetwork().getName() + " (" + sp.getProject().getNetwork().getId() + ")]");

            boolean docVersionAffected = false; // if the documentVersion contains incorrect nodeResults
            boolean docVersionsActualNodeInstanceIsFinished = false;
            boolean allLatestNodesAreFinished = true; // for the case if a later nodeResult is not finished
            int dv_Status = docVersion.getStatus();
            boolean hasInvalidStatus = false;
            if (dv_Status == 7 || dv_Status == 4 || dv_Status == 5) {
                hasInvalidStatus = true;
            }
            if (hasInvalidStatus) {
                log.info(">>>> To the actual docVersion is invalidated or deleted !!");
            }

            DocumentVersion lastDocumentVersion = docVersion.getDocument().getLastDocumentVersion();
            // Status 2 or 3 of the last version, together with an unfinished actual node, turns
            // each planned deletion for this version into a canceled one.
            boolean lastDocumentVersionIsReleased = lastDocumentVersion.getStatus() == 2 || lastDocumentVersion.getStatus() == 3;

            int actualDocVersionIndex = -1;
            List<DocumentVersion> otherDocVersions = docVersion.getDocument().getDocumentVersionsSortedByVersion();
            int i = -1;
            for (DocumentVersion otherDocVersion : otherDocVersions) {
                i++;
                if (docVersion.getId().equals(otherDocVersion.getId())) {
                    actualDocVersionIndex = i; // index, where actual docVersion is found
                }
                log.info(" - otherDocVersion= " + otherDocVersion.getVersionPart());
            }
            // This is the number of versions sorted after this one. Example: with five versions
            // and this one at index 2, i ends at 4, so 4 - 2 = 2. An empty list gives -1 - (-1) =
            // 0. If the version is absent from its own list, the result counts all versions.
            int subsequentDocVersions = (i - actualDocVersionIndex);

            ObjectList activeObjectList = sp.getActiveObjectList();

            // The actual node instance must be set. Its position is the boundary between nodes
            // whose results are kept or thinned and nodes whose results are all deleted.
            ReviewCycleNodeInstance docVersionsActualNodeInstance = docVersion.getActualReviewCycleNodeInstance();
            Integer docVersionsActualNodePosition = docVersionsActualNodeInstance.getReviewCycleNode().getPosition();
            log.info(">>>> docVersionsActualNodeInstanceName=[" + docVersionsActualNodeInstance.getReviewCycleNode().getName() + "] docVersionsActualNodePosition=[" + docVersionsActualNodePosition + "]");


            // Nodes are walked in position order, and that order matters.
            // docVersionsActualNodeInstanceIsFinished is only set once the actual node is reached.
            // So deletions planned for earlier nodes still see it as false, and they are canceled
            // whenever the last document version has status 2 or 3.
            Collection<ReviewCycleNodeInstance> nodeInstances = docVersionsActualNodeInstance.getReviewCycleCellInstance().getReviewCycleNodeInstancesSortedByPosition();
            for (ReviewCycleNodeInstance nodeInstance : nodeInstances) {
                log.info(">>>> CHECKING nodeInstance: name=[" + TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName()) + "] position=[" + nodeInstance.getReviewCycleNode().getPosition() + "]");
                // A released cycle instance must exist for the active object list, because its id
                // is read without a check.
                ReviewCycleInstanceRelease cycleInstRel = reviewCycleInstanceDAO.getReleased(activeObjectList.getId(), nodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId());
                reviewCycleNodeInstanceDAO.getReleased(cycleInstRel.getId(), nodeInstance.getReviewCycleNode().getId());
                Integer nodePosition = nodeInstance.getReviewCycleNode().getPosition();
                boolean isDocVersionsActualNodeInstance = docVersionsActualNodeInstance.getId().equals(nodeInstance.getId());

                List<ReviewCycleNodeResult> nodeResults = reviewCycleNodeResultDAO.getAll(nodeInstance.getReviewCycleNode(), docVersion);
                // A node without results is skipped and changes neither allLatestNodesAreFinished
                // nor the actual-node flag.
                if (nodeResults == null || nodeResults.isEmpty()) {
                    log.info("No reviewCycleNodeResults found");
                    continue;
                }

                log.info(nodeResults.size() + " reviewCycleNodeResults found");
                if (nodeResults.size() > 1) {
                    // The latest result is read separately from the list. It is the one kept at
                    // positions 2 up to the actual node, and its finished state alone decides
                    // allLatestNodesAreFinished and docVersionsActualNodeInstanceIsFinished.
                    ReviewCycleNodeResult latestNodeResult = reviewCycleNodeResultDAO.get(nodeInstance.getReviewCycleNode(), docVersion);
                    boolean latestNodeIsFinished = isNodeFinishedConsideringNodeResult(nodeInstance, latestNodeResult, docVersion);
                    if (!latestNodeIsFinished) {
                        allLatestNodesAreFinished = false;
                    }else{
                        //check for missing reviewCycle result data
                        String missingNodeResultDataErrorString="";
                        if (latestNodeResult.getReviewCycleResultOption() == null) {
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"reviewCycleResultOption is null; ";                                             
                        } 
                        if (!latestNodeResult.isFinished() == true){
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"finished is false; ";
                        }
                        
                        if (latestNodeResult.getDocumentDepartureDate() == null){
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"documentDepatureDate is null; ";
                        }
                        
                        if (latestNodeResult.getActiveObjectListOfDocumentDeparture() == null){
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"activeObjectListOfDocumentDeparture is null;";
                        }
                        
                        //incorrect nodeResult found
                        if (missingNodeResultDataErrorString.length() > 0 && nodePosition > 1 && nodePosition <= docVersionsActualNodePosition) {
                            // The missing-data count skips end-of-cell nodes, but the line below
                            // logs them anyway. Only finished latest results at positions 2 up to
                            // the actual node are checked.
                            if (!nodeInstance.getReviewCycleNode().isEndOfCell()){ //no check in the end-node
                                affectedNodeResultMissingDataCounter++; 
                            }
                            
                            log.info("++ actual finished nodeResult has missing data:"+missingNodeResultDataErrorString);
                        }
                    }

                    if (isDocVersionsActualNodeInstance && latestNodeIsFinished) {
                        docVersionsActualNodeInstanceIsFinished = true;
                    }
                    // Results at position 1 are never deleted. At positions after the actual node,
                    // every result is deleted. At positions 2 up to the actual node, every result
                    // except latestNodeResult is deleted, matched by id. In the condition below,
                    // && binds before ||, which gives exactly this grouping.
                    for (ReviewCycleNodeResult nodeResult : nodeResults) {
                        boolean nodeIsFinished = isNodeFinishedConsideringNodeResult(nodeInstance, nodeResult, docVersion);
                        log.info(">> reviewCycleNodeResultId [" + nodeResult.getId() + "] ArrivalDate= " + nodeResult.getDocumentArrivalDate() + " nodeIsFinished=" + nodeIsFinished + " of node [" + nodeInstance.getReviewCycleNode().getName() + "] position=[" + nodePosition + "]");

// should delete nodeResult?
                        if ((nodePosition > 1 && nodePosition > docVersionsActualNodePosition)
                                || (nodePosition > 1 && nodePosition <= docVersionsActualNodePosition) && !nodeResult.getId().equals(latestNodeResult.getId())) {

                            // A canceled deletion still marks the version as affected, and it is
                            // counted separately from real deletions.
                            if (!docVersionsActualNodeInstanceIsFinished && lastDocumentVersionIsReleased) {
                                log.info(">>>> CANCELING planed DELETING of reviewCycleNodeResultId [" + nodeResult.getId() + "] of node [" + TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName()) + "] position=[" + nodePosition + "] because lastDocumentVersionIsReleased and docVersionsActualNodeInstance is not finished");
                                docVersionAffected = true;
                                deleteCanceledCounter++;
                                continue;
                            }
// delete nodeResult!
                            log.info(">>>> DELETING reviewCycleNodeResultId [" + nodeResult.getId() + "] of node [" + TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName()) + "] position=[" + nodePosition + "]");
                            docVersionAffected = true;
                            deleteCounter++;
                            // With verbose set, this method is a dry run: every planned deletion
                            // is still counted and logged, but nothing is removed.
                            if (!verbose) {
                                deleteReviewCycleNodeResultWithSubElements(nodeResult, false);
                            }

                        } else {
                            log.info(">>>> NO ACTION for reviewCycleNodeResultId [" + nodeResult.getId() + "] of node [" + TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName()) + "] position=[" + nodePosition + "]: nodePosition == 1 OR latestNodeResult");
                        }
                    }
                } else { //equals nodeResults.size() == 1

                    ReviewCycleNodeResult nodeResult = nodeResults.get(0);
                    boolean nodeIsFinished = isNodeFinishedConsideringNodeResult(nodeInstance, nodeResult, docVersion);
                    if (!nodeIsFinished) {
                        allLatestNodesAreFinished = false;
                    }else{
                 //check for missing reviewCycle result data
                        String missingNodeResultDataErrorString="";
                        if (nodeResult.getReviewCycleResultOption() == null) {
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"reviewCycleResultOption is null; ";                                             
                        } 
                        if (!nodeResult.isFinished() == true){
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"finished is false; ";
                        }
                        
                        if (nodeResult.getDocumentDepartureDate() == null){
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"documentDepatureDate is null; ";
                        }
                        
                        if (nodeResult.getActiveObjectListOfDocumentDeparture() == null){
                            missingNodeResultDataErrorString = missingNodeResultDataErrorString +"activeObjectListOfDocumentDeparture is null;";
                        }
                        
                        //incorrect nodeResult found
                        if (missingNodeResultDataErrorString.length() > 0 && nodePosition > 1 && nodePosition <= docVersionsActualNodePosition) {
                            if (!nodeInstance.getReviewCycleNode().isEndOfCell()){ //no check in the end-node
                                affectedNodeResultMissingDataCounter++; 
                            }
                            
                            log.info("++ actual finished nodeResult has missing data:"+missingNodeResultDataErrorString);
                        }
                    }

                    if (isDocVersionsActualNodeInstance && nodeIsFinished) {
                        docVersionsActualNodeInstanceIsFinished = true;
                    }

                    log.info(">> reviewCycleNodeResultId [" + nodeResult.getId() + "] ArrivalDate= " + nodeResult.getDocumentArrivalDate() + " nodeIsFinished=" + nodeIsFinished + " of node [" + TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName()) + "] position=[" + nodePosition + "]");

// should delete nodeResult?
                    if (((nodePosition > 1) && (nodePosition > docVersionsActualNodePosition))) {

                        if (!docVersionsActualNodeInstanceIsFinished && lastDocumentVersionIsReleased) {
                            log.info(">>>> CANCELING planed DELETING of reviewCycleNodeResultId [" + nodeResult.getId() + "] of node [" + TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName()) + "] position=[" + nodePosition + "] because lastDocumentVersionIsReleased and docVersionsActualNodeInstance is not finished");
                            docVersionAffected = true;
                            deleteCanceledCounter++;
                            continue;
                        }
// delete nodeResult!
                        log.info(">>>> DELETING reviewCycleNodeResultId [" + nodeResult.getId() + "] of node [" + TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName()) + "] position=[" + nodePosition + "]");
                        docVersionAffected = true;
                        deleteCounter++;
                        if (!verbose) {
                            deleteReviewCycleNodeResultWithSubElements(nodeResult, false);
                        }
                    } else {
// no action
                        log.info(">>>> This node is OK");
                    }
                }
            }

            if (docVersionAffected) {
                log.info("----++++> This docVersion has inconsistent nodeResults !!");
                affectedDocVersionsCounter++;
                // Subsequent versions are reported only when at least one node's latest result was
                // not finished. Nodes without any results never clear allLatestNodesAreFinished.
                if (subsequentDocVersions > 0 && !allLatestNodesAreFinished) {
                    log.info("--------> To the actual docVersion there exist " + subsequentDocVersions + " subsequent docVersions, which are invalid !!");
                    affectedDocVersionsWithSubsequentCounter++;
                } else {
                    log.info("--------> To the actual docVersion there exist NO subsequent docVersions, which are invalid !!");
                }
            }
        }

        log.info(">>>>> >>>>> >>>>> FINISHED check for inconsistent nodeResults");
        log.info(">>>> " + affectedDocVersionsCounter + " documentVersions have inconsistent nodeResults !!");
        log.info(">>>> " + affectedDocVersionsWithSubsequentCounter + " documentVersions have subsequent docVersions, which are invalid !!");
        log.info(">>>> CANCELED " + deleteCanceledCounter + " planed DELETING of inconsistent nodeResults because lastDocumentVersionIsReleased and docVersionsActualNodeInstance is not finished!!");
        log.info(">>>> DELETED " + deleteCounter + " inconsistent nodeResults !!");
        log.info(">>>> There are " + affectedNodeResultMissingDataCounter +" nodeResults with missing data !!");
        log.info(">>>>> >>>>> >>>>> FINISHED report of check for inconsistent nodeResults");
    }

    @Override
    public Integer getNumberOfDocumentVersionsOfProjectWithinTime(Integer projectId, Calendar activeMonth) {
        List versions = documentVersionDAO.getAllOfProjectWithinTime(projectId, activeMonth);
        // No versions yields null, not zero, so callers must handle null.
        if (versions == null || versions.size() == 0) {
            return null;
        } else {
            return versions.size();
        }
    }

    @Override
    public ReviewCyclePositionResult getLastReviewCyclePositionResultByOptionValue(Integer documentVersionId, int statusValue){
        return reviewCyclePositionResultDAO.getLastByOptionValue(documentVersionId, statusValue);
    }

    @Override
    public List getAllDocumentRefsFromDocument(Integer docImplId){
        return documentRefDAO.getAllFromDocument(docImplId);
    }

    @Override
    public TemporaryDocumentVersion generateDocumentVersionRevisionNumber(Integer revisedDocumentVersionId, TemporaryDocumentVersion temporaryDocumentVersion){
        // The passed temporary version is filled in place and returned. Name, alternative name,
        // version parts and separator come from the revised version.
        DocumentVersion revisedDocumentVersion = getDocumentVersion(revisedDocumentVersionId);
        temporaryDocumentVersion.setName(revisedDocumentVersion.getName());
        temporaryDocumentVersion.setAlternativeName(revisedDocumentVersion.getAlternativeName());
        temporaryDocumentVersion.setVersionPartA(revisedDocumentVersion.getVersionPartA());
        temporaryDocumentVersion.setVersionPartB(revisedDocumentVersion.getVersionPartB());
        temporaryDocumentVersion.setVersionPartSeperator(revisedDocumentVersion.getVersionPartSeperator());
        //then get the last seperator from the project's number calculator

        NumberCalculator ncalc = ognlNumberCalculator;
        Project project = revisedDocumentVersion.getDocument().getDocumentList().getSubProject().getProject();
        try{
        // The project's number calculator is asked for the last separator with a null first
        // argument. A NumberCalculatorException is rethrown as an ActionException.
        temporaryDocumentVersion.setLastSeperator(ncalc.getLastSeperator(null, project));
        } catch(NumberCalculatorException e){
            throw new ActionException("Das Nummerpattern konnte nicht durchgeführt werden", e);
        }
        return temporaryDocumentVersion;
    }

    @Override
    public DocumentVersion signDocumentVersionUploadWithInvalidation(DocumentVersion oldDocumentVersionToInvalidate, List temporaryComments, TemporaryDocumentVersion tempDocumentVersion, ReviewCycleCellConnection connection, List<ReviewCycleCellConnectionStatementResult> statements, Collection<MatrixEditItem> selectedAttachedReviewers, ReviewCycleNodeInstanceRelease nodeInstAttachedR, boolean isAuthorizationCheckboxChecked, String invalidationComment, ProjectParticipant signer, String password, CDESCertificate cert) throws WrongPasswordException, FrontendException{

        //old version
        ReviewCycleResultOption option = connection.getDestinationCell().getReviewCycle().getDocumentVersionInvalidationOption();
        // The authorized flag is set on the invalidation option before the invalidation uses it.
        option.setAuthorized(isAuthorizationCheckboxChecked);
        // The old version is invalidated first. Its returned instance, not the argument, is then
        // handed on to the signing of the new version.
        oldDocumentVersionToInvalidate = invalidateDocumentVersion(oldDocumentVersionToInvalidate.getId(), invalidationComment, signer, option, password, cert, true, false);

        //generate and sign new version
        return signReviewCycleCellChange(temporaryComments, signer, password, connection, tempDocumentVersion, oldDocumentVersionToInvalidate, null, cert, statements, selectedAttachedReviewers, nodeInstAttachedR);
    }
}
