package at.cdes.service;

import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.planningNotification.PlanningNotificationAttachment;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;
import at.cdes.oldGwtDto.AttachmentDTO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.service.exception.FrontendException;

import java.io.Serializable;
import java.util.List;

/**
 * Extends Serializable, so implementing classes must keep only serializable fields or mark the
 * others transient, or serialization fails at runtime.
 */
public interface AttachmentOperations extends Serializable {

	public Attachment saveReviewAttachmentSimple(Attachment attachment, ReviewCyclePositionResult positionResult);
	
	public void saveReviewCyclePositionResultAttachment(Integer organisationId,
			IMimeInputStream fileToAttach, Integer reviewCycleDocumentId);

	/**
	 * Unlike the method above, takes reviewer, stream, cvId, bpId and review text instead of an
	 * organisation id and a document id.
	 */
	public void saveReviewCyclePositionResultAttachment2(Integer reviewId,
			Integer reviewerId, IMimeInputStream stream, Integer cvId, Integer bpId, String reviewText);
	

	/**
	 * originOnly narrows the result; getAttachmentDTOs takes the same flag and returns DTOs
	 * instead of entities.
	 */
	public List<Attachment> getAttachments(Integer reviewCycleId,boolean originOnly);
	
	
	public List<AttachmentDTO> getAttachmentDTOs(Integer reviewCycleId,boolean originOnly);
	
	public void deleteAttachment(Integer attachmentId);
	
	/**
	 * The only method here that declares FrontendException; callers must catch or rethrow it.
	 */
	public int saveRedlining(final IMimeInputStream streamToAttach, Integer positionResultId, Integer reviewId, Integer organisationId, Integer networkId) throws FrontendException;
	
	
	/**
	 * this method updates attachment.fileDigest and attachment.fileSize
	 * 
	 *
	 * @param attachment - attachment to be handled
	 * @param network - need to get algorithm
	 */
	public void updateFileDigest(Attachment attachment,  Network network);
	/**
	 * the method checks if there is a redlining attachment for this review
	 * 
	 * @param reviewId - reviewId to check
	 * @return boolean - true if redlining exists, else false
	 */
	public boolean isRedliningAttachmentExistent(Integer reviewId);
	
	/**
	 * attId is a String, unlike the Integer ids used elsewhere in this interface.
	 */
	public PlanningNotificationAttachment savePlanningNotificationAttachment(Integer organisationId, WorkflowActivityPositionResult result, IMimeInputStream stream, String attId);
	public void deletePlanningNotificationAttachment(Integer id);
}
