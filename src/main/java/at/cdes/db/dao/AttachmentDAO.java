package at.cdes.db.dao;

import at.cdes.bo.data.attachment.Attachment;

import java.io.Serializable;
import java.util.List;

/**
 * Extends Serializable, so every implementation must itself be serializable, fields included, for
 * a serialized holder of it to work.
 */
public interface 
	AttachmentDAO extends Serializable
{
	public Attachment get( Integer id );

	public Attachment save( Attachment a );
	
	public Attachment merge( Attachment a );
	
	public Attachment update( Attachment a );

	public void delete( Attachment a );

    /**
     * The three getAll overloads differ only by argument count and types: (Integer, boolean),
     * (Integer, Integer, boolean) and (Integer).
     */
    public List<Attachment> getAll(Integer reviewCycleResultId, boolean redlining);

    /**
     * Get all attachments of a document version
     * for a specific review cycle node.
     * @param documentVersionId
     * @param reviewCycleNodeId
     * @param redlining
     * @return
     */
    public List<Attachment>
    getAll(
        Integer documentVersionId,
        Integer reviewCycleNodeId,
        boolean redlining
    );

    /**
     * This single-argument form differs from the overloads above only by arity.
     */
    public List<Attachment> getAll(Integer documentVersionId);

    /**
     * Get by unique key.
     *
     * @param attachmentUniqueId
     * @param projectParticipantId
     * @return
     */
    public Attachment
    getByKey(
        Long attachmentUniqueId,
        Integer projectParticipantId
    );

    /**
     * Test if at least one attachment exists
     * to a review cycle position result to do redlining.
     *
     * @param rcPosResultId
     * @return 
     * True if at least one Attachment is
     * found.
     */
    public boolean
    isRedliningAttachmentExistent(
        Integer rcPosResultId
    );

    /**
     * Get the count of all possible redlining attachments.
     *
     * @return
     * The count of all attachments that are
     * not cadparts and implement IAttachmentFS and can be used
     * for redlining
     */
    public int
    getRedliningCount();
}
