package at.cdes.controller.actionhandler;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.DocumentVersionStatusChange;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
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
import at.cdes.controller.helper.CdesDTOHelper;
import at.cdes.controller.number.OgnlNumberCalculator;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.oldGwtDto.CDESContext;
import at.cdes.oldGwtDto.ReviewHistoryDTO;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FileHandleException;
import at.cdes.service.exception.ReviewException;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.util.TapestryI18nHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.apache.log4j.Logger;

public class ReviewOperationsImpl implements ReviewOperations {

    private DocumentDAO documentDAO;

    private DocumentVersionDAO documentVersionDAO;

    private DigestCalculatorFactory digestCalculatorFactory;

    private SignatureCalculatorFactory signatureCalculatorFactory;

    private OgnlNumberCalculator ognlNumberCalculator;

    private DigestCalculatorDAO digestCalculatorDAO;

    private OrganisationPersonDAO organisationPersonDAO;

    private SignatureDAO signatureDAO;

    private ObjectPlannerDAO objectPlannerDAO;

    private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;

    private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;

    private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;

    private ProjectParticipationDAO projectParticipationDAO;

    private TaskOperations taskOperations;

    private AttachmentOperations attachmentOperations;

    private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);

    @Override
    public void signSignatureFolder(Collection<Integer> taskIds, Integer organisationPersonId, CDESCertificate cert, String password, Locale locale) throws WrongPasswordException, ReviewException {

        // One timestamp is taken for the whole call, so every position result and comment result
        // stamped in this call carries the same result date, whichever task it belongs to.
        Date resultDate = Calendar.getInstance().getTime();


        // Tasks are handled one after another. An exception thrown for one task ends the loop, and
        // the tasks after it are not processed.
        for (Integer taskId : taskIds) {
            ReviewableTask task = (ReviewableTask) taskOperations.getTask(taskId);

            // A task id that matches no task stops the whole call with error code 2.
            if (task == null) {
                throw new ReviewException(2);
            }


            DocumentVersion documentVersion = task.getDocumentVersion();

            SubProject subProject = task.getDocumentVersion().getDocument().getDocumentList().getSubProject();
            Network network = subProject.getProject().getNetwork();

            subProject.getActiveDocumentList();

            ReleasedObjectList activeObjectList = subProject.getActiveObjectList();

            String documentVersionName = "documentVersionId [" + documentVersion.getId() + "] name [" + documentVersion.getName() + "]";

            log.info("orgPersonId [" + organisationPersonId + "], certId [" + cert.getId() + "] will going to sign the follwing taskId of signatureFolder: [" + taskId + "] " + documentVersionName);

            ObjectPlannerImpl opImpl = (ObjectPlannerImpl) documentVersion.getDocument().getObjectPlanner();

            ReleasedObjectPlanner opRel = objectPlannerDAO.getReleasedObjectPlanner(activeObjectList.getId(), opImpl.getId());

            // The document's object planner must be released in the subproject's active object
            // list; otherwise the call stops with error code 8.
            if (opRel == null) {
                throw new ReviewException(8);
            }

            ReviewCycleNode actualNode = documentVersion.getActualReviewCycleNode();

            reviewCycleNodeInstanceDAO.getReleased(opRel.getReviewCycleInstance().getId(), actualNode.getId());
            boolean hasBreakingResult = false;

            if (log.isDebugEnabled()) {
                log.info("****subProjectId [" + (subProject != null ? subProject.getId() : "null") + "]");
                log.info("****activeObjectListId [" + (subProject.getActiveObjectList() != null ? subProject.getActiveObjectList().getId() : "null") + "]");
                log.info("****objectPlannerImplId [" + (opImpl != null ? opImpl.getId() : "null") + "]");
                log.info("****relObjectPlannerId [" + (opRel != null ? opRel.getId() : "null") + "]");
                log.info("****reviewCycleInstanceId [" + (opRel.getReviewCycleInstance() != null ? opRel.getReviewCycleInstance().getId() : "null") + "]");
                log.info("****actualReviewCycleNodeId [" + (documentVersion.getActualReviewCycleNode() != null ? documentVersion.getActualReviewCycleNode().getId() : "null") + "]");
            }

            if (task != null) {
                // Every position of the task must belong to the node the document version
                // currently sits on. This is checked before any result is written, and a mismatch
                // stops the call with error code 9.
                for (Iterator posIt = task.getReviewCyclePositionReleases().values().iterator(); posIt.hasNext(); ) {
                    ReviewCyclePosition pos = (ReviewCyclePosition) posIt.next();

                    if (pos.getReviewCycleNodeInstance().getReviewCycleNode().getId().equals(actualNode.getId()) == false) {
                        String msg = "The reviewCyclePosition " + pos.getReviewCycleNodeInstance().getReviewCycleNode().getId() + " of the reviewTask position does not match the current position " + actualNode.getId() + " of the documentVersion " + documentVersion.getId() + ".";
                        log.error(msg);
                        throw new ReviewException(9, new Throwable(msg));
                    }
                }
            }

            // This node result for the current node and version is the parent under which each
            // position result is looked up.
            ReviewCycleNodeResult reviewCycleNodeResult = reviewCycleNodeResultDAO.get(actualNode, documentVersion);

            Collection<ReviewCyclePositionRelease> nodePositions = task.getReviewCyclePositionReleases().values();

            ProjectParticipation pp = projectParticipationDAO.get(task.getProjectParticipationId());
            List<ReviewCyclePositionResult> positionResultsToSign = new ArrayList<ReviewCyclePositionResult>();
            List<Integer> donePositionIds = new ArrayList<Integer>();


            ReviewCycleNodeInstanceRelease actualNodeInstance = reviewCycleNodeInstanceDAO.getReleased(opRel.getReviewCycleInstance().getId(), actualNode.getId());

            // The digest calculator is created from the first position result that has a result
            // option. It is then reused for every later position, for the cross-comment results
            // and for the signable content when signing.
            DigestCalculator dig = null;

            for (Iterator<ReviewCyclePositionRelease> posIt = nodePositions.iterator(); posIt.hasNext(); ) {

                ReviewCyclePositionRelease nodePosition = (ReviewCyclePositionRelease) posIt.next();

                // A position without a stored result stops the call with error code 10.
                ReviewCyclePositionResult positionResult = getReviewCyclePositionResult2(nodePosition, documentVersion, reviewCycleNodeResult.getId());

                if (positionResult == null) {
                    throw new ReviewException(10);
                }

                // A position with no chosen result option is left out entirely: it gets no digest
                // or signature and is not reported as done.
                if (positionResult.getReviewCycleResultOption() == null) {
                    continue;
                } else {
                    donePositionIds.add(nodePosition.getId());
                }

                try {
                    // Attachments without a file name are collected first and removed after the
                    // loop, so the map is not changed while it is iterated. Only attachments that
                    // have a file get a fresh file digest and end up in the result's digest.
                    List<Attachment> att2Delete = new ArrayList<Attachment>();
                    if (positionResult.getAttachments() != null) {
                        for (Iterator it = positionResult.getAttachments().values().iterator(); it.hasNext(); ) {
                            Attachment attachment = (Attachment) it.next();
                            if (attachment.getFileName() == null || attachment.getFileName().length() == 0) {
                                att2Delete.add(attachment);
                            } else {
                                attachmentOperations.updateFileDigest(attachment, network);
                            }
                        }
                    }
                    for (Attachment attachment : att2Delete) {
                        positionResult.getAttachments().remove(attachment.getId());
                        attachmentOperations.deleteAttachment(attachment.getId());
                    }

                    if (dig == null) {
                        dig = this.digestCalculatorFactory.getDigestCalculator(network, positionResult);
                    }

                    // The calculator's class name is stored with the result, so the stored digest
                    // names the calculator that produced it.
                    DigestCalculatorType t = digestCalculatorDAO.get(dig.getClass().getName());
                    positionResult.setDigestCalculatorType(t);

                    positionResult.setDigest(dig.getDigest(positionResult));
                    positionResult.setResultDate(resultDate);

                    // The instance returned by update is used from here on, including in the list
                    // of results to sign.
                    positionResult = reviewCyclePositionResultDAO.update(positionResult);

                    if (log.isDebugEnabled()) {
                        log.debug("Checking if ReviewCycleNode [" + TapestryI18nHelper.getLocalizedString(positionResult.getReviewCycleNode().getName()) + "] with id [" + positionResult.getId() + "] is finished and the DocumentVersion should be moved to next node.");
                    }

                    positionResultsToSign.add(positionResult);

                    // A finish-cell option does not move the version here. The move waits until
                    // all results are signed and then uses the whole node result with the final
                    // flag set to true. Once such an option is seen, later positions of the same
                    // task no longer trigger the normal node move.
                    if (positionResult.getReviewCycleResultOption().isFinishCell()) {
                        hasBreakingResult = true;
                        if (log.isDebugEnabled()) {
                            log.debug("ReviewCycleNode is finishing Cell, the ReviewCycle is over");
                        }
                    } else {
                        // Without a finish-cell option, the version moves as soon as the node
                        // counts as finished, still before any signature is created.
                        if (!hasBreakingResult && isNodeFinished(actualNodeInstance, positionResult.getReviewCycleNodeResult(), documentVersion)) {

                            moveDocumentVersionToNextNode(actualNodeInstance, subProject.getActiveObjectList(), (ReviewCycleNodeResultImpl) positionResult.getReviewCycleNodeResult(), documentVersion, false);

                            // the version this one revises gets its follow-up status
                            if (documentVersion.getRevisedDocumentVersion() != null && documentVersion.getStatus() == 2) {
                                DocumentVersion revisedVersion = documentVersion.getRevisedDocumentVersion();
                                revisedVersion.setStatus(4);
                                revisedVersion = documentVersionDAO.update(revisedVersion);

                                Calendar now = Calendar.getInstance();

                                // The status change is recorded with the same Calendar that is
                                // passed to the email snippets, so both carry one timestamp.
                                DocumentVersionStatusChange change = new DocumentVersionStatusChange();
                                change.setChangeDate(now);
                                change.setDocumentVersionId(revisedVersion.getId());
                                change.setFileName(revisedVersion.getFileName());
                                change.setName(revisedVersion.getName());
                                change.setNewStatus(revisedVersion.getStatus());
                                documentVersionDAO.saveStatusChange(change);


                                createObjectPlannerDefinitionEMailSnippets(revisedVersion, opRel, now);
                            } else if (documentVersion.getRevisedDocumentVersion() != null && documentVersion.getStatus() == 10) {
                                DocumentVersion revisedVersion = documentVersion.getRevisedDocumentVersion();
                                revisedVersion.setStatus(12);
                                revisedVersion = documentVersionDAO.update(revisedVersion);

                                Calendar now = Calendar.getInstance();

                                DocumentVersionStatusChange change = new DocumentVersionStatusChange();
                                change.setChangeDate(now);
                                change.setDocumentVersionId(revisedVersion.getId());
                                change.setFileName(revisedVersion.getFileName());
                                change.setName(revisedVersion.getName());
                                change.setNewStatus(revisedVersion.getStatus());
                                documentVersionDAO.saveStatusChange(change);


                                createObjectPlannerDefinitionEMailSnippets(revisedVersion, opRel, now);
                            }
                        }
                    }



                } catch (DigestCalculatorException e) {
                    // Digest failures are rethrown as ActionException under "SignReview".
                    throw new ActionException("SignReview", e);
                } catch (ActionException e) {
                    if (e.getCause() instanceof FileHandleException) {
                        throw new ReviewException(11, e);
                    }
                }
                // This runs once for every position that has a result option. For each node linked
                // to the current node by a cross-comment connection, the matching comment result
                // of this participation is either deleted or digested and stamped like the
                // position results.
                Map crossCommentConnections = actualNode.getNodeCrossCommentConnections();
                if (crossCommentConnections != null && !crossCommentConnections.isEmpty()) {

                    Iterator<ReviewCycleNodeResult> allNodeResultsIt = reviewCycleNodeResult.getReviewCycleCellResult().getReviewCycleNodeResultsSortedByPosition(true).iterator();
                    while (allNodeResultsIt.hasNext()) {
                        ReviewCycleNodeResult nodeResult = allNodeResultsIt.next();
                        if (crossCommentConnections.containsKey(nodeResult.getReviewCycleNode().getId())) {
                            Iterator<ReviewCyclePositionResult> commentReferencesIt = nodeResult.getReviewCycleNodePositionResults().values().iterator();
                            while (commentReferencesIt.hasNext()) {
                                ReviewCyclePositionResult commentReference = commentReferencesIt.next();

                                ReviewCyclePositionResult commentResult = getReviewCyclePositionResult3(commentReference, pp, actualNode);

                                if (commentResult != null) {
                                    // A comment result with no text, no result option and no
                                    // redlining attachment is removed instead of being stored.
                                    if ((commentResult.getComment() == null || commentResult.getComment().isEmpty())
                                            && commentResult.getReviewCycleResultOption() == null
                                            && !attachmentOperations.isRedliningAttachmentExistent(commentResult.getId())) {
                                        reviewCyclePositionResultDAO.delete(commentResult);
                                    } else {
                                        List<Attachment> att2Delete = new ArrayList<Attachment>();
                                        if (commentResult.getAttachments() != null) {
                                            for (Iterator it = commentResult.getAttachments().values().iterator(); it.hasNext(); ) {
                                                Attachment attachment = (Attachment) it.next();
                                                if (attachment.getFileName() == null || attachment.getFileName().length() == 0) {
                                                    att2Delete.add(attachment);
                                                } else {
                                                    attachmentOperations.updateFileDigest(attachment, network);
                                                }
                                            }
                                        }
                                        for (Attachment attachment : att2Delete) {
                                            commentResult.getAttachments().remove(attachment.getId());
                                            attachmentOperations.deleteAttachment(attachment.getId());
                                        }

                                        // Comment results get a digest and a result date but are
                                        // not added to the signing list, so they receive no
                                        // signature.
                                        commentResult.setDigestCalculatorType(digestCalculatorDAO.get(dig.getClass().getName()));
                                        try {
                                            commentResult.setDigest(dig.getDigest(commentResult));
                                        } catch (DigestCalculatorException e) {
                                            throw new ActionException("SignReview", e);
                                        }
                                        commentResult.setResultDate(resultDate);

                                        // A comment result with no parent is attached to the
                                        // current node result before it is stored.
                                        if (commentResult.getReviewCycleNodeResult() == null) {
                                            commentResult.setReviewCycleNodeResult(reviewCycleNodeResult);
                                        }

                                        reviewCyclePositionResultDAO.update(commentResult);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            try {
                // Signing starts only after every digest has been stored, so each signature covers
                // the content as it was just digested.
                for (ReviewCyclePositionResult res : positionResultsToSign) {
                    SignatureCalculator sig = this.signatureCalculatorFactory.getSignatureCalculator(network, res);

                    ProjectParticipant signer = getSignerByParticipation(organisationPersonId, pp.getId());

                    CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(res), cert, password);

                    // The stored result for the same realm, node result and participation is read
                    // again, and an existing signature aborts the call. This check runs after the
                    // signature has been created but before it is saved.
                    ReviewCyclePositionResult pres = reviewCyclePositionResultDAO.get(res.getRealm(), res.getReviewCycleNodeResult(), res.getProjectParticipant().getParticipation());
                    if (pres != null && pres.getSignature() != null) {
                        throw new ActionException("Der Prüfbereich wurde schon signiert");
                    }

                    sign = signatureDAO.save(sign);
                    res.setSignature(sign);
                    res = reviewCyclePositionResultDAO.update(res);

                    // Only a result option that defines a non-empty cell change part A or B
                    // renumbers the document version. The reassigned version is the one used by
                    // the finish-cell move below.
                    if ((res.getReviewCycleResultOption().getCellChangePartA() != null && res.getReviewCycleResultOption().getCellChangePartA().length() > 0)
                            || (res.getReviewCycleResultOption().getCellChangePartB() != null && res.getReviewCycleResultOption().getCellChangePartB().length() > 0)) {
                        documentVersion = ognlNumberCalculator.getNumber(documentVersion.getDocument(), pp.getProject(), res.getReviewCycleResultOption(), documentVersion, opImpl.getReviewCycleInstance().getReviewCycle().getDocumentNumberVersionPart().getSeperator());
                        documentVersion = documentVersionDAO.update(documentVersion);
                    }

                }
            } catch (SignatureCalculatorException e) {
                throw new ActionException("SignReview", e);
            } catch (DigestCalculatorException e) {
                throw new ActionException("SignReview", e);
            } catch (NumberCalculatorException e) {
                throw new ActionException("SignReview", e);
            }

            // Any finish-cell option seen above moves the version with the complete node result,
            // after all signatures are stored.
            if (hasBreakingResult) {
                moveDocumentVersionToNextNode(actualNodeInstance, subProject.getActiveObjectList(), (ReviewCycleNodeResultImpl) reviewCycleNodeResult, documentVersion, true);
            }

            // The task is completed with the signed results and the done position ids. Other
            // reviewable task types are not completed here.
            if (task instanceof ReviewTask) {
                taskOperations.doReviewTask((ReviewTask) task, positionResultsToSign, donePositionIds);
            } else if (task instanceof AttachedReviewTask) {
                taskOperations.doAttachedReviewTask((AttachedReviewTask) task, positionResultsToSign, donePositionIds);
            }
        }
    }

    @Override
    public ReviewHistoryDTO getReviewHistoryDTOForOrgPerson(Integer documentId, Integer orgPersonId) {
        DocumentImpl doc = this.documentDAO.get(documentId);
        SubProject sp = doc.getDocumentList().getSubProject();
        OrganisationPerson organisationPerson = organisationPersonDAO.get(orgPersonId);
        CDESContext context = CdesDTOHelper.getContext(sp, organisationPerson);

        return getReviewHistoryDTO(documentId, context);
    }

    @Override
    public ReviewHistoryDTO getReviewHistoryDTO2(Integer documentId, Integer orgPersonId) {
        DocumentImpl doc = this.documentDAO.get(documentId);
        OrganisationPerson op = organisationPersonDAO.get(orgPersonId);
        CDESContext context = CdesDTOHelper.getContext(doc.getDocumentList().getSubProject(), op);
        return getReviewHistoryDTO(documentId, context);
    }

}
