package at.cdes.controller.actionhandler;
import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionReleaseImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionResultImpl;
import at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResult;
import at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResultCommentGroup;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.sec.digest.DigestCalculator;
import at.cdes.bo.sec.digest.DigestCalculatorException;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.db.dao.RealmDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleCommentOptionDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.db.dao.ReviewCycleResultOptionDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.ActionException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.apache.log4j.Logger;
import org.xnap.commons.i18n.I18n;

/**
 * Action handler to move forward through the review cycle work flow.
 */
public class ReviewOperationsImpl implements ReviewOperations {

	private DigestCalculatorDAO digestCalculatorDAO;
	private ProjectParticipantDAO projectParticipantDAO;
	private ReviewCyclePositionDAO reviewCyclePositionDAO;
	private ReviewCycleResultOptionDAO reviewCycleResultOptionDAO;
	private RealmDAO realmDAO;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;

	private AttachmentOperations attachmentOperations;

	private ReviewCycleCommentOptionDAO reviewCycleCommentOptionDAO;

	private static final Logger log = Logger
			.getLogger(ReviewOperationsImpl.class);

	public ReviewCyclePositionResult saveOrUpdateReviewCyclePositionResult(
			ReleasedObjectList activeObjectList, DocumentList activeDocumentList,
			DocumentVersion version, TemporaryReviewCyclePositionResult tRes,
			ReviewCycleNodeResult nodeResult, ProjectParticipant participant,
			Integer overridingProjectParticipantId) {
		ReviewCyclePositionResult res = null;

		if (tRes.getReviewCyclePositionResultId() == null
				&& tRes.getRealmId() != null) {
			Realm realm = realmDAO.get(tRes.getRealmId());
			res = reviewCyclePositionResultDAO.get(realm,
					nodeResult.getReviewCycleNode(), version,
					participant.getParticipation(), nodeResult.getId());
		} else if (tRes.getReviewCyclePositionResultId() != null) {
			res = reviewCyclePositionResultDAO.get(tRes
					.getReviewCyclePositionResultId());
		}
        
		if (res == null) {// new
			res = new ReviewCyclePositionResultImpl();
			res.setActiveObjectList(activeObjectList);
			res.setActiveDocumentList(activeDocumentList);
			res.setComment(tRes.getComment());
			res.setDocumentVersion(version);
			if (overridingProjectParticipantId == null)
				res.setProjectParticipant(participant);
			else {
				ReviewCyclePositionRelease position = reviewCyclePositionDAO
						.getReleased(tRes.getReviewCyclePositionId());
				res.setProjectParticipant(position.getProjectParticipation()
						.getMainParticipant());
			}

			if (tRes.getRealmId() != null)
				res.setRealm(realmDAO.get(tRes.getRealmId()));
			res.setResultDate(new Date(System.currentTimeMillis()));
			res.setReviewCycleNode(nodeResult.getReviewCycleNode());
			res.setReviewCycleNodeResult(nodeResult);
			if (tRes.getOverridingProjectParticipantId() != null) {
				res.setOverridingProjectParticipant(projectParticipantDAO
						.get(tRes.getOverridingProjectParticipantId()));
			}
			if (tRes.getReviewCyleResultOptionId() != null)
				res.setReviewCycleResultOption(reviewCycleResultOptionDAO
						.get(tRes.getReviewCyleResultOptionId()));

			res = (ReviewCyclePositionResultImpl) reviewCyclePositionResultDAO
					.save(res);
		} else {// edit
			if (res.getDigest() != null) {/*
											 * check if signed then nothing has
											 * to be done
											 */
				return res;
			} else {
				res.setActiveObjectList(activeObjectList);
				res.setActiveDocumentList(activeDocumentList);
				res.setComment(tRes.getComment());
				res.setDocumentVersion(version);
				if (tRes.getOverridingProjectParticipantId() != null) {
					ReviewCyclePositionReleaseImpl released = reviewCyclePositionDAO
							.getReleased(tRes.getReviewCyclePositionId());
					res.setProjectParticipant(released.getProjectParticipation()
							.getMainParticipant());
				} else
					res.setProjectParticipant(participant);

				res.setRealm(realmDAO.get(tRes.getRealmId()));
				res.setResultDate(new Date(System.currentTimeMillis()));
				res.setReviewCycleNode(nodeResult.getReviewCycleNode());
				res.setReviewCycleNodeResult(nodeResult);

				if (tRes.getOverridingProjectParticipantId() != null) {
					res.setOverridingProjectParticipant(projectParticipantDAO
							.get(tRes.getOverridingProjectParticipantId()));
				}
				if (tRes.getReviewCyleResultOptionId() != null)
					res.setReviewCycleResultOption(reviewCycleResultOptionDAO
							.get(tRes.getReviewCyleResultOptionId()));

				res = reviewCyclePositionResultDAO.update(res);
			}
		}
		return res;
	}

