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
	
	public void saveReviewCyclePositionResultAttachment(Integer reviewCyclePositionId,
			IMimeInputStream data, Integer participantId);

	/**
	 * Unlike the method above, takes the review id, the node position id, the organisation person
	 * id, the task id and the original file name instead of a position id and a participant id.
	 */
	public void saveReviewCyclePositionResultAttachment2(Integer reviewId,
			Integer reviewCycleNodePositionId, IMimeInputStream data, Integer orgPersonId, Integer taskId, String originalFileName);
	

	/**
	 * isReadliningType narrows the result; getAttachmentDTOs takes the same flag and returns DTOs
	 * instead of entities.
	 */
	public List<Attachment> getAttachments(Integer reviewCycleResultId,boolean isReadliningType);
	
	
	public List<AttachmentDTO> getAttachmentDTOs(Integer reviewCyclePositionResultId,boolean isRedliningDelta);
	
	public void deleteAttachment(Integer attachmentId);
	
	/**
	 * The only method here that declares FrontendException; callers must catch or rethrow it.
	 */
	public int saveRedlining(final IMimeInputStream is, Integer documentVersionId, Integer reviewId, Integer projectParticipantId, Integer attachmentId) throws FrontendException;
	
	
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
	 * @param rcPosResultId - id of the review position result to check
	 * @return boolean - true if redlining exists, else false
	 */
	public boolean isRedliningAttachmentExistent(Integer rcPosResultId);
	
	public PlanningNotificationAttachment savePlanningNotificationAttachment(Integer networkId, WorkflowActivityPositionResult result, IMimeInputStream stream, String originalFileName);
	public void deletePlanningNotificationAttachment(Integer id);
}
