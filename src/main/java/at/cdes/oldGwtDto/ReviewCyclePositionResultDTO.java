/*
 * Records one reviewer's result at a review cycle position: the chosen result or comment option,
 * free comment, target document part, date, signer, realm, a reference to another result,
 * attachments and ids of session-uploaded files. Through ReviewHistoryEntry it exposes these as
 * display strings, turning null fields into empty text and marking breaking results with red HTML.
 * The issuer getters read the participant who signed, while the responsible getters read the
 * participant signed for.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * REVIEWCYCLENODEPOSRESULT
 */
public class ReviewCyclePositionResultDTO implements ReviewHistoryEntry, Serializable {
	private static final long serialVersionUID = -4207571378495589510L;
	private Integer id;
	// f:FREETEXT, CONF=pr
	private String comment;
	private String nodeName;
	private String versionPartName;// gewünschter Bereich im Dokument
	private ReviewCycleResultOptionDTO reviewCycleResultOption;
	private ReviewCycleCommentOptionDTO reviewCycleCommentOption;
	private Date resultDate;
	private SignerDTO signer;
	private RealmDTO realm;
	private ReviewCyclePositionResultDTO commentReference;
	private boolean authorized;
	private SignerDTO overridingProjectParticipant;
	private boolean attachedPositionResult;

	private List<AttachmentDTO> attachments = new ArrayList<AttachmentDTO>();

	/**
	 * Has no initializer; the no-argument constructor creates it as an empty list, and only
	 * setSessionFileIds can make it null afterwards.
	 */
	private List<String> sessionFileIds;

	public ReviewCyclePositionResultDTO() {

		if (sessionFileIds == null) {
			sessionFileIds = new ArrayList<String>();
		}
	}

	public ReviewCyclePositionResultDTO(Integer id, String comment, String versionPartName, String nodeName,
			ReviewCycleResultOptionDTO reviewCycleResultOption, ReviewCycleCommentOptionDTO reviewCycleCommentOption,
			Date resultDate, SignerDTO signer, RealmDTO realm, ReviewCyclePositionResultDTO commentReference,
			boolean authorized, SignerDTO overridingProjectParticipant, boolean attachedPositionResult,
			List<AttachmentDTO> attachments) {
		// Calling this() is what creates the empty sessionFileIds list; without it the field would
		// stay null for objects built here.
		this();
		this.id = id;
		this.comment = comment;
		this.nodeName = nodeName;
		this.versionPartName = versionPartName;
		this.reviewCycleResultOption = reviewCycleResultOption;
		this.reviewCycleCommentOption = reviewCycleCommentOption;
		this.resultDate = resultDate;
		this.signer = signer;
		this.realm = realm;
		this.commentReference = commentReference;
		this.authorized = authorized;
		this.overridingProjectParticipant = overridingProjectParticipant;
		this.attachedPositionResult = attachedPositionResult;
		// Null attachments leave the list empty; otherwise elements are copied into the object's
		// own list, whereas setAttachments stores a given list as is.
		if (attachments != null)
			this.attachments.addAll(attachments);
	}

	public Integer getId() {
		return id;
	}

	@Override
	public String getComment() {
		// Substitutes empty text for a null comment, since the interface requires a non-null
		// value.
		return comment != null ? comment : "";
	}

	public ReviewCycleResultOptionDTO getReviewCycleResultOption() {
		return reviewCycleResultOption;
	}

	public Date getResultDate() {
		return resultDate;
	}

	public SignerDTO getSigner() {
		return signer;
	}

	public RealmDTO getRealm() {
		return realm;
	}