	/**
	 * @see ReviewOperations#saveReviewPositionResults(List, List,
	 *      ProjectParticipant, DocumentVersion, ReviewCycleNode, Map)
	 */
	@Override
	public void saveReviewPositionResults(List tmpResults, List tmpComments,
			ProjectParticipant participant, DocumentVersion version,
			ReviewCycleNode node, Map releasedPositions) {
		/*
		 * The active document and object lists must be from the object and
		 * document list corresponding to the version.
		 */
		ReleasedObjectList activeObjectList = version.getDocument()
				.getDocumentList().getSubProject().getActiveObjectList();
		DocumentList activeDocumentList = version.getDocument()
				.getDocumentList().getSubProject().getActiveDocumentList();

		// get the overridden participant
		ProjectParticipant overriddenParticipant = null;

		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(node,
				version);

		if (tmpResults != null) {
			for (int i = 0; i < tmpResults.size(); i++) {
				TemporaryReviewCyclePositionResult tRes = (TemporaryReviewCyclePositionResult) tmpResults
						.get(i);
				if (tRes.getOverridingProjectParticipantId() != null
						&& overriddenParticipant == null) {
					ReviewCyclePositionRelease posRes = reviewCyclePositionDAO
							.getReleased(tRes.getReviewCyclePositionId());
					overriddenParticipant = posRes.getProjectParticipation()
							.getMainParticipant();
				}

				saveOrUpdateReviewCyclePositionResult(activeObjectList,
						activeDocumentList, version, tRes, nodeResult,
						participant, tRes.getOverridingProjectParticipantId());

				if (releasedPositions != null
						&& !releasedPositions.containsKey(tRes
								.getReviewCyclePositionId())) {
					String msg = "The review position release ID [" + tRes.getReviewCyclePositionId() + "] in the temporary result has not been found in the ReviewTask.";
					log.error(msg);
					throw new ActionException(msg);
				}
					
			}
		}
		saveOrUpdateReviewPositionCommentResults(tmpComments, activeObjectList,
				activeDocumentList, version, participant, nodeResult,
				overriddenParticipant);
	}

