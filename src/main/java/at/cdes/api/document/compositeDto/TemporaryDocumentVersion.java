package at.cdes.api.document.compositeDto;

import java.io.Serializable;
import java.time.Instant;

/**
 * An uploaded file waiting to become a version of an unreleased document. Not the persistent
 * at.cdes.bo.data.document.TemporaryDocumentVersion; at.cdes.util.TemporaryDocumentVersionMapper
 * converts this one into that.
 */
public class TemporaryDocumentVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long unreleasedDocumentId;
	private String storedFileName;
	private String planNumber;
	private String versionPartA;
	private String versionPartB;
	private Instant created;
	private SeekLabelResult seekResult;

	public Long getUnreleasedDocumentId() {
		return unreleasedDocumentId;
	}

	public void setUnreleasedDocumentId(Long unreleasedDocumentId) {
		this.unreleasedDocumentId = unreleasedDocumentId;
	}

	public String getStoredFileName() {
		return storedFileName;
	}

	public void setStoredFileName(String storedFileName) {
		this.storedFileName = storedFileName;
	}

	public String getPlanNumber() {
		return planNumber;
	}

	public void setPlanNumber(String planNumber) {
		this.planNumber = planNumber;
	}

	public String getVersionPartA() {
		return versionPartA;
	}

	public void setVersionPartA(String versionPartA) {
		this.versionPartA = versionPartA;
	}

	public String getVersionPartB() {
		return versionPartB;
	}

	public void setVersionPartB(String versionPartB) {
		this.versionPartB = versionPartB;
	}

	public Instant getCreated() {
		return created;
	}

	public void setCreated(Instant created) {
		this.created = created;
	}

	public SeekLabelResult getSeekResult() {
		return seekResult;
	}

	public void setSeekResult(SeekLabelResult seekResult) {
		this.seekResult = seekResult;
	}
}
