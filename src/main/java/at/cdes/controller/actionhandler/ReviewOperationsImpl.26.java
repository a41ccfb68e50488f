package at.cdes.controller.actionhandler;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.DocumentVersionStatusChange;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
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
import at.cdes.controller.number.OgnlNumberCalculator;
import at.cdes.db.dao.AttachmentDAO;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.RealmDAO;
import at.cdes.db.dao.ReviewCycleCommentOptionDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.oldGwtDto.MissingSignatureRightsException;
import at.cdes.oldGwtDto.MissingSignerCertificateException;
import at.cdes.oldGwtDto.ReviewCycleNodePositionDTO;
import at.cdes.oldGwtDto.ReviewCyclePositionResultDTO;
import at.cdes.oldGwtDto.ReviewCycleResultOptionDTO;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.CertificateOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FileHandleException;
import at.cdes.service.exception.ReviewException;
import at.cdes.service.exception.WrongPasswordException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import org.apache.log4j.Logger;

public class ReviewOperationsImpl implements ReviewOperations {

	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	private ReviewCycleCommentOptionDAO reviewCycleCommentOptionDAO;
	private AttachmentDAO attachmentDAO;
	private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);

	@Override
	public void saveUnsignedReviewPositionResultDTOs(
			List<ReviewCycleNodePositionDTO> nodePositions,
			List<ReviewCyclePositionResultDTO> commentReferences,
			Integer taskId, Integer organisationPersonId,
			Integer overridingProjectParticipantId, boolean saveToSignatureFolder) throws ReviewException {
		ReviewableTask task = (ReviewableTask) taskOperations.getTask(
				taskId);
		if(task == null)
			throw new ReviewException(2);

		DocumentVersion documentVersion = task.getDocumentVersion();
		SubProject subProject = documentVersion.getDocument()
				.getDocumentList().getSubProject();
		ReleasedDocumentList activeDocumentList = subProject
				.getActiveDocumentList();
		ReleasedObjectList activeObjectList = subProject
				.getActiveObjectList();

		ProjectParticipant projectParticipant = null;
		ProjectParticipant overridingProjectParticipant = null;

		// get the actual node and node result
		ReviewCycleNode actualNode = documentVersion
				.getActualReviewCycleNode();
		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO
				.get(actualNode, documentVersion);

		if (overridingProjectParticipantId != null) {
			overridingProjectParticipant = projectParticipantDAO.get(
					overridingProjectParticipantId);
			projectParticipant = projectParticipationDAO
					.get(task.getProjectParticipationId())
					.getMainParticipant();
		} else {
			projectParticipant = projectParticipantDAO.get(
					task.getProjectParticipationId(),
					organisationPersonId);
		}

		// copy the DTO values onto the stored position results
		Date now = Calendar.getInstance().getTime();
		for(ReviewCycleNodePositionDTO nodePosition : nodePositions) {
			Realm realm = realmDAO.get(nodePosition.getRealm().getId());
			ReviewCyclePositionResultDTO resultDTO = nodePosition
					.getUnsignedResult();
			ReviewCyclePositionResult result = getReviewCyclePositionResult(resultDTO.getId()) ;

			if (result.getDigest()!=null)
				return; // node result has already been signed by a user

			String comment = CleanHTMLComments(resultDTO.getComment());
			result.setComment(comment);
			result.setAuthorized(resultDTO.isAuthorized());
			ReviewCycleResultOptionDTO resultOptionDTO = resultDTO
					.getReviewCycleResultOption();
			ReviewCycleResultOption resultOption = null;
			if(resultOptionDTO != null && resultOptionDTO.getId() != null)
				resultOption = getReviewCycleResultOption(resultOptionDTO.getId());
			
			result.setReviewCycleResultOption(resultOption);

			result.setActiveDocumentList(activeDocumentList);
			result.setActiveObjectList(activeObjectList);
			result.setProjectParticipant(projectParticipant);
			result.setOverridingProjectParticipant(overridingProjectParticipant);
			result.setResultDate(now);
			result.setRealm(realm);

			if (result.getOverridingProjectParticipant() != null
					&& overridingProjectParticipantId == null) {
				result.setOverridingProjectParticipant(null);
			}
			// Save the position result without signature and digest (final steps in signReviewDTOs())
			result = reviewCyclePositionResultDAO.update(result);
		}
		
		// save comment references of position results (unsigned till now)
		if(commentReferences != null){
			for(ReviewCyclePositionResultDTO commentReferenceDTO : commentReferences){
				ReviewCyclePositionResult commentResult = 
						reviewCyclePositionResultDAO.get(commentReferenceDTO.getId());
				commentResult.setActiveObjectList(activeObjectList);
				commentResult.setActiveDocumentList(activeDocumentList);
				String commentReference = CleanHTMLComments(commentReferenceDTO.getComment());
				commentResult.setComment(commentReference);
				if(commentReferenceDTO.getReviewCycleCommentOption()!=null){
					commentResult.setReviewCycleCommentOption(reviewCycleCommentOptionDAO.get(
							commentReferenceDTO.getReviewCycleCommentOption().getId()));
				}
				commentResult.setResultDate(now);
				commentResult.setReviewCycleNode(actualNode);
				commentResult.setReviewCycleNodeResult(nodeResult);
				commentResult = reviewCyclePositionResultDAO.update(commentResult);
			}
		}

		// move the task to the signature folder
		if(saveToSignatureFolder)
			taskOperations.updateTaskStatus(taskId, 1);
	}


	@Override
	public void signReviewDTOs(ArrayList<ReviewCycleNodePositionDTO> nodePositions,
            List<ReviewCyclePositionResultDTO> commentReferences,
            Integer taskId, Integer organisationPersonId,
            Integer overridingProjectParticipantId, String password) throws
            MissingSignatureRightsException,
            MissingSignerCertificateException,
            NumberCalculatorException, WrongPasswordException, 
            ReviewException {
		
		// first update the position results
		saveUnsignedReviewPositionResultDTOs(nodePositions, 
				commentReferences, 
				taskId, 
				organisationPersonId, 
				overridingProjectParticipantId, false);
		
		ReviewableTask task = (ReviewableTask) taskOperations.getTask(
				taskId);
		DocumentVersion documentVersion = task.getDocumentVersion();
		SubProject subProject = documentVersion.getDocument()
				.getDocumentList().getSubProject();
		ReleasedDocumentList activeDocumentList = subProject
				.getActiveDocumentList();
		ReleasedObjectList activeObjectList = subProject
				.getActiveObjectList();
		ObjectPlannerImpl opImpl = (ObjectPlannerImpl) documentVersion.getDocument()
				.getObjectPlanner();
		ReleasedObjectPlanner opRel = objectPlannerDAO
				.getReleasedObjectPlanner(activeObjectList.getId(),
						opImpl.getId());

		// get the actual node and node result
		ReviewCycleNode actualNode = documentVersion
				.getActualReviewCycleNode();
		ReviewCycleNodeInstanceRelease actualNodeInstanceRelease = reviewCycleNodeInstanceDAO
				.getReleased(opRel.getReviewCycleInstance().getId(),
						actualNode.getId());

		Network network = subProject
				.getProject().getNetwork();

		Calendar now = Calendar.getInstance();

		ProjectParticipant signer = null;
		if (overridingProjectParticipantId == null)
			signer = getSignerByTask(organisationPersonId,
					nodePositions.get(0).getId(), task);
		else {
			signer = getSigner(organisationPersonId, subProject
					.getProject().getId(),
					"overrideLateReviews");
		}
		if (signer == null)
			throw new MissingSignatureRightsException();

		CDESCertificate signerCertificate = certificateOperations
				.getSignerCertificate(organisationPersonId, false);
		if (signerCertificate == null)
			throw new MissingSignerCertificateException();

		ProjectParticipant projectParticipant = null;
		ProjectParticipant overridingProjectParticipant = null;
		if (overridingProjectParticipantId != null) {
			overridingProjectParticipant = projectParticipantDAO.get(
					overridingProjectParticipantId);
			projectParticipant = projectParticipationDAO
					.get(task.getProjectParticipationId())
					.getMainParticipant();
		} else {
			projectParticipant = projectParticipantDAO.get(
					task.getProjectParticipationId(),
					organisationPersonId);
		}

		if (task != null) {
			for (Iterator posIt = task.getReviewCyclePositionReleases()
					.values().iterator(); posIt.hasNext();) {
				ReviewCyclePosition pos = (ReviewCyclePosition) posIt
						.next();
				if (!pos.getReviewCycleNodeInstance().getReviewCycleNode()
						.getId().equals(actualNode.getId())) {
					// reviewCyclePosition does not match
					// documentVersion-position
					// not saving.
					String errorMsg = "The reviewCyclePosition "
							+ pos.getReviewCycleNodeInstance()
									.getReviewCycleNode().getId()
							+ " of the reviewTask position does not match the current position "
							+ actualNode.getId()
							+ " of the documentVersion "
							+ documentVersion.getId() + ".";
					log.error(errorMsg);
					throw new ReviewException(
							9,
							new Throwable(errorMsg));
				}
			}
		}

		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO
				.get(actualNode, documentVersion);

		// digestCalculatorType also used for signatures
		DigestCalculator dig = null;
		DigestCalculatorType digType = null;
		List<ReviewCyclePositionResult> positionResultsToSign = new ArrayList<>();
		List<Integer> donePositionIds = new ArrayList<>();

		boolean hasBreakingResult = false;
		for (ReviewCycleNodePositionDTO nodePosition : nodePositions) {
			ReviewCyclePositionResultDTO unsignedResult = nodePosition.getUnsignedResult();
			if (unsignedResult.getReviewCycleResultOption() == null)
				continue;

			if (!task.getReviewCyclePositionReleases().containsKey(
					nodePosition.getId())) {
				throw new ReviewException(
						9,
						new Throwable(
								"The review position release to be signed [ID="
										+ nodePosition.getId()
										+ "] has not been found in the ReviewTask."));
			} else {
				donePositionIds.add(nodePosition.getId());
			}

			ReviewCyclePositionResult result = reviewCyclePositionResultDAO.get(unsignedResult.getId());
			positionResultsToSign.add(result);

			List<Attachment> att2Delete = new ArrayList<Attachment>();
			try {
				if (result.getAttachments() != null) {
					for (Iterator it = result.getAttachments().values()
							.iterator(); it.hasNext();) {
						Attachment attachment = (Attachment) it.next();
						if (attachment.getFileName() != null
								&& attachment.getFileName().length() != 0) {
							attachmentOperations.updateFileDigest(
									attachment, network);
						} else {
							// empty attachment (not uploaded - remove after
							// processing components)
							att2Delete.add(attachment);
						}
					}
				}
				for (Attachment attachment : att2Delete) {
					result.getAttachments().remove(attachment.getId());
					attachmentOperations.deleteAttachment(
							attachment.getId());
				}
			} catch (ActionException e) {
				if (e.getCause() instanceof FileHandleException) {
					throw new ReviewException(
							11, e);
				}
			}
			try {
				if (dig == null)
					dig = digestCalculatorFactory.getDigestCalculator(
							network, result);
				if (digType == null)
					digType = digestCalculatorDAO.get(
							dig.getClass().getName());
				result.setDigestCalculatorType(digType);
				result.setDigest(dig.getDigest(result));
				reviewCyclePositionResultDAO.update(result);

				// a finishing result closes the node; the move happens after signing
				if (result.getReviewCycleResultOption().isFinishCell()) {
					((ReviewCycleNodeResultImpl) nodeResult)
							.setReviewCycleResultOption(result
									.getReviewCycleResultOption());
					hasBreakingResult = true;
				} else if (!hasBreakingResult
						&& isNodeFinished(actualNodeInstanceRelease, nodeResult,
								documentVersion)) {
					((ReviewCycleNodeResultImpl) nodeResult)
							.setReviewCycleResultOption(result
									.getReviewCycleResultOption());
					// send documentVersion to next Node
					moveDocumentVersionToNextNode(
							actualNodeInstanceRelease, activeObjectList,
							(ReviewCycleNodeResultImpl) nodeResult,
							documentVersion, hasBreakingResult);

					if (documentVersion.getRevisedDocumentVersion() != null
							&& documentVersion.getStatus() == 2) {
						DocumentVersion revisedVersion = documentVersion
								.getRevisedDocumentVersion();
						revisedVersion
								.setStatus(4);
						revisedVersion = documentVersionDAO.update(
								revisedVersion);
						DocumentVersionStatusChange change = new DocumentVersionStatusChange();
						change.setChangeDate(now);
						change.setDocumentVersionId(revisedVersion.getId());
						change.setFileName(revisedVersion.getFileName());
						change.setName(revisedVersion.getName());
						change.setNewStatus(revisedVersion.getStatus());
						documentVersionDAO.saveStatusChange(change);
						createObjectPlannerDefinitionEMailSnippets(
								revisedVersion, opRel, now);
					} else if (documentVersion.getRevisedDocumentVersion() != null
							&& documentVersion.getStatus() == 10) {
						DocumentVersion revisedVersion = documentVersion
								.getRevisedDocumentVersion();
						revisedVersion
								.setStatus(12);
						revisedVersion = documentVersionDAO.update(
								revisedVersion);
						DocumentVersionStatusChange change = new DocumentVersionStatusChange();
						change.setChangeDate(now);
						change.setDocumentVersionId(revisedVersion.getId());
						change.setFileName(revisedVersion.getFileName());
						change.setName(revisedVersion.getName());
						change.setNewStatus(revisedVersion.getStatus());
						documentVersionDAO.saveStatusChange(change);
						createObjectPlannerDefinitionEMailSnippets(
								revisedVersion, opRel, now);
					}
				}

			} catch (DigestCalculatorException e) {
				throw new ReviewException(-1,
						new Throwable("DigestCalculator caught exception:"
								+ e.getMessage()));
			}
		}
		
		// sign the positionResults
		try {
			if(commentReferences != null){
				for(ReviewCyclePositionResultDTO commentResultDTO : commentReferences){
					ReviewCyclePositionResult commentResult = 
							reviewCyclePositionResultDAO.get(commentResultDTO.getId());
					commentResult.setActiveObjectList(activeObjectList);
					commentResult.setActiveDocumentList(activeDocumentList);
					commentResult.setComment(commentResultDTO.getComment());
					commentResult.setProjectParticipant(signer);
					commentResult.setResultDate(now.getTime());
					commentResult.setReviewCycleNode(actualNode);
					commentResult.setReviewCycleNodeResult(nodeResult);
					reviewCyclePositionResultDAO.update(commentResult);
					
					List<Attachment> att2Delete = new ArrayList<Attachment>();
					if (commentResult.getAttachments() != null) {
						for (Iterator it = commentResult.getAttachments()
								.values().iterator(); it.hasNext();) {
							Attachment attachment = (Attachment) it.next();
							if (attachment.getFileName() != null
									&& attachment.getFileName().length() != 0) {
								attachmentOperations.updateFileDigest(
										attachment, network);
							} else {
								// empty attachment (not uploaded - remove after
								// processing components)
								att2Delete.add(attachment);
							}
						}
					}
					for (Attachment attachment : att2Delete) {
						commentResult.getAttachments().remove(attachment.getId());
						attachmentOperations.deleteAttachment(
								attachment.getId());
					}
					
					commentResult.setDigestCalculatorType(digType);
					commentResult.setDigest(dig.getDigest(commentResult));
				}
			}
			for (ReviewCyclePositionResult result : positionResultsToSign) {
				ReviewCyclePositionResult previouslySignedResult = reviewCyclePositionResultDAO
						.get(result.getRealm(), result.getReviewCycleNodeResult(),
								result.getProjectParticipant().getParticipation());
				if (previouslySignedResult != null
						&& previouslySignedResult.getSignature() != null)
					throw new ReviewException(
							5,
							new Throwable(
									"Der Pr\u00fcfbereich wurde bereits signiert."));
				SignatureCalculator sigCalc = signatureCalculatorFactory
						.getSignatureCalculator(network, result);
				CDESSignature signature = sigCalc.createSignature(signer,
						dig.getSignableContent(result), signerCertificate,
						password);
				signature = signatureDAO.save(signature);
				result.setSignature(signature);
				result = reviewCyclePositionResultDAO.update(result);
				
				ReviewCycleResultOption resultOption = result.getReviewCycleResultOption();
				if (resultOption.getCellChangePartA() != null && resultOption.getCellChangePartA().length() > 0 ||
						resultOption.getCellChangePartB() != null && resultOption.getCellChangePartB().length() > 0) {
					documentVersion = ognlNumberCalculator.getNumber(documentVersion.getDocument(), subProject.getProject(), result.getReviewCycleResultOption(), documentVersion, opImpl.getReviewCycleInstance().getReviewCycle().getDocumentNumberVersionPart().getSeperator( ));
					documentVersion = documentVersionDAO.update(documentVersion);
				}
			}
		} catch (DigestCalculatorException e) {
			log.error(e);
			throw new ReviewException(-1,
					new Throwable("DigestCalculator caught exception:"
							+ e.getMessage()));
		} catch (SignatureCalculatorException e) {
			log.error(e);
			throw new ReviewException(-1,
					new Throwable("SignatureCalculator caught exception:"
							+ e.getMessage()));
		}

		if (hasBreakingResult) {
			moveDocumentVersionToNextNode(actualNodeInstanceRelease,
					activeObjectList, (ReviewCycleNodeResultImpl) nodeResult,
					documentVersion, hasBreakingResult);
		}

		if (task != null) {
			if (task instanceof ReviewTask) {
				this.taskOperations.doReviewTask((ReviewTask) task,
						positionResultsToSign, donePositionIds);
			} else if (task instanceof AttachedReviewTask) {
				this.taskOperations.doAttachedReviewTask(
						(AttachedReviewTask) task, positionResultsToSign,
						donePositionIds);
			}
		}
	}

	private DocumentVersionDAO documentVersionDAO;
	private DigestCalculatorFactory digestCalculatorFactory;
	private SignatureCalculatorFactory signatureCalculatorFactory;
	private OgnlNumberCalculator ognlNumberCalculator;
	private DigestCalculatorDAO digestCalculatorDAO;
	private ProjectParticipantDAO projectParticipantDAO;
	private SignatureDAO signatureDAO;
	private ObjectPlannerDAO objectPlannerDAO;
	private RealmDAO realmDAO;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
	private ProjectParticipationDAO projectParticipationDAO;
	private TaskOperations taskOperations;
	private AttachmentOperations attachmentOperations;
	private CertificateOperations certificateOperations;

	@Override
	public int getDocumentVersionCount(Integer projectId) {
		return documentVersionDAO.getDocumentVersionCount(projectId);
	}

	@Override
	public int getDocumentVersionCountGroupedByDoc(Integer projectId) {
		return documentVersionDAO.getDocumentVersionCountGroupedByDoc(projectId);
	}

	@Override
	public int getSignatureCount(Integer projectId) {
		return signatureDAO.getSignatureCount(projectId);
	}


	@Override
	public int getRedliningCount() {
		return  attachmentDAO.getRedliningCount();
	}
}
