/*
 * Records one move of a project from an old status to a new one, with the signature, the digest
 * string and the digest calculator type that go with it, and the Project it belongs to. It
 * implements HashedObject in addition to CdesDataObject and keeps the digest and calculator type
 * in its own fields. Equality and hashing go by id only, so signatures and digests play no part in
 * comparing two changes.
 */
package at.cdes.bo.data.project;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.HashedObject;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;

/**
 * A signed change of a project's status (one of the Project.STATUS_* values).
 */
public class ProjectStatusChange implements CdesDataObject, HashedObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Project project;
	/**
	 * Both statuses are plain ints that default to 0; nothing here checks them against the allowed
	 * status values or that they differ.
	 */
	private int oldStatus;
	private int newStatus;
	private CDESSignature signature;
	private String digest;
	private DigestCalculatorType digestCalculatorType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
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

	public CDESSignature getSignature() {
		return signature;
	}

	public void setSignature(CDESSignature signature) {
		this.signature = signature;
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

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id 12 hashes to 31 + 12 = 43.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!ProjectStatusChange.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ProjectStatusChange other = (ProjectStatusChange) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
