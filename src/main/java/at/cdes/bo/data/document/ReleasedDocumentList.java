package at.cdes.bo.data.document;

import at.cdes.bo.data.HashedObject;
import at.cdes.bo.data.SignedObject;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.Map;

/**
 * A signed release of a document list. The documents map holds ReleasedDocument objects keyed
 * by id.
 */
public class ReleasedDocumentList implements DocumentList, HashedObject, SignedObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private Map documents;
	private SubProject subProject;
	private int version;
	private DocumentList documentList;
	private String digest;
	private DigestCalculatorType digestCalculatorType;
	private CDESSignature signature;

	public ReleasedDocumentList() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Map getDocuments() {
		return documents;
	}

	public void setDocuments(Map documents) {
		this.documents = documents;
	}

	public SubProject getSubProject() {
		return subProject;
	}

	public void setSubProject(SubProject subProject) {
		this.subProject = subProject;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public DocumentList getDocumentList() {
		return documentList;
	}

	public void setDocumentList(DocumentList documentList) {
		this.documentList = documentList;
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
	 * Prepares this release from the edit list: takes over its sub project and version and keeps
	 * the link to it. Documents, digest and signature are left to the caller.
	 */
	public void initRelease(DocumentListImpl list) {
		this.subProject = list.getSubProject();
		this.version = list.getVersion();
		this.documentList = list;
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
		if (!ReleasedDocumentList.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReleasedDocumentList other = (ReleasedDocumentList) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
