/*
 * Records the outcome of a connection between two review cycle cells for a pair of document
 * versions: the rule text, the source and destination versions, the source and destination cell
 * results, the participant and date, a comment, the per-realm statements, and digest and signature
 * data. Statement objects point back here through their own field, while this object holds them in
 * a map; neither side's setter updates the other. Equality and hash use the id alone.
 */
package at.cdes.bo.data.cycle.cell;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.Date;
import java.util.Map;

/**
 * Result of following a cell connection for a document version. The statements map holds
 * ReviewCycleCellConnectionStatementResult objects keyed by id.
 */
public class ReviewCycleCellConnectionResultImpl implements ReviewCycleCellConnectionResult {
	static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Stored as text; nothing in this class parses or evaluates it.
	 */
	private String rule;
	/**
	 * The source and destination fields come in pairs, but the class does not check that they are
	 * set together or that they differ.
	 */
	private DocumentVersion sourceDocumentVersion;
	private DocumentVersion destinationDocumentVersion;
	private ReviewCycleCellResult sourceReviewCycleCellResult;
	private ReviewCycleCellResult destinationReviewCycleCellResult;
	private ProjectParticipant projectParticipant;
	/**
	 * The Date reference is kept as given, so later changes to that Date show here.
	 */
	private Date resultDate;
	private String comment;
	/**
	 * Raw map, null until setStatements runs; getStatements returns this same map, so entries
	 * added through it belong to this result.
	 */
	private Map statements;
	/**
	 * The digest, calculator type and signature are plain stored values; none of them is computed
	 * here, and equals ignores them.
	 */
	private String digest;
	private DigestCalculatorType digestCalculatorType;
	private CDESSignature signature;

	public ReviewCycleCellConnectionResultImpl() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public DocumentVersion getSourceDocumentVersion() {
		return sourceDocumentVersion;
	}

	public void setSourceDocumentVersion(DocumentVersion sourceDocumentVersion) {
		this.sourceDocumentVersion = sourceDocumentVersion;
	}

	public DocumentVersion getDestinationDocumentVersion() {
		return destinationDocumentVersion;
	}

	public void setDestinationDocumentVersion(DocumentVersion destinationDocumentVersion) {
		this.destinationDocumentVersion = destinationDocumentVersion;
	}

	public ReviewCycleCellResult getSourceReviewCycleCellResult() {
		return sourceReviewCycleCellResult;
	}

	public void setSourceReviewCycleCellResult(ReviewCycleCellResult sourceReviewCycleCellResult) {
		this.sourceReviewCycleCellResult = sourceReviewCycleCellResult;
	}

	public ReviewCycleCellResult getDestinationReviewCycleCellResult() {
		return destinationReviewCycleCellResult;
	}

	public void setDestinationReviewCycleCellResult(ReviewCycleCellResult destinationReviewCycleCellResult) {
		this.destinationReviewCycleCellResult = destinationReviewCycleCellResult;
	}

	public ProjectParticipant getProjectParticipant() {
		return projectParticipant;
	}

	public void setProjectParticipant(ProjectParticipant projectParticipant) {
		this.projectParticipant = projectParticipant;
	}

	public Date getResultDate() {
		return resultDate;
	}

	public void setResultDate(Date resultDate) {
		this.resultDate = resultDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Map getStatements() {
		return statements;
	}

	public void setStatements(Map statements) {
		this.statements = statements;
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
		// Example: id 100 hashes to 31 + 100 = 131; any null id hashes to 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// A subclass instance with the same id counts as equal; any other class does not.
		if (!ReviewCycleCellConnectionResultImpl.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCycleCellConnectionResultImpl other = (ReviewCycleCellConnectionResultImpl) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
