package at.cdes.bo.data.cycle;

import at.cdes.preview.api.IMimeInputStream;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a comment being entered as ids and strings rather than as loaded objects, so it can be
 * kept in serializable state until it is stored.
 */
public class TemporaryReviewCyclePositionResult implements Serializable {

	/** The Constant serialVersionUID. */
	static final long serialVersionUID = 1L;

	private Integer reviewCyclePositionId;

	private String comment;

	/**
	 * Id of the chosen result option. The spelling of the name is used by the accessors as is.
	 */
	private Integer reviewCyleResultOptionId;

	/**
	 * Id of the chosen comment option, kept apart from the result option id.
	 */
	private Integer reviewCyleCommentOptionId;

	/**
	 * Transient: attachments are not serialized and read back as null after deserialization.
	 */
	private transient List attachments;

	private Integer realmId;

	/**
	 * Id of the stored position result this comment belongs to, if any.
	 */
	private Integer reviewCyclePositionResultId;

	private Integer signerId;

	/** The realm presentation string. */
	private String realmPresentationString;

	/** The realm description string. */
	private String realmDescriptionString;

	/** The reference id if temporary comment references a reference. */
	private Integer referenceId;
	
	/**
	 * Id of the project participant who overrides the author, if one is set.
	 */
	private Integer overridingProjectParticipantId;

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the reviewCyclePositionId
	 */
	public Integer getReviewCyclePositionId() {
		return reviewCyclePositionId;
	}

	/**
	 * @param reviewCyclePositionId
	 *            the reviewCyclePositionId to set
	 */
	public void setReviewCyclePositionId(Integer reviewCyclePositionId) {
		this.reviewCyclePositionId = reviewCyclePositionId;
	}

	/**
	 * @return the reviewCyleResultOptionId
	 */
	public Integer getReviewCyleResultOptionId() {
		return reviewCyleResultOptionId;
	}

	/**
	 * @param reviewCyleResultOptionId
	 *            the reviewCyleResultOptionId to set
	 */
	public void setReviewCyleResultOptionId(Integer reviewCyleResultOptionId) {
		this.reviewCyleResultOptionId = reviewCyleResultOptionId;
	}

	/**
	 * @return the realmId
	 */
	public Integer getRealmId() {
		return realmId;
	}

	/**
	 * @param realmId
	 *            the realmId to set
	 */
	public void setRealmId(Integer realmId) {
		this.realmId = realmId;
	}

	/**
	 * @return the realmPresentationString
	 */
	public String getRealmPresentationString() {
		return realmPresentationString;
	}

	/**
	 * @param realmPresentationString
	 *            the realmPresentationString to set
	 */
	public void setRealmPresentationString(String realmPresentationString) {
		this.realmPresentationString = realmPresentationString;
	}

	/**
	 * @return the referenceId
	 */
	public Integer getReferenceId() {
		return referenceId;
	}

	/**
	 * @param referenceId
	 *            the referenceId to set
	 */
	public void setReferenceId(Integer referenceId) {
		this.referenceId = referenceId;
	}

	public String getRealmDescriptionString() {
		return realmDescriptionString;
	}

	public void setRealmDescriptionString(String realmDescriptionString) {
		this.realmDescriptionString = realmDescriptionString;
	}

	public Integer getReviewCyclePositionResultId() {
		return reviewCyclePositionResultId;
	}

	public void setReviewCyclePositionResultId(Integer reviewCyclePositionResultId) {
		this.reviewCyclePositionResultId = reviewCyclePositionResultId;
	}

	public List getAttachments() {
		return attachments;
	}

	public void setAttachments(List attachments) {
		this.attachments = attachments;
	}

	/**
	 * Gets the upload data.
	 *
	 * @return the upload data
	 */
	public IMimeInputStream getUploadData() {
		// Always returns null; the attachments list is the only upload data this class holds.
		return null;
	}

	public void setSignerId(Integer id) {
		this.signerId = id;

	}
	
	public Integer getSignerId() {
		return this.signerId;
	}

	/**
	 * @return the reviewCyleCommentOptionId
	 */
	public Integer getReviewCyleCommentOptionId() {
		return reviewCyleCommentOptionId;
	}

	/**
	 * @param reviewCyleCommentOptionId the reviewCyleCommentOptionId to set
	 */
	public void setReviewCyleCommentOptionId(Integer reviewCyleCommentOptionId) {
		this.reviewCyleCommentOptionId = reviewCyleCommentOptionId;
	}

	/**
	 * @return the overridingProjectParticipantId
	 */
	public Integer getOverridingProjectParticipantId() {
		return overridingProjectParticipantId;
	}

	/**
	 * @param overridingProjectParticipantId the overridingProjectParticipantId to set
	 */
	public void setOverridingProjectParticipantId(
			Integer overridingProjectParticipantId) {
		this.overridingProjectParticipantId = overridingProjectParticipantId;
	}
	
	
}
