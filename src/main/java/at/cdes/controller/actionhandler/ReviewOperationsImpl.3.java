package at.cdes.controller.actionhandler;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.bo.data.MatrixEditItem;
import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.ReviewCycleEntryResultImpl;
import at.cdes.bo.data.cycle.ReviewCycleEntryStatementResult;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionResultImpl;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.file.FileFinder;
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
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleEntryResultDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FileHandleException;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.WrongPasswordException;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.clazzes.util.lang.Pair;
import org.xnap.commons.i18n.I18n;

public class ReviewOperationsImpl implements ReviewOperations {

	private DocumentDAO documentDAO;

	private DocumentVersionDAO documentVersionDAO;

	private ReviewCycleEntryResultDAO reviewCycleEntryResultDAO;

	private DigestCalculatorFactory digestCalculatorFactory;

	private SignatureCalculatorFactory signatureCalculatorFactory;

	private FileFinder fileFinder;

	private OgnlNumberCalculator ognlNumberCalculator;

	private DigestCalculatorDAO digestCalculatorDAO;

	private ProjectParticipantDAO projectParticipantDAO;

	private SignatureDAO signatureDAO;

	private ObjectPlannerDAO objectPlannerDAO;

	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;

	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;

	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;

	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;

	private ReviewCycleInstanceDAO reviewCycleInstanceDAO;

	private TaskOperations taskOperations;

	private AttachmentOperations attachmentOperations;

