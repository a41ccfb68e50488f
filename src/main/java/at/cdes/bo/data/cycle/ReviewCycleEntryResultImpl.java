/*
 * Records the outcome of entering a document version into a review cycle: source and destination
 * object planners, the participant, a result date and comment, the statement map, and a digest
 * with its calculator type and a signature. All members are plain accessors over these fields,
 * with no checks or derived values, so keeping the digest, its type and the signature consistent
 * with the rest is left to callers. Equality and hashing rely on the id alone.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.Date;
import java.util.Map;

/**
 * Result of the entry of a document version into a review cycle. The statements map holds
 * ReviewCycleEntryStatementResult objects keyed by id.
 */
public class ReviewCycleEntryResultImpl implements ReviewCycleEntryResult {
	static final long serialVersionUID = 1L;

	private Integer id;
	private ObjectPlanner sourceObjectPlanner;
	private ObjectPlanner destinationObjectPlanner;
	private DocumentVersion documentVersion;
	private ProjectParticipant projectParticipant;
	private Date resultDate;
	private String comment;
	/**
	 * Raw Map with no element type, null until set, and returned live, so callers that add
	 * statements change this result directly; each statement also holds its own back-reference to
	 * its result, which nothing here updates.
	 */
	private Map statements;
	/**
	 * Stored as a String; this class neither computes it nor checks it against the document
	 * version.
	 */
	private String digest;
	private DigestCalculatorType digestCalculatorType;
	private CDESSignature signature;

	public ReviewCycleEntryResultImpl() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ObjectPlanner getSourceObjectPlanner() {
		return sourceObjectPlanner;
	}

	public void setSourceObjectPlanner(ObjectPlanner sourceObjectPlanner) {
		this.sourceObjectPlanner = sourceObjectPlanner;
	}

	public ObjectPlanner getDestinationObjectPlanner() {
		return destinationObjectPlanner;
	}

	public void setDestinationObjectPlanner(ObjectPlanner destinationObjectPlanner) {
		this.destinationObjectPlanner = destinationObjectPlanner;
	}

	public DocumentVersion getDocumentVersion() {
		return documentVersion;
	}

	public void setDocumentVersion(DocumentVersion documentVersion) {
		this.documentVersion = documentVersion;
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
		// Example: id 20 gives 51; without an id it gives 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// A subclass instance with the same id also counts as equal.
		if (!ReviewCycleEntryResultImpl.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCycleEntryResultImpl other = (ReviewCycleEntryResultImpl) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
