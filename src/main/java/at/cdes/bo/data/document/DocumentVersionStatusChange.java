/*
 * Logs one status transition of a document version as a plain bean: the version by its id, a name
 * and a file name, the old and new status as ints, and the time of the change. Equality and
 * hashing go by the entry's own id, not by the version id.
 */
package at.cdes.bo.data.document;

import at.cdes.bo.data.CdesDataObject;

import java.util.Calendar;

/**
 * Log entry of a status change of a document version.
 */
public class DocumentVersionStatusChange implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Only the id is held, so this entry does not load or reference the version object itself.
	 */
	private Integer documentVersionId;
	private String name;
	private String fileName;
	/**
	 * Primitive ints, so both read 0 until they are set.
	 */
	private int oldStatus;
	private int newStatus;
	/**
	 * Calendar is mutable and the getter returns the stored object, so a caller that changes the
	 * returned Calendar alters this entry.
	 */
	private Calendar changeDate;

	public DocumentVersionStatusChange() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getDocumentVersionId() {
		return documentVersionId;
	}

	public void setDocumentVersionId(Integer documentVersionId) {
		this.documentVersionId = documentVersionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getOldStatus() {
		return oldStatus;
	}

	public void setOldStatus(int oldStatus) {
		this.oldStatus = oldStatus;
	}

	public int getNewStatus() {
		return newStatus;
	}

	public void setNewStatus(int newStatus) {
		this.newStatus = newStatus;
	}

	public Calendar getChangeDate() {
		return changeDate;
	}

	public void setChangeDate(Calendar changeDate) {
		this.changeDate = changeDate;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!DocumentVersionStatusChange.class.isAssignableFrom(obj.getClass()))
			return false;
		final DocumentVersionStatusChange other = (DocumentVersionStatusChange) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