	@Override
	public DocumentVersion signReviewCycleEntryResult(
			TemporaryDocumentVersion tdv, ProjectParticipant signer, String password, ReviewCycleCell selectedCell,
			CDESCertificate cert, List<ReviewCycleEntryStatementResult> statements,
			Collection<MatrixEditItem> attachedReviewers, ReviewCycleNodeInstanceRelease nodeInstAttachedR)
			throws WrongPasswordException, FrontendException {

		// The name is cleared because generateDocumentVersionNumber rebuilds it together with the
		// version number, status code and revision.
		tdv.setName("");

		Locale locale = new Locale(signer.getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale());

		Document releasedOrImplDocument = documentDAO.get(tdv.getDocumentId());
		// Numbering is based on the last released or implemented document when the stored document
		// is a DocumentImpl, and on the stored document otherwise.
		if (releasedOrImplDocument instanceof DocumentImpl)
			releasedOrImplDocument = ((DocumentImpl) releasedOrImplDocument).getLastReleasedOrImplDocument();

		//Build the TDV (versionNumber, statusCode, revisionNumber, name)
		tdv = generateDocumentVersionNumber(releasedOrImplDocument, selectedCell, tdv, locale);

		// create and save DocumentVersion
		Pair<DocumentVersion, ReviewCycleNodeInstanceRelease> insertResult =
				insertDocumentVersion(tdv, selectedCell, selectedCell.getReviewCycleEntryCondition().getDocumentVersionStatus());
		DocumentVersion documentVersion = insertResult.getFirst();


		// This assumes the document's object planner is an ObjectPlannerImpl. Any other type fails
		// here with a ClassCastException.
		ObjectPlannerImpl impl = (ObjectPlannerImpl) documentVersion.getDocument().getObjectPlanner();
		SubProject subProject = impl.getObject().getObjectList().getSubProject();
		ReleasedObjectList objectList = subProject.getActiveObjectList();
		// Without an active object list, no version can be released into it, so the version
		// inserted above is not carried further.
		if (objectList == null)
			throw new ActionException("No active ObjectList was found in the SubProjekt with id " + subProject.getId());
		
		// When attachedReviewers is non-null, nodeInstAttachedR must also be non-null.
		if (attachedReviewers != null)
			updateAttachedReviewCyclePositions(attachedReviewers, documentVersion, objectList,
					nodeInstAttachedR.getReviewCycleNodeInstance());

		try {
			// create a ReviewCycleEntryResult and save it
			ReviewCycleEntryResultImpl res = new ReviewCycleEntryResultImpl();

			//get the destinationObjectPlanner --------------------------------------------------------------------------------
			ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(
					subProject.getActiveObjectList().getId(), impl.getId());
			res.setDestinationObjectPlanner(rop);

			//generate the next CellResults
			generateNextCellResults(documentVersion, objectList,
					insertResult.getSecond().getReviewCycleCellInstance().getReviewCycleInstance());

			res.setDocumentVersion(documentVersion);
			res.setProjectParticipant(signer);
			// Every field set on res before getDigest can enter the digest. The signature is
			// created from the same calculator's signable content and is attached only afterwards.
			res.setResultDate(new Date(System.currentTimeMillis()));
			res.setComment(tdv.getComment());
			Network network = signer.getParticipation().getProject().getNetwork();
			DigestCalculator dig = digestCalculatorFactory.getDigestCalculator(network, res);
			// The calculator type is looked up by the calculator's class name, so a
			// DigestCalculatorType row must exist for each calculator class in use.
			DigestCalculatorType t = digestCalculatorDAO.get(dig.getClass().getName());
			res.setDigestCalculatorType(t);
			res.setDigest(dig.getDigest(res));

			// Digest File
			File file = fileFinder.findFile(documentVersion.getFileName(), CDESFileRepository.PLANREPOSITORY);
			// The plan file is digested separately from the result, using a calculator chosen for
			// the file rather than for res.
			DigestCalculator fileDig = digestCalculatorFactory.getDigestCalculator(network, file);
			documentVersion.setFileDigester(digestCalculatorDAO.get(fileDig.getClass().getName()));
			documentVersion.setFileDigest(fileDig.getDigest(file));

			// sign Result
			SignatureCalculator sig = signatureCalculatorFactory.getSignatureCalculator(network, res);

			CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(res), cert, password);
			sign = signatureDAO.save(sign);

			//check the duplication
			try{	reviewCycleCellResultDAO.get(selectedCell.getId(), documentVersion.getId());	}
			catch (Exception e) {
				I18n i18n = I18nFactory.getI18n(new Locale(
						signer.getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale()));
				throw new ActionException(i18n.tr("Die Dokumentversion wurde schon upgeloadet"),e);}

			res.setSignature(sign);

			// Update the AsBuiltReference of the version
			if (((DocumentImpl) documentVersion.getDocument()).getAsBuiltReference() != null) {
				DocumentImpl asBuiltDocument = ((DocumentImpl) documentVersion.getDocument()).getAsBuiltReference();

				documentVersion.setAsBuiltReference(asBuiltDocument.getLastDocumentVersion());
			}

			documentVersionDAO.update(documentVersion);
			documentDAO.update((DocumentImpl) documentVersion.getDocument());

			// The entry result is saved before the statements, because each statement is linked to
			// the saved result.
			res = (ReviewCycleEntryResultImpl) reviewCycleEntryResultDAO.save(res);
			
			if (statements != null) {
				for (ReviewCycleEntryStatementResult statementResult : statements) {
					statementResult.setReviewCycleEntryResult(res);
					statementResult = reviewCycleEntryResultDAO.save(statementResult);

					// The statements map is created only when the first statement is added, and it
					// is keyed by the saved statement's id.
					if (res.getStatements() == null) {
						res.setStatements(new HashMap<>());
					}

					res.getStatements().put(statementResult.getId(), statementResult);
				}
			}

			//save the DocumentReference
			saveDocumentReferences(tdv.getDocumentRefs(), documentVersion);

			// The entry task is completed only if the document has one.
			ReviewCycleEntryTask task = taskOperations.getReviewCycleEntryTask(documentVersion.getDocument().getId());
			if (task != null)
				taskOperations.doReviewCycleEntryTask(task, res);

			return documentVersion;
		} catch (FileHandleException e) {
			throw new ActionException("ReviewCycleEntry", e);
		} catch (DigestCalculatorException e) {
			throw new ActionException("ReviewCycleEntry ", e);
		} catch (SignatureCalculatorException e) {
			throw new ActionException("ReviewCycleEntry ", e);
		}
	}

	@Override
	public DocumentVersion invalidateDocumentVersion(Integer documentVersionId, String comment, ProjectParticipant signer,
			ReviewCycleResultOption reviewCycleResultOption, String password, CDESCertificate cert,
			boolean isInvalidationUpload, boolean reactivateLastReleasedVersion) throws WrongPasswordException,
			FrontendException {
		
		DocumentVersion documentVersion = getDocumentVersion(documentVersionId);

		ReleasedObjectList activeObjectList = documentVersion.getDocument().getDocumentList().getSubProject().getActiveObjectList();
		DocumentList activeDocumentList = documentVersion.getDocument().getDocumentList().getSubProject().getActiveDocumentList();

		// Invalidation must in the same Node like the Document that means the active ReviewCycleNodeInstance
		ReviewCycleNodeInstance versionNodeInstance = documentVersion.getActualReviewCycleNodeInstance();
		// The invalidation result belongs to the node the version is currently in, resolved
		// through the releases of the active object list.
		ReviewCycleInstanceRelease instanceReleased = reviewCycleInstanceDAO.getReleased(activeObjectList.getId(),
				versionNodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId());
		ReviewCycleNodeInstanceRelease nodeInstanceRelease = reviewCycleNodeInstanceDAO.getReleased(instanceReleased.getId(),
				versionNodeInstance.getReviewCycleNode().getId());
		
		// Get the actual NodeResult for the Invalidation-DocumentVersion
		ReviewCycleNodeResultImpl nodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.get(versionNodeInstance.getReviewCycleNode(), documentVersion);
		
		// create a Invalidation ReviewCyclePositionResult and save it
		ReviewCyclePositionResultImpl res = new ReviewCyclePositionResultImpl();
		res.setActiveObjectList(activeObjectList);
		res.setActiveDocumentList(activeDocumentList);
		res.setComment(comment);
		res.setDocumentVersion(documentVersion);
		res.setProjectParticipant(signer);
		res.setResultDate(new Date(System.currentTimeMillis()));
		res.setReviewCycleNode(nodeResult.getReviewCycleNode());
		res.setReviewCycleNodeResult(nodeResult);
		
		// Without a result option, the authorized flag and the option are left unset on the
		// result.
		if (reviewCycleResultOption != null) {
			res.setAuthorized(reviewCycleResultOption.isAuthorized());
			res.setReviewCycleResultOption(reviewCycleResultOption);
		}
			
		// The result is stored first, then updated once with its digest and once more with its
		// signature.
		res = (ReviewCyclePositionResultImpl) reviewCyclePositionResultDAO.save(res);
		DigestCalculator dig = null;
		
		try {
			dig = digestCalculatorFactory.getDigestCalculator(signer.getParticipation().getProject().getNetwork(), res);			
			res.setDigestCalculatorType(digestCalculatorDAO.get(dig.getClass().getName()));
			res.setDigest(dig.getDigest(res));
			
			reviewCyclePositionResultDAO.update(res);
			
		} catch (DigestCalculatorException e) {
			throw new ActionException("Invalidation of the DocumentVersion failed", e);
		} 

		try {
			SignatureCalculator sig = signatureCalculatorFactory.getSignatureCalculator(signer.getParticipation().getProject()
					.getNetwork(), res);

			// dig is non-null here, because a failure to create it has already aborted the method.
			CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(res), cert, password);
			sign = signatureDAO.save(sign);
			res.setSignature(sign);
			reviewCyclePositionResultDAO.update(res);
		} catch (SignatureCalculatorException e) {
			throw new ActionException("DocumentVersion invalidation failed", e);
		} catch (DigestCalculatorException e) {
			throw new ActionException("DocumentVersion invalidation failed", e);
		}

		// Only after the signed invalidation result is stored does the version itself get
		// invalidated in its current node.
		return invalidateDocumentVersion2(documentVersion, reviewCycleResultOption, activeObjectList, nodeInstanceRelease,
				isInvalidationUpload, reactivateLastReleasedVersion);
	}

	@Override
	public void signFreeReviewCycleNodeResult(DocumentVersion documentVersion, String comment, ProjectParticipant signer,
			CDESCertificate cert, ReviewCycleNodeInstance freeNodeInstance, String password, List tmpResults)
			throws WrongPasswordException, FrontendException {
				// The network of the active object list's project selects the calculators used for
				// digests, attachments and signatures.
				ReleasedObjectList activeObjectList = documentVersion.getDocument().getDocumentList().getSubProject().getActiveObjectList();
				Network network = activeObjectList.getSubProject().getProject().getNetwork();
				DocumentList activeDocumentList = documentVersion.getDocument().getDocumentList().getSubProject().getActiveDocumentList();
		
				ReviewCycleNodeInstance versionNodeInstance = documentVersion.getActualReviewCycleNodeInstance();
				ReviewCycleInstanceRelease instanceReleased = reviewCycleInstanceDAO.getReleased(activeObjectList.getId(),
						versionNodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId());
		
				ReviewCycleNodeInstanceRelease versionNodeInstanceRelease = reviewCycleNodeInstanceDAO.getReleased(
						instanceReleased.getId(), versionNodeInstance.getReviewCycleNode().getId());
				// The free node is resolved in the same released cycle instance as the version's
				// current node.
				ReviewCycleNodeInstanceRelease freeNodeInstanceRelease = reviewCycleNodeInstanceDAO.getReleased(
						instanceReleased.getId(), freeNodeInstance.getReviewCycleNode().getId());
		
				ReviewCycleNodeResultImpl freeNodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO.get(
						freeNodeInstance.getReviewCycleNode(), documentVersion);
		
				DigestCalculator dig = null;
				List reviews = new ArrayList();
		
				// Once any result with a finish-cell option is seen, later results no longer
				// finish the node inside the loop. Finishing and invalidation are deferred until
				// every result has been signed.
				boolean hasBreakingResult = false;
				// Results without a result option id are still saved, but they are not digested,
				// collected or signed.
				for (int i = 0; i < tmpResults.size(); i++) {
					TemporaryReviewCyclePositionResult tRes = (TemporaryReviewCyclePositionResult) tmpResults.get(i);
					ProjectParticipant reviewer = projectParticipantDAO.get(tRes.getSignerId());
					// create a ReviewCyclePositionResult and save it
					ReviewCyclePositionResult res = saveOrUpdateReviewCyclePositionResult(activeObjectList,
							activeDocumentList, documentVersion, tRes, freeNodeResult, reviewer, null);
		
					// Change the Revision of the Document Version if it is needed (if one ReviewCycleResult has one Change-Condition)
					if (tRes.getReviewCyleResultOptionId() != null) {
						// The version number is recalculated only when the chosen option has a
						// non-empty cell change part A or B. The updated version then replaces
						// documentVersion, so later results in this loop and the final finish and
						// invalidation use the renumbered version.
						if (res.getReviewCycleResultOption().getCellChangePartA() != null
								&& res.getReviewCycleResultOption().getCellChangePartA().length() > 0
								|| res.getReviewCycleResultOption().getCellChangePartB() != null
								&& res.getReviewCycleResultOption().getCellChangePartB().length() > 0) {
		
							//recalculate the number of the DocumentVersion for the cell change
							try {
								documentVersion = ognlNumberCalculator.getNumber(
										documentVersion.getDocument(),
										signer.getParticipation().getProject(),
										res.getReviewCycleResultOption(),
										documentVersion,
										instanceReleased.getReviewCycleInstance()
												.getReviewCycle().getDocumentNumberVersionPart().getSeperator());
		
								documentVersion = documentVersionDAO.update(documentVersion);
							} catch (NumberCalculatorException e2) {
								throw new ActionException("SignReview",	e2);		}
						}
		
						reviews.add(res);
		
						// Attachments without a file name are collected first and removed after
						// the loop, so the map is not modified while it is being iterated.
						List<Attachment> att2Delete = new ArrayList<Attachment>();
						if (res.getAttachments() != null) {
							Iterator it = res.getAttachments().values().iterator();
							while (it.hasNext()) {
								Attachment attachment = (Attachment) it.next();
								if (attachment.getFileName() == null || attachment.getFileName().length() == 0)
									att2Delete.add(attachment);
								else {
									// Digest local file
									attachmentOperations.updateFileDigest(attachment, network);
								}
							}
						}
		
						for (Attachment attachment : att2Delete) {
							res.getAttachments().remove(attachment.getId());
							attachmentOperations.deleteAttachment(attachment.getId());	}
		
						try {
							// create digest for result
							if (dig == null) {
								// One digest calculator, created from the first digested result,
								// is reused for all later results and for their signable content.
								dig = digestCalculatorFactory.getDigestCalculator(network, res);}
		
							DigestCalculatorType t = digestCalculatorDAO.get(dig.getClass().getName());
							res.setDigestCalculatorType(t);
							res.setDigest(dig.getDigest(res));
		
							reviewCyclePositionResultDAO.update(res);
		
							//If the result-option has the isFinishCell flag, finish the node at the end (see below)
							if (res.getReviewCycleResultOption().isFinishCell()) {
								// A finish-cell result never finishes the node immediately, even
								// when the node would already count as finished.
								hasBreakingResult = true;
							} else {
								// State may only set if reviewCycleNode is completed
								if (!hasBreakingResult
										&& isNodeFinished(freeNodeInstanceRelease, res.getReviewCycleNodeResult(),
												res.getDocumentVersion()))
									finishReviewCycleNode(freeNodeInstanceRelease, freeNodeResult, activeObjectList,
											documentVersion, null);
							}
						} catch (DigestCalculatorException e) {throw new ActionException("SignReview",	e); }
					}
				}

		//Signiere den Returncode, erst nach berechnung aller Digests, nur 1mal pro Node berechnen
		try {
			// If no result was collected, this loop does not run, so dig, which is still null, is
			// never dereferenced.
			for (int i = 0; i < reviews.size(); i++) {
				ReviewCyclePositionResult res = (ReviewCyclePositionResult) reviews.get(i);

				// sign the Result
				SignatureCalculator sig = signatureCalculatorFactory.getSignatureCalculator(network, res);
				CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(res), cert, password);

				List<ReviewCyclePositionResultImpl> pres = reviewCyclePositionResultDAO.getAllSigned(res.getRealm().getId(),
						res.getReviewCycleNode().getId(), res.getDocumentVersion().getId(), res.getProjectParticipant()
								.getParticipation().getId());

				// The signature is already created at this point, but it is saved only if no
				// stored result with the same id already carries a signature. Otherwise the whole
				// signing fails.
				for (ReviewCyclePositionResultImpl result : pres) {if (result.getSignature() != null
						&& result.getId().equals(res.getId())) {
					I18n i18n = I18nFactory.getI18n(new Locale(signer.getOrganisationPerson().getPerson().getPersonVariables(false)
							.getUserLocale()));
					throw new ActionException(i18n.tr("Der Pr\u00fcfbereich wurde schon signiert"));
				}}

				sign = signatureDAO.save(sign);
				res.setSignature(sign);
				reviewCyclePositionResultDAO.update(res);
			}
		} catch (SignatureCalculatorException e) {
			throw new ActionException("SignReview", e);
		} catch (DigestCalculatorException e) {
			throw new ActionException("SignReview", e);
		}

		// The node is finished only after all signatures are stored. The version is then
		// invalidated with no result option and both flags false.
		if (hasBreakingResult) {
					finishReviewCycleNode(freeNodeInstanceRelease, freeNodeResult, activeObjectList, documentVersion, null);
			invalidateDocumentVersion2(documentVersion, null, activeObjectList, versionNodeInstanceRelease, false, false);
		}
	}

}
