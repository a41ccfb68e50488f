/*
 * Describes one reference kept for a document. It may point at another document version, at an
 * attached file with its file name, type and original name, or at a URL, and it carries its
 * validity range as a since and an until document version. It also keeps a digest string with the
 * DigestCalculatorType it belongs to, a creation date, and a temporary version id held as a bare
 * Integer. All fields are plain accessors with no checks between them, and identity is the id
 * alone.
 */
package at.cdes.bo.data.document;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.Date;

/**
 * A reference of a document to another document version, an attached file or a URL, valid from
 * sinceDocumentVersion until untilDocumentVersion.
 */
public class DocumentRef implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Typed as the Document interface, so any Document implementation can own the reference.
	 */
	private Document document;
	private String reference;
	private String realm;
	private String gz;
	private String url;
	private String comment;
	/**
	 * Date is mutable and the getter returns this very object, so a caller that changes the
	 * returned Date changes the date stored here.
	 */
	private Date created;
	private DocumentVersion referencedVersion;
	private DocumentVersion sinceDocumentVersion;
	/**
	 * Since and until have independent setters; nothing here requires both of them or checks their
	 * order.
	 */
	private DocumentVersion untilDocumentVersion;
	/**
	 * Held as an id rather than a DocumentVersion reference, so it is not resolved to a version
	 * here.
	 */
	private Integer tempDocumentVersionId;
	private String attachmentFilename;
	private String attachmentFiletype;
	private String attachmentOriginalFilename;
	/**
	 * Stored as given; nothing in this class computes the digest or checks it against the
	 * attachment.
	 */
	private String digest;
	private DigestCalculatorType digestCalculatorType;

	public DocumentRef() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String getGz() {
		return gz;
	}

	public void setGz(String gz) {
		this.gz = gz;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public DocumentVersion getReferencedVersion() {
		return referencedVersion;
	}

	public void setReferencedVersion(DocumentVersion referencedVersion) {
		this.referencedVersion = referencedVersion;
	}

	public DocumentVersion getSinceDocumentVersion() {
		return sinceDocumentVersion;
	}

	public void setSinceDocumentVersion(DocumentVersion sinceDocumentVersion) {
		this.sinceDocumentVersion = sinceDocumentVersion;
	}

	public DocumentVersion getUntilDocumentVersion() {
		return untilDocumentVersion;
	}

	public void setUntilDocumentVersion(DocumentVersion untilDocumentVersion) {
		this.untilDocumentVersion = untilDocumentVersion;
	}

	public Integer getTempDocumentVersionId() {
		return tempDocumentVersionId;
	}

	public void setTempDocumentVersionId(Integer tempDocumentVersionId) {
		this.tempDocumentVersionId = tempDocumentVersionId;
	}

	public String getAttachmentFilename() {
		return attachmentFilename;
	}

	public void setAttachmentFilename(String attachmentFilename) {
		this.attachmentFilename = attachmentFilename;
	}

	public String getAttachmentFiletype() {
		return attachmentFiletype;
	}

	public void setAttachmentFiletype(String attachmentFiletype) {
		this.attachmentFiletype = attachmentFiletype;
	}

	public String getAttachmentOriginalFilename() {
		return attachmentOriginalFilename;
	}

	public void setAttachmentOriginalFilename(String attachmentOriginalFilename) {
		this.attachmentOriginalFilename = attachmentOriginalFilename;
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
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id 40 this gives 31 + 40 = 71, and references not yet given an id all hash to 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// isAssignableFrom also admits subclasses of DocumentRef that have the same id.
		if (!DocumentRef.class.isAssignableFrom(obj.getClass()))
			return false;
		final DocumentRef other = (DocumentRef) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
