package at.cdes.bo.data.cycle;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.HashedObject;
import at.cdes.bo.data.SignedObject;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.project.ProjectParticipant;

import java.util.Date;
import java.util.Map;

/**
 * This class represents the result from a user (ProjectParticipant with
 * Organisation and Role).
 *
 *         This class saves the result from a user including a document set.
 */
public interface ReviewCyclePositionResult extends CdesDataObject, HashedObject, SignedObject {

    /**
     * Gets the review cycle result option.
     *
     * @return the review cycle result option
     */
    public ReviewCycleResultOption getReviewCycleResultOption();

    /**
     * Gets the comment.
     *
     * @return the comment
     */
    public String getComment();

    /**
     * Gets the result date.
     *
     * @return the result date
     */
    public Date getResultDate();

    /**
     * Gets the project participant.
     *
     * @return the project participant
     */
    public ProjectParticipant getProjectParticipant();

    /**
     * Gets the document version.
     *
     * @return the document version
     */
    public DocumentVersion getDocumentVersion();

    /**
     * The released object list paired with the active document list; setActiveObjectList replaces
     * it. Results that carry a comment reference are ordered by
     * ReviewCyclePositionResultDateComparator, using the referenced result's date when both sides
     * have one.
     */
    public ReleasedObjectList getActiveObjectList();

    /**
     * Gets the document list.
     *
     * @return the active document list
     */
    public DocumentList getActiveDocumentList();

    /**
     * Gets the review cycle node result.
     *
     * @return the review cycle node result
     */
    public ReviewCycleNodeResult getReviewCycleNodeResult();

    /**
     * Gets the realm.
     *
     * @return the realm
     */
    public Realm getRealm();

    /**
     * Gets the attachments.
     *
     * @return the attachments
     */
    public Map getAttachments();

    /**
     * Gets the review cycle node.
     *
     * @return the review cycle node
     */
    public ReviewCycleNode getReviewCycleNode();

    /**
     * Sets the active object list.
     *
     * @param activeObjectList the new active object list
     */
    public void setActiveObjectList(ReleasedObjectList activeObjectList);

    /**
     * Sets the document list.
     *
     * @param activeDocumentList the new document list
     */
    public void setActiveDocumentList(DocumentList activeDocumentList);

    /**
     * Sets the comment.
     *
     * @param comment the new comment
     */
    public void setComment(String comment);

    /**
     * Sets the document version.
     *
     * @param documentVersion the new document version
     */
    public void setDocumentVersion(DocumentVersion documentVersion);

    /**
     * Sets the attachments.
     *
     * @param attachments the new attachments
     */
    public void setAttachments(Map attachments);

    /**
     * Sets the project participant.
     *
     * @param participant the new project participant
     */
    public void setProjectParticipant(ProjectParticipant participant);

    /**
     * Sets the realm.
     *
     * @param realm the new realm
     */
    public void setRealm(Realm realm);

    /**
     * Sets the result date.
     *
     * @param resultDate the new result date
     */
    public void setResultDate(Date resultDate);

    /**
     * Sets the review cycle node.
     *
     * @param reviewCycleNode the new review cycle node
     */
    public void setReviewCycleNode(ReviewCycleNode reviewCycleNode);

    /**
     * Sets the review cycle node result.
     *
     * @param reviewCycleNodeResult the new review cycle node result
     */
    public void setReviewCycleNodeResult(ReviewCycleNodeResult reviewCycleNodeResult);

    /**
     * Sets the review cycle result option.
     *
     * @param reviewCycleResultOption the new review cycle result option
     */
    public void setReviewCycleResultOption(ReviewCycleResultOption reviewCycleResultOption);

    /**
     * Gets the comment reference.
     *
     * @return the comment reference
     */
    public ReviewCyclePositionResult getCommentReference();

    /**
     * Sets the comment reference.
     *
     * @param commentReference the new comment reference
     */
    public void setCommentReference(ReviewCyclePositionResult commentReference);

    /**
     * Gets the referenced by.
     *
     * @return the referenced by
     */
    public Map getReferencedBy();

    /**
     * Sets the referenced by.
     *
     * @param referencedBy the new referenced by
     */
    public void setReferencedBy(Map referencedBy);

    /**
     * Gets the review cycle comment option.
     *
     * @return the review cycle comment option
     */
    public ReviewCycleCommentOption getReviewCycleCommentOption();

    /**
     * Sets the review cycle comment option.
     *
     * @param commentOption the new review cycle comment option
     */
    public void setReviewCycleCommentOption(ReviewCycleCommentOption commentOption);

    /**
     * Gets the overriding project participant.
     *
     * @return the overriding project participant
     */
    public ProjectParticipant getOverridingProjectParticipant();

    /**
     * Sets the overriding project participant.
     *
     * @param projectParticipant the new overriding project participant
     */
    public void setOverridingProjectParticipant(ProjectParticipant projectParticipant);

    /**
     * Checks if is authorized.
     *
     * @return true, if is authorized
     */
    public boolean isAuthorized();

    /**
     * Sets the authorized bit.
     *
     * @param authorized the new authorized
     */
    public void setAuthorized(boolean authorized);

}
