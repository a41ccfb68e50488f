package at.cdes.controller.actionhandler;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.bo.cycle.EvaluationException;
import at.cdes.bo.cycle.ReviewCycleCellConnectionEvaluator;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.ReviewCycleEntryResultImpl;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResultImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleEntryCondition;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.document.AsBuiltDocumentTO;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.DocumentVersionStatusChange;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.AsBuiltObjectTO;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.sec.digest.DigestCalculator;
import at.cdes.bo.sec.digest.DigestCalculatorException;
import at.cdes.bo.sec.digest.DigestCalculatorFactory;
import at.cdes.bo.sec.signature.SignatureCalculator;
import at.cdes.bo.sec.signature.SignatureCalculatorException;
import at.cdes.bo.sec.signature.SignatureCalculatorFactory;
import at.cdes.controller.number.OgnlNumberCalculator;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.LabelDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ReviewCycleCellInstanceDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleEntryResultDAO;
import at.cdes.db.dao.ReviewCycleResultOptionDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.WrongPasswordException;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import org.apache.log4j.Logger;
import org.xnap.commons.i18n.I18n;

/**
 * Review cycle operations: transfers as-built document versions unchanged into review cycles and
 * tests cell connections against a result option.
 */
public class ReviewOperationsImpl implements ReviewOperations {
    private DocumentDAO documentDAO;
    private DocumentVersionDAO documentVersionDAO;
    private ReviewCycleEntryResultDAO reviewCycleEntryResultDAO;
    private DigestCalculatorFactory digestCalculatorFactory;
    private SignatureCalculatorFactory signatureCalculatorFactory;
    private OgnlNumberCalculator ognlNumberCalculator;
    private DigestCalculatorDAO digestCalculatorDAO;
    private SignatureDAO signatureDAO;
    private ObjectPlannerDAO objectPlannerDAO;
    private ReviewCycleResultOptionDAO reviewCycleResultOptionDAO;
    private ReviewCycleCellResultDAO reviewCycleCellResultDAO;
    private ReviewCycleCellConnectionEvaluator reviewCycleCellConnectionEvaluator;
    private ReviewCycleCellInstanceDAO reviewCycleCellInstanceDAO;
    private TaskOperations taskOperations;
    private ObjectOperations objectOperations;
    private SubProjectDAO subProjectDAO;
    private String hibernateDialect;
    private LabelDAO labelDAO;

