/*
 * Holds the statement one participant gives on a document version at a review cycle position: the
 * chosen result and comment options, free comment text, date, the participant and an overriding
 * participant, and the node, node result and realm it belongs to. It also carries the object and
 * document lists active at that time, attachments, links to other results it comments on or is
 * cited by, and digest and signature data. Every member is a plain field with a getter and setter;
 * nothing is computed or checked, and identity, hash and equality rest on the id alone.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.Date;
import java.util.Map;

/**
 * Result (statement) of one review cycle position for a document version. Attachments and
 * referencedBy are maps keyed by id.
 */
public class ReviewCyclePositionResultImpl implements ReviewCyclePositionResult {
	static final long serialVersionUID = 1L;

	/**
	 * Null until set; while null, this result equals every other result with a null id, so set it
	 * before adding results to hash-based collections, and don't change it while the object is in
	 * one.
	 */
	private Integer id;
	private ReviewCycleResultOption reviewCycleResultOption;
	private ReviewCycleCommentOption reviewCycleCommentOption;
	private String comment;
	/**
	 * The setter stores the given Date reference, not a copy, so changing that Date later changes
	 * this result's date.
	 */
	private Date resultDate;
	private ProjectParticipant projectParticipant;
	/**
	 * Kept apart from projectParticipant; the class does not decide which of the two counts.
	 */
	private ProjectParticipant overridingProjectParticipant;
	private DocumentVersion documentVersion;
	private ReleasedObjectList activeObjectList;
	private DocumentList activeDocumentList;
	private ReviewCycleNodeResult reviewCycleNodeResult;
	private ReviewCycleNode reviewCycleNode;
	private Realm realm;
	/**
	 * Null after the no-argument constructor until setAttachments runs; the getter hands out this
	 * same map, so changes made through it change this result.
	 */
	private Map attachments;
	/**
	 * Setting this does not add this result to the other result's referencedBy map; callers keep
	 * the two sides in step.
	 */
	private ReviewCyclePositionResult commentReference;
	private Map referencedBy;
	/**
	 * Primitive, so a new result starts as not authorized (false).
	 */
	private boolean authorized;
	/**
	 * The digest, digestCalculatorType and signature are stored as given; this class neither
	 * computes nor verifies them.
	 */
	private String digest;
	private DigestCalculatorType digestCalculatorType;
	private CDESSignature signature;

	public ReviewCyclePositionResultImpl() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ReviewCycleResultOption getReviewCycleResultOption() {
		return reviewCycleResultOption;
	}

	public void setReviewCycleResultOption(ReviewCycleResultOption reviewCycleResultOption) {
		this.reviewCycleResultOption = reviewCycleResultOption;
	}

	public ReviewCycleCommentOption getReviewCycleCommentOption() {
		return reviewCycleCommentOption;
	}

	public void setReviewCycleCommentOption(ReviewCycleCommentOption reviewCycleCommentOption) {
		this.reviewCycleCommentOption = reviewCycleCommentOption;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getResultDate() {
		return resultDate;
	}

	public void setResultDate(Date resultDate) {
		this.resultDate = resultDate;
	}

	public ProjectParticipant getProjectParticipant() {
		return projectParticipant;
	}

	public void setProjectParticipant(ProjectParticipant projectParticipant) {
		this.projectParticipant = projectParticipant;
	}

	public ProjectParticipant getOverridingProjectParticipant() {
		return overridingProjectParticipant;
	}

	public void setOverridingProjectParticipant(ProjectParticipant overridingProjectParticipant) {
		this.overridingProjectParticipant = overridingProjectParticipant;
	}

	public DocumentVersion getDocumentVersion() {
		return documentVersion;
	}

	public void setDocumentVersion(DocumentVersion documentVersion) {
		this.documentVersion = documentVersion;
	}

	public ReleasedObjectList getActiveObjectList() {
		return activeObjectList;
	}

	public void setActiveObjectList(ReleasedObjectList activeObjectList) {
		this.activeObjectList = activeObjectList;
	}

	public DocumentList getActiveDocumentList() {
		return activeDocumentList;
	}

	public void setActiveDocumentList(DocumentList activeDocumentList) {
		this.activeDocumentList = activeDocumentList;
	}

	public ReviewCycleNodeResult getReviewCycleNodeResult() {
		return reviewCycleNodeResult;
	}

	public void setReviewCycleNodeResult(ReviewCycleNodeResult reviewCycleNodeResult) {
		this.reviewCycleNodeResult = reviewCycleNodeResult;
	}

	public ReviewCycleNode getReviewCycleNode() {
		return reviewCycleNode;
	}

	public void setReviewCycleNode(ReviewCycleNode reviewCycleNode) {
		this.reviewCycleNode = reviewCycleNode;
	}

	public Realm getRealm() {
		return realm;
	}

	public void setRealm(Realm realm) {
		this.realm = realm;
	}

	public Map getAttachments() {
		return attachments;
	}

	public void setAttachments(Map attachments) {
		this.attachments = attachments;
	}

	public ReviewCyclePositionResult getCommentReference() {
		return commentReference;
	}

	public void setCommentReference(ReviewCyclePositionResult commentReference) {
		this.commentReference = commentReference;
	}

	public Map getReferencedBy() {
		return referencedBy;
	}

	public void setReferencedBy(Map referencedBy) {
		this.referencedBy = referencedBy;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public DigestCalculatorType getDigestCalculatorType() {
		return digestCalculatorType;
	}

	public void setDigestCalculatorType(DigestCalculatorType digestCalculatorType) {
		this.digestCalculatorType = digestCalculatorType;
	}

	public CDESSignature getSignature() {
		return signature;
	}

	public void setSignature(CDESSignature signature) {
		this.signature = signature;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id 42 hashes to 31 + 42 = 73.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Accepts this class and any subclass of it; an object of another class implementing the
		// same interface is never equal.
		if (!ReviewCyclePositionResultImpl.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCyclePositionResultImpl other = (ReviewCyclePositionResultImpl) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