	public ReviewCyclePositionResultDTO getCommentReference() {
		return commentReference;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public SignerDTO getOverridingProjectParticipant() {
		return overridingProjectParticipant;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setReviewCycleResultOption(ReviewCycleResultOptionDTO reviewCycleResultOption) {
		this.reviewCycleResultOption = reviewCycleResultOption;
	}

	public void setResultDate(Date resultDate) {
		this.resultDate = resultDate;
	}

	public void setSigner(SignerDTO signer) {
		this.signer = signer;
	}

	public void setRealm(RealmDTO realm) {
		this.realm = realm;
	}

	public void setCommentReference(ReviewCyclePositionResultDTO commentReference) {
		this.commentReference = commentReference;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public void setOverridingProjectParticipant(SignerDTO overridingProjectParticipant) {
		this.overridingProjectParticipant = overridingProjectParticipant;
	}

	@Override
	public String getRealmName() {
		return realm != null ? realm.getName() : "";
	}

	@Override
	public String getRealmCode() {
		return realm != null ? realm.getCode() : "";
	}

	@Override
	public String getIssuerName() {
		// Reads the participant who actually signed via signer.getSigner(); with no signer the
		// result is empty text.
		return signer != null ? signer.getSigner().getCommonName() : "";
	}

	@Override
	public String getIssuerOrgName() {
		return signer != null ? signer.getSigner().getOrganisationName() : "";
	}

	@Override
	public String getResponsibleName() {
		// Both the signer and its signedFor participant must be non-null, otherwise empty text is
		// returned.
		return (signer != null && signer.getSignedFor() != null) ? signer.getSignedFor().getCommonName() : "";
	}

	@Override
	public String getResponsibleOrgName() {
		return (signer != null && signer.getSignedFor() != null) ? signer.getSignedFor().getOrganisationName() : "";
	}

	@Override
	public Date getDate() {
		return resultDate;
	}

	@Override
	public String getResult() {
		// The label comes from the result option if set, else the comment option, else empty text;
		// e.g. a result option named "A" gives "A", and if that option is breaking the method
		// returns "<span style='color:red;'>A</span>".
		String result = (reviewCycleResultOption != null) ? reviewCycleResultOption.getName()
				: ((reviewCycleCommentOption != null) ? reviewCycleCommentOption.getName() : "");
		if (reviewCycleResultOption != null && reviewCycleResultOption.isBreakingResult()) {
			return "<span style='color:red;'>" + result + "</span>";
		} else {
			// Reached when the result option is absent or not breaking; a finishCell comment
			// option also wraps the label in red, even when that label is a non-breaking result
			// option's name, so callers get HTML markup in these cases.
			if (reviewCycleCommentOption != null && reviewCycleCommentOption.isFinishCell()) {
				return "<span style='color:red;'>" + result + "</span>";
			} else {
				return result;
			}
		}
	}

	public void setReviewCycleCommentOption(ReviewCycleCommentOptionDTO reviewCycleCommentOption) {
		this.reviewCycleCommentOption = reviewCycleCommentOption;
	}

	public ReviewCycleCommentOptionDTO getReviewCycleCommentOption() {
		return reviewCycleCommentOption;
	}

	public boolean isAttachedPositionResult() {
		return attachedPositionResult;
	}

	public void setAttachedPositionResult(boolean attachedPositionResult) {
		this.attachedPositionResult = attachedPositionResult;
	}

	public List<AttachmentDTO> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<AttachmentDTO> attachments) {
		this.attachments = attachments;
	}

	@Override
	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public List<String> getSessionFileIds() {
		return sessionFileIds;
	}

	public void setSessionFileIds(List<String> sessionFileIds) {
		this.sessionFileIds = sessionFileIds;
	}

	public String getVersionPartName() {
		return versionPartName;
	}

	public void setVersionPartName(String versionPartName) {
		this.versionPartName = versionPartName;
	}

	/**
	 * Empties the list in place, so anyone holding it from getSessionFileIds sees it cleared; does
	 * nothing if the list was set to null.
	 */
	public void clearSessionFileIds() {
		if (sessionFileIds != null) {
			sessionFileIds.clear();
		}
	}

}