	public List insertAndDigestPositionComments(List comments,
			ReleasedObjectList objectList, DocumentList documentList,
			DocumentVersion version, ProjectParticipant signer,
			ReviewCycleNodeResult nodeResult, DigestCalculator dig)
			throws DigestCalculatorException {
		if (comments == null || comments.isEmpty())
			return null;

		Network network = signer.getParticipation().getProject().getNetwork();
		Date resultDate = new Date(System.currentTimeMillis());
		for (int i = 0; i < comments.size(); i++) {
			TemporaryReviewCyclePositionResultCommentGroup group = (TemporaryReviewCyclePositionResultCommentGroup) comments
					.get(i);
			List gComments = group.getComments();
			if (gComments != null) {
				for (int j = 0; j < gComments.size(); j++) {
					TemporaryReviewCyclePositionResult tRes = (TemporaryReviewCyclePositionResult) gComments
							.get(j);

					if (tRes.getComment() != null) {
						ReviewCyclePositionResult res = null;
						if (tRes.getReviewCyclePositionResultId() == null) {
							ReviewCyclePositionResult originalResult = reviewCyclePositionResultDAO
									.get(tRes.getReferenceId());
							res = new ReviewCyclePositionResultImpl();
							res.setActiveObjectList(objectList);
							res.setActiveDocumentList(documentList);
							res.setComment(tRes.getComment());
							res.setDocumentVersion(version);

							if (tRes.getOverridingProjectParticipantId() != null) {
								ReviewCyclePositionReleaseImpl posRel = reviewCyclePositionDAO
										.getReleased(tRes
												.getReviewCyclePositionId());
								res.setProjectParticipant(posRel
										.getProjectParticipation()
										.getMainParticipant());
							} else
								res.setProjectParticipant(signer);

							// share realm from original result
							res.setRealm(originalResult.getRealm());
							res.setResultDate(resultDate);
							res.setReviewCycleNode(nodeResult
									.getReviewCycleNode());
							res.setReviewCycleNodeResult(nodeResult);
							res.setCommentReference(originalResult);

							res = (ReviewCyclePositionResultImpl) reviewCyclePositionResultDAO
									.save(res);
							tRes.setReviewCyclePositionId(res.getId());

						} else {
							res = reviewCyclePositionResultDAO.get(tRes
									.getReviewCyclePositionResultId());
							res.setActiveObjectList(objectList);
							res.setActiveDocumentList(documentList);
							res.setComment(tRes.getComment());
							res.setDocumentVersion(version);
							res.setProjectParticipant(signer);
							res.setResultDate(resultDate);
							res.setReviewCycleNode(nodeResult
									.getReviewCycleNode());
							res.setReviewCycleNodeResult(nodeResult);
							reviewCyclePositionResultDAO.update(res);
						}
						
						List<Attachment> att2Delete = new ArrayList<Attachment>();
						if (res.getComment() != null
								&& res.getComment().length() != 0
								|| res.getReviewCycleCommentOption() != null
								|| attachmentOperations.isRedliningAttachmentExistent(res.getId())
								) {
							// has comment. Filter out attachments without file names and update digest for all others.
							if (res.getAttachments() != null) {
								for (Iterator it = res.getAttachments().values().iterator(); it.hasNext();) {
									Attachment attachment = (Attachment) it.next();
									
									if (attachment.getFileName() == null || 
											attachment.getFileName().length() == 0) {
										// delete attachments without file names that are present in the DB
										att2Delete.add(attachment);
										continue;
									}
									
									// update digest for valid attachments
									this.attachmentOperations.updateFileDigest(attachment, network);
								}
							}
							
							// deleted filtered attachments
							for (Attachment attachment : att2Delete) {
								res.getAttachments().remove(attachment.getId());
								attachmentOperations.deleteAttachment(attachment.getId());
							}

							res.setDigestCalculatorType(digestCalculatorDAO
									.get(dig.getClass().getName()));
							res.setDigest(dig.getDigest(res));
							
						} else {
							// delete comment without redlining if it has no text
							// or options
							reviewCyclePositionResultDAO.delete(res);
						}
					}
				}
			}
		}
		return comments;
	}

	/**
	 * Saves the comments, given as groups of temporary comments, for the
	 * actual review cycle node of the task's document version.
	 */
	@Override
	public List saveOrUpdateReviewPositionCommentResult(List comments,
			ProjectParticipant signer, DocumentVersionTask task,
			ProjectParticipant overriddenProjectParticipant) {
		DocumentVersion version = task.getDocumentVersion();

		ReleasedObjectList activeObjectList = version.getDocument()
				.getDocumentList().getSubProject().getActiveObjectList();
		DocumentList activeDocumentList = version.getDocument()
				.getDocumentList().getSubProject().getActiveDocumentList();

		ReviewCycleNode actualNode = version.getActualReviewCycleNode();
		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(
				actualNode, version);
		return saveOrUpdateReviewPositionCommentResults(comments,
				activeObjectList, activeDocumentList, version, signer,
				nodeResult, overriddenProjectParticipant);
	}

	/**
	 * @see at.cdes.service.ReviewOperations#saveReviewPositionResult(at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResult,
	 *      at.cdes.bo.data.project.ProjectParticipant,
	 *      at.cdes.bo.data.document.DocumentVersion)
	 */
	@Override
	public ReviewCyclePositionResult saveReviewPositionResult(
			TemporaryReviewCyclePositionResult tRes, ProjectParticipant signer,
			DocumentVersion version) {
		ReleasedObjectList objectList = version.getDocument()
				.getDocumentList().getSubProject().getActiveObjectList();
		DocumentList documentList = version.getDocument().getDocumentList()
				.getSubProject().getActiveDocumentList();

		ReviewCycleNode actualNode = version.getActualReviewCycleNode();
		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(
				actualNode, version);
		return saveOrUpdateReviewCyclePositionResult(objectList, documentList,
				version, tRes, nodeResult, signer, null);
	}

