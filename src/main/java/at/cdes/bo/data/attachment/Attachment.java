/*
 * A persistent data object for an attached file, with plain properties and identity by id. equals
 * and hashCode look only at the id, so two attachments with equal ids compare equal whatever their
 * other fields hold. Two attachments whose ids are both still null also compare equal. Since setId
 * can change the id, an attachment should not have its id changed while it is held in a HashSet or
 * used as a HashMap key.
 */
package at.cdes.bo.data.attachment;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.Date;
import java.util.Map;

/**
 * A file attached to a document version by a project participant. The results map holds the
 * ReviewCyclePositionResult objects the file belongs to, keyed by id.
 */
public class Attachment implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String fileName;
	private String fileType;
	private String originalName;
	private String comment;
	private Date created;
	private Long key;
	private Integer documentVersionId;
	private Integer projectParticipantId;
	private Integer reviewCycleNodeId;
	private boolean redliningDelta;
	/**
	 * Stored next to the type of calculator it belongs to; nothing here computes or verifies it.
	 */
	private String digest;
	private DigestCalculatorType digestCalculatorType;
	/**
	 * A raw Map, so neither keys nor values are type-checked, and reading entries needs casts.
	 */
	private Map results;

	public Attachment() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getOriginalName() {
		return originalName;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Long getKey() {
		return key;
	}

	public void setKey(Long key) {
		this.key = key;
	}

	public Integer getDocumentVersionId() {
		return documentVersionId;
	}

	public void setDocumentVersionId(Integer documentVersionId) {
		this.documentVersionId = documentVersionId;
	}

	public Integer getProjectParticipantId() {
		return projectParticipantId;
	}

	public void setProjectParticipantId(Integer projectParticipantId) {
		this.projectParticipantId = projectParticipantId;
	}

	public Integer getReviewCycleNodeId() {
		return reviewCycleNodeId;
	}

	public void setReviewCycleNodeId(Integer reviewCycleNodeId) {
		this.reviewCycleNodeId = reviewCycleNodeId;
	}

	public boolean isRedliningDelta() {
		return redliningDelta;
	}

	public void setRedliningDelta(boolean redliningDelta) {
		this.redliningDelta = redliningDelta;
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

	public Map getResults() {
		return results;
	}

	public void setResults(Map results) {
		this.results = results;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		// For id 7 this gives 31*1+7 = 38, and a null id gives 31, the same as for any other
		// null-id attachment.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		// The same reference returns true before any id is read.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// isAssignableFrom accepts subclasses, so a subclass instance with the same id equals a
		// plain Attachment.
		if (!Attachment.class.isAssignableFrom(obj.getClass()))
			return false;
		final Attachment other = (Attachment) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
