package at.cdes.api.document.compositeDto;

import java.io.Serializable;
import java.time.Instant;

/**
 * An uploaded file waiting to become a version of an unreleased document. Not the persistent
 * at.cdes.bo.data.document.TemporaryDocumentVersion; at.cdes.util.TemporaryDocumentVersionMapper
 * converts this one into that. TemporaryDocumentDAOImpl reads it from JSON (Gson sets the fields).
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

	public String getStoredFileName() {
		return storedFileName;
	}

	public String getPlanNumber() {
		return planNumber;
	}

	public String getVersionPartA() {
		return versionPartA;
	}

	public String getVersionPartB() {
		return versionPartB;
	}

	public Instant getCreated() {
		return created;
	}

	public SeekLabelResult getSeekResult() {
		return seekResult;
	}
}