	/**
	 * @see at.cdes.service.ReviewOperations#saveReviewPositionAndNodeResult(at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResult,
	 *      at.cdes.bo.data.project.ProjectParticipant,
	 *      at.cdes.bo.data.document.DocumentVersion,
	 *      at.cdes.bo.data.cycle.node.ReviewCycleNode)
	 */
	@Override
	public ReviewCyclePositionResult saveReviewPositionAndNodeResult(
			TemporaryReviewCyclePositionResult tRes, ProjectParticipant signer,
			DocumentVersion version, ReviewCycleNode node) {
		ReleasedObjectList objectList = version.getDocument()
				.getDocumentList().getSubProject().getActiveObjectList();
		DocumentList documentList = version.getDocument().getDocumentList()
				.getSubProject().getActiveDocumentList();

		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(node,
				version);
		if (nodeResult == null) {
			nodeResult = this.insertReviewCycleNodeResult(version, node,
					objectList, reviewCycleCellResultDAO.get(version.getActualReviewCycleNode().getReviewCycleCell().getId(), version.getId()));
		}
		if (nodeResult == null) {
			I18n i18n = I18nFactory.getI18n(new Locale(signer.getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale()));
					throw new ActionException(i18n.tr("Es konnte kein Knotenresultat generiert werden"));
		}

		return saveOrUpdateReviewCyclePositionResult(objectList, documentList,
				version, tRes, nodeResult, signer, null);
	}

	public List saveOrUpdateReviewPositionCommentResults(List comments,
			ReleasedObjectList objectList, DocumentList documentList,
			DocumentVersion version, ProjectParticipant signer,
			ReviewCycleNodeResult nodeResult,
			ProjectParticipant overriddenParticipant) {

		if (comments == null || comments.isEmpty())
			return null;

		Date now = Calendar.getInstance().getTime();

		for (int i = 0; i < comments.size(); i++) {

			TemporaryReviewCyclePositionResultCommentGroup group = (TemporaryReviewCyclePositionResultCommentGroup) comments
					.get(i);
			List gComments = group.getComments();

			if (gComments != null) {

				for (int j = 0; j < gComments.size(); j++) {

					TemporaryReviewCyclePositionResult tRes = (TemporaryReviewCyclePositionResult) gComments
							.get(j);

					if (tRes.getComment() != null) {

						if (tRes.getReviewCyclePositionResultId() == null) {

							ReviewCyclePositionResult originalResult = reviewCyclePositionResultDAO
									.get(tRes.getReferenceId());

							ReviewCyclePositionResult res = new ReviewCyclePositionResultImpl();
							res.setActiveObjectList(objectList);
							res.setActiveDocumentList(documentList);
							res.setComment(tRes.getComment());
							res.setDocumentVersion(version);

							if (tRes.getOverridingProjectParticipantId() != null)
								res.setProjectParticipant(overriddenParticipant);
							else
								res.setProjectParticipant(signer);

							// share realm from original result
							res.setRealm(originalResult.getRealm());
							res.setResultDate(now);
							res.setReviewCycleNode(nodeResult
									.getReviewCycleNode());
							res.setReviewCycleNodeResult(nodeResult);
							res.setCommentReference(originalResult);

							if (tRes.getOverridingProjectParticipantId() != null) {
								res.setOverridingProjectParticipant(projectParticipantDAO
										.get(tRes.getOverridingProjectParticipantId()));
							}
							if (tRes.getReviewCyleCommentOptionId() != null)
								res.setReviewCycleCommentOption(reviewCycleCommentOptionDAO
										.get(tRes.getReviewCyleCommentOptionId()));

							res = (ReviewCyclePositionResultImpl) reviewCyclePositionResultDAO
									.save(res);

							tRes.setReviewCyclePositionId(res.getId());
						} else {
							ReviewCyclePositionResult res = reviewCyclePositionResultDAO
									.get(tRes.getReviewCyclePositionResultId());

							res.setActiveObjectList(objectList);
							res.setActiveDocumentList(documentList);
							res.setComment(tRes.getComment());

							res.setDocumentVersion(version);

							if (tRes.getOverridingProjectParticipantId() != null)
								res.setProjectParticipant(overriddenParticipant);
							else
								res.setProjectParticipant(signer);

							res.setResultDate(now);

							res.setReviewCycleNode(nodeResult
									.getReviewCycleNode());
							res.setReviewCycleNodeResult(nodeResult);
							
							if (tRes.getReviewCyleCommentOptionId() != null)
								res.setReviewCycleCommentOption(reviewCycleCommentOptionDAO
										.get(tRes.getReviewCyleCommentOptionId()));

							reviewCyclePositionResultDAO.update(res);
						}
					}
				}
			}
		}

		return comments;
	}