    private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);

    /**
     * Copies the selected as-built document versions into the object planners' documents and signs
     * an entry result for each. Objects without selected versions and versions that are
     * unselected, not takeable or already copied are skipped. The given list is returned with the
     * processed entries marked.
     */
    @Override
    public List<AsBuiltObjectTO> insertCopiesOfAsBuiltDocumentVersions(
            Integer subProjectId, List<AsBuiltObjectTO> objectTOs,
            ProjectParticipant signer, String password, CDESCertificate cert, String uploadComment)
            throws WrongPasswordException {
        // Error messages are translated into the signer's locale.
        I18n i18n = I18nFactory.getI18n(new Locale(signer.getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale()));
        SubProject sp = subProjectDAO.get(subProjectId);
        // One timestamp is shared by every copy in this call, so issue, upload, status change and
        // result dates all agree.
        Calendar now = Calendar.getInstance();
        for (AsBuiltObjectTO objectTO : objectTOs) {
            if (!objectTO.isContainingSelectedDocumentVersions()) continue;
            for (AsBuiltDocumentTO docTO : objectTO.getDocumentVersions()) {
                if (!docTO.isSelected() || !docTO.isPossibleToTakeOver()
                        || docTO.isAlreadyCopied()) continue;
                DocumentImpl sourceDocument = getDocument(docTO.getId());
                ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(docTO.getObjectPlannerId());
                // An existing as-built copy of the source for this object planner is reused, so
                // repeated transfers add versions to the same destination document instead of
                // creating a new one.
                DocumentImpl destDocument = documentDAO.getForAsBuiltReference(sourceDocument.getId(), rop.getObjectPlanner().getId());
                if (destDocument == null) {
                    // document not yet existing - let's create it:
                    destDocument = new DocumentImpl();
                    destDocument.setAsBuiltReference(sourceDocument);
                    destDocument.setContent(sourceDocument.getContent());
                    destDocument.setComment(sourceDocument.getComment());
                    destDocument.setDocumentList(sp.getEditDocumentList()); // put it into the edit list
                    destDocument.setModified(1);
                    destDocument.setNumber(sourceDocument.getNumber());
                    destDocument.setObjectPlanner(rop.getObjectPlanner());
                    destDocument.setScale(sourceDocument.getScale());
                    destDocument.setDocumentType(sourceDocument.getDocumentType());
                    try {
                        // The name is computed last so the calculator receives a document whose
                        // other fields are already filled in. A calculation failure aborts the
                        // whole transfer.
                        destDocument.setName(ognlNumberCalculator.getDocumentNumberRetroactively(destDocument, sp.getProject()));
                    } catch (NumberCalculatorException e) {
                        throw new ActionException("create as-built document",e);
                    }
                }
                // Set for reused documents as well as new ones.
                destDocument.setVersionSet(true);
                destDocument = documentDAO.save(destDocument);
                DocumentVersion sourceDocumentVersion = getDocumentVersion(docTO.getDocumentVersionId());
                DocumentVersion destDocumentVersion = new DocumentVersion();

                // find the destination cell: the cell marked as as-built-unchanged destination
                Collection<ReviewCycleCellInstance> reviewCycleCellInstances = rop.getReviewCycleInstance().getReviewCycleCellInstances().values();
                ReviewCycleCellInstance destinationCell = null;
                // The first cell marked as as-built-unchanged destination wins. If several are
                // marked, the choice depends on the iteration order of the cell instance map.
                for (ReviewCycleCellInstance cellInst : reviewCycleCellInstances) {
                    // the first matching cell is used
                    if (cellInst.getReviewCycleCell().isAsBuiltUnchangedDestination()) {
                        destinationCell = cellInst;
                        break;
                    }
                }
                // A destination cell must exist and have node instances, because its first node
                // instance becomes the version's actual review node. That node instance is cast to
                // ReviewCycleNodeInstanceRelease.
                if (destinationCell == null || destinationCell.getReviewCycleNodeInstances()==null || destinationCell.getReviewCycleNodeInstances().isEmpty()) {
                    throw new ActionException(i18n.tr("Für das zugeordnete Prüfblatt existiert keine Zielzelle, welche für eine Unveränderte Übernahme geeignet ist!"));
                }
                destDocumentVersion.setActualReviewCycleNodeInstance(((ReviewCycleNodeInstanceRelease) destinationCell
                        .getFirstNodeInstance()).getReviewCycleNodeInstance());
                destDocumentVersion.setAlternativeName(sourceDocumentVersion.getAlternativeName());
                destDocumentVersion.setComment(sourceDocumentVersion.getComment());
                destDocumentVersion.setDocument(destDocument);
                destDocumentVersion.setFileDigest(sourceDocumentVersion.getFileDigest());
                destDocumentVersion.setFileDigester(sourceDocumentVersion.getFileDigester());
                destDocumentVersion.setFileName(sourceDocumentVersion.getFileName());
                destDocumentVersion.setFileType(sourceDocumentVersion.getFileType());
                destDocumentVersion.setIssued(now.getTime());

                Integer labelId_default = null;
                Integer labelId_asBuiltUnchanged = null;
                Integer labelId_renderableOutside = null;
                // collect label content ids from the review cycle's label
                if(rop.getReviewCycleInstance().getLabel() != null){
                    Collection<LabelContent> labelContents = rop.getReviewCycleInstance().getLabel().getLabelContents().values();
                    // When several contents carry the same flag, the last one visited overwrites
                    // the earlier ids.
                    for(LabelContent lc: labelContents){
                        if(lc.isDefaultLabelContent()) labelId_default = lc.getId();
                        if(lc.isAsBuiltUnchangedDestination()) labelId_asBuiltUnchanged = lc.getId();
                        if(lc.isRenderableOutside()) labelId_renderableOutside = lc.getId();
                    }
                }
                
                // use label without reference instead
                Label labelWithoutReference = null;
                // A content marked renderable outside in the first label without reference
                // replaces the one taken from the review cycle's label. If no such label exists,
                // the cycle label's value stays.
                List<Label> labelsWithoutReference = labelDAO.getLabelsWithoutReference(sp.getProject().getNetwork().getMaintainer().getId());
                if(!labelsWithoutReference.isEmpty()) {
                    labelWithoutReference = (Label)labelsWithoutReference.toArray()[0];
                    Collection<LabelContent> labelContentsWithoutReference = labelWithoutReference.getLabelContents().values();
                    for(LabelContent labelContentWithoutReference : labelContentsWithoutReference){
                        if(labelContentWithoutReference.isRenderableOutside()) labelId_renderableOutside = labelContentWithoutReference.getId();
                    }
                }
                // The source's label content is kept when present. Otherwise the
                // renderable-outside content found above is used, which is null if neither label
                // has one.
                if(sourceDocumentVersion.getLabelContentId() != null) {
                    destDocumentVersion.setLabelContentId(sourceDocumentVersion.getLabelContentId());
                } else {
                   destDocumentVersion.setLabelContentId(labelId_renderableOutside);
                }
                destDocumentVersion.setLabelCorrelation(sourceDocumentVersion.getLabelCorrelation());
                destDocumentVersion.setLabelOverlap(sourceDocumentVersion.getLabelOverlap());
                destDocumentVersion.setLabelSeparation(sourceDocumentVersion.getLabelSeparation());
                destDocumentVersion.setLabelXOffset(sourceDocumentVersion.getLabelXOffset());
                destDocumentVersion.setLabelYOffset(sourceDocumentVersion.getLabelYOffset());
                destDocumentVersion.setLlx(sourceDocumentVersion.getLlx());
                destDocumentVersion.setLly(sourceDocumentVersion.getLly());
                destDocumentVersion.setUrx(sourceDocumentVersion.getUrx());
                destDocumentVersion.setUry(sourceDocumentVersion.getUry());
                destDocumentVersion.setNativeRotation(sourceDocumentVersion.getNativeRotation());
                destDocumentVersion.setPreviewRotation(sourceDocumentVersion.getPreviewRotation());
                destDocumentVersion.setUploaded(now.getTime());
                // The name/version is not copied from the source;
                // it is taken from the transfer object as entered by the user.

                destDocumentVersion.setAsBuiltReference(sourceDocumentVersion);
                // NEW DOCUMENT VERSION NAME / PARTS --->
                destDocumentVersion.setName(docTO.getDestinationDocumentVersionName());
                destDocumentVersion.setVersionPartA(docTO.getVersionPartA());
                destDocumentVersion.setVersionPartB(docTO.getVersionPartB());
                destDocumentVersion.setVersionPartSeperator(docTO.getVersionPartSeparator());
                // Saved at this point so the version has an id for the status change record and
                // the cell result lookup below. The status set after this is written by the update
                // further down.
                destDocumentVersion = documentVersionDAO.save(destDocumentVersion);
                // The transfer object is marked and deselected before signing, so a later failure
                // here leaves it marked in the caller's list.
                docTO.setStatus(1);
                docTO.setSelected(false); // deselect after copying

                ReviewCycleEntryCondition entryCondition = destinationCell.getReviewCycleCell().getReviewCycleEntryCondition();
                // Status 1 applies unless the destination cell's entry condition names a status.
                destDocumentVersion.setStatus(1); // default status
                Integer reviewCycleStatusChange = entryCondition.getDocumentVersionStatus();
                if (reviewCycleStatusChange != null) {
                    destDocumentVersion.setStatus(reviewCycleStatusChange);
                }
                DocumentVersionStatusChange change = new DocumentVersionStatusChange();
                change.setChangeDate(now);
                change.setDocumentVersionId(destDocumentVersion.getId());
                change.setFileName(destDocumentVersion.getFileName());
                change.setName(destDocumentVersion.getName());
                change.setNewStatus(destDocumentVersion.getStatus());
                documentVersionDAO.saveStatusChange(change);

                ReviewCycleEntryResultImpl res = new ReviewCycleEntryResultImpl();
                res.setDestinationObjectPlanner(rop);
                // generate the next cell results
                generateNextCellResults(destDocumentVersion, (ReleasedObjectList) rop.getObject().getObjectList(), rop.getReviewCycleInstance());
                res.setDocumentVersion(destDocumentVersion);
                res.setProjectParticipant(signer);
                res.setResultDate(now.getTime());
                res.setComment(uploadComment);
                Network network = signer.getParticipation().getProject().getNetwork();
                try {
                    // Every field of res that the digest and signature should cover must be set
                    // before this point; only the signature itself is attached afterwards.
                    DigestCalculator dig = digestCalculatorFactory.getDigestCalculator(network, res);
                    DigestCalculatorType t = digestCalculatorDAO.get(dig.getClass().getName());
                    res.setDigestCalculatorType(t);
                    res.setDigest(dig.getDigest(res));
                    SignatureCalculator sig = signatureCalculatorFactory.getSignatureCalculator(network, res);
                    CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(res), cert, password);
                    sign = signatureDAO.save(sign);
                    // a failing lookup of the cell result blocks the upload
                    try {
                        // The returned cell result is discarded: only an exception from the lookup
                        // stops the transfer, and it does so after the signature was already saved
                        // above.
                        reviewCycleCellResultDAO.get(destinationCell.getReviewCycleCell().getId(), destDocumentVersion.getId());
                    } catch (Exception e) {
                        throw new ActionException(i18n.tr("Die Dokumentversion wurde schon upgeloadet"), e);
                    }
                    res.setSignature(sign);
                    documentVersionDAO.update(destDocumentVersion);
                    documentDAO.update((DocumentImpl) destDocumentVersion.getDocument());
                    res = (ReviewCycleEntryResultImpl) reviewCycleEntryResultDAO.save(res);
                } catch (DigestCalculatorException e) {
                    throw new ActionException("Unable to create digest for as-built documentVersion transfer.");
                } catch (SignatureCalculatorException e) {
                    throw new ActionException("Unable to create signature for as-built documentVersion transfer.");
                }
            }
        }
        // The same list instance that was passed in, now updated.
        return objectTOs;
    }

    public void setHibernateDialect(String sqlDialect) {
        this.hibernateDialect = sqlDialect;
    }

    /**
     * Checks whether any leaving connection of the task's current cell
     * evaluates to true for the given result option.
     */
    @Override
    public boolean evaluateConnectionsForResultOption(Integer reviewTaskId, Integer reviewCycleResultOptionId) {
        // The task must be a DocumentVersionTask; any other task type fails this cast.
        DocumentVersionTask task = (DocumentVersionTask) taskOperations.getTask(reviewTaskId);
        DocumentVersion dv = task.getDocumentVersion();
        ReviewCycleResultOption option = reviewCycleResultOptionDAO.get(reviewCycleResultOptionId);

        ReviewCycleCellInstance cellInstance = dv.getActualReviewCycleNodeInstance().getReviewCycleCellInstance();
        Collection<ReviewCycleCellConnection> cellConnections = cellInstance.getReviewCycleCell().getLeavingConnections().values();
        // skip if there are none leaving connections.
        if (cellConnections != null && !cellConnections.isEmpty()) {
            // The active released planner is looked up once, outside the loop, and is shared by
            // every connection.
            ReleasedObjectPlanner opRel = objectOperations.getActiveReleasedObjectPlanner(dv.getDocument().getObjectPlanner().getId());
            for (ReviewCycleCellConnection cellConnection : cellConnections) {
                ReviewCycleCellInstanceRelease cellInstanceRelease = reviewCycleCellInstanceDAO.getReleased(opRel.getReviewCycleInstance().getId(), cellConnection.getDestinationCell().getId());
                // A connection whose destination cell has no released instance in the active
                // review cycle cannot be evaluated and is passed over.
                if (cellInstanceRelease == null) {
                    log.info("No ReviewCycleCellInstanceRelease found for resultOption=[" + reviewCycleResultOptionId
                            + "] and reviewTask=[" + reviewTaskId + "] - skipping cellConnection with id=[" + cellConnection.getId() + "]");
                    continue;
                }
                // This result is only used for the evaluation and is never saved.
                ReviewCycleCellResultImpl dummyResult = new ReviewCycleCellResultImpl();
                dummyResult.setDocumentVersion(dv);
                dummyResult.setReviewCycleResultOption(option);
                try {
                    if (reviewCycleCellConnectionEvaluator.evaluateConnection(dummyResult, cellConnection)) {
                        // connection approved. done.
                        return true;
                    }
                } catch (EvaluationException e) {
                    // An evaluation error only disqualifies this connection; it is not passed to
                    // the caller.
                    log.error("Could not evaluate reviewCycleCellConnection with dummy result!", e);
                    // try next connection, if any.
                }
            }
        }
        // Also reached when the cell has no leaving connections or none of them evaluates to true.
        return false;
    }
}