	/**
	 * @see at.cdes.service.ReviewOperations#getReviewCyclePositionResult2(at.cdes.bo.data.cycle.ReviewCyclePosition,
	 *      at.cdes.bo.data.document.DocumentVersion, java.lang.Integer)
	 */
	@Override
	public ReviewCyclePositionResult getReviewCyclePositionResult2(
			ReviewCyclePosition pos, DocumentVersion version,
			Integer reviewCycleNodeResultId) {

		List<ReviewCyclePositionResult> posResults = reviewCyclePositionResultDAO
				.getUnsigned(pos.getRealm(), pos.getReviewCycleNodeInstance()
						.getReviewCycleNode(), version,
						pos.getProjectParticipation(), reviewCycleNodeResultId);
		if (posResults.size() == 0)
			return null;
		if (posResults.size() == 1) 
			return posResults.get(0);
		
		// Pick the result with the highest weight: a result option, a comment
		// (longer ones count more), attachments and redlining deltas add to it.
		
        int bestChoise = -1;
		int bestWeight = -1;
		
		for (int i = 0; i < posResults.size(); i++) {
			int weight = 0;
			ReviewCyclePositionResult posResult = (ReviewCyclePositionResult) posResults.get(i);
			if (posResult.getReviewCycleResultOption() != null) {
				weight += 1;
			}
			if (posResult.getComment() != null && posResult.getComment().length() > 0){
				weight += 1;
				if (posResult.getComment().length() > 100){
					weight += 1;
				}
				if (bestChoise != -1 && posResults.get(bestChoise) != null &&
						(posResults.get(bestChoise).getComment() == null
								|| posResult.getComment().length() > posResults.get(bestChoise).getComment().length()))
						bestWeight--;
    		}
			if (posResult.getAttachments() != null && !posResult.getAttachments().isEmpty()) {
				weight += 1;
			}
			for (Attachment att : (Collection<Attachment>) posResult.getAttachments().values()) {
				if (att.isRedliningDelta()) {
					weight+=2;
				}
			}
			if (weight > bestWeight) {
				bestChoise = i;
				bestWeight = weight;
			}
		}

		if (posResults.size() > 1) {
			log.warn("ProjectParticipationId " + pos.getProjectParticipation().getId() +
					" has more than one ["+posResults.size() + 
					"] reviewCyclePositionResults to documentVersionId ["+version.getId()+"].");
		}

		// delete the reviewCyclePositionResults that were not chosen
		for (int j = 0; j < posResults.size(); j++) {
			ReviewCyclePositionResult pr = posResults.get(j);
			if (j != bestChoise) {
				log.info("Deleting reviewCyclePositionResult [id="+ pr.getId() +"] *******************");
				log.info("comment="+pr.getComment());
				log.info("resultDate="+pr.getResultDate());
				log.info("reviewCycleResultOptionId="+(pr.getReviewCycleResultOption() != null && pr.getReviewCycleResultOption().getId() != null?pr.getReviewCycleResultOption().getId():"null"));
				if (pr.getAttachments() != null && !pr.getAttachments().isEmpty()) {
					for (Attachment att : (Collection<Attachment>) pr.getAttachments().values()) {
						log.info("attachmentId="+att.getId() + " fileName="+att.getFileName());
						attachmentOperations.deleteAttachment(att.getId());
					}
				}
				reviewCyclePositionResultDAO.delete(posResults.get(j));
				log.info("Deleted reviewCyclePositionResult [id="+ pr.getId() +"] *******************");
			}
		}
		
		return posResults.get(bestChoise);
	}	
}
