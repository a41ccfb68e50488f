/*
 * Holds one reference to a document version as a serializable transfer object: the reference text,
 * the referenced DocumentVersionDTO itself, the realm, gz and comment strings, a creation date, an
 * attachment file name, and a since/until range given both as version strings and as version ids.
 * All values come in through the public constructor or the setters, and the class does no checking
 * or derivation of its own.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;

public class DocumentReferenceDTO implements Serializable {

    private static final long serialVersionUID = -1913944837282243797L;

    private Integer id;
    private String reference;
    /**
     * Holds the whole referenced version object, not only its id.
     */
    private DocumentVersionDTO referencedDocumentVersion;
    private String realm;
    private String gz;
    private String comment;
    private Date created;
    /**
     * The since and until bounds are kept twice, as text here and as ids below. The class doesn't
     * keep the two forms in step, so a setter on one leaves the other unchanged.
     */
    private String sinceDocumentVersion;
    private String untilDocumentVersion;
    private Integer sinceDocumentVersionId;
    private Integer untilDocumentVersionId;
    private String attachmentFilename;

    /**
     * Private, so outside code has to build instances through the full constructor.
     */
    private DocumentReferenceDTO()
    {

    }


    /**
     * Stores every argument as given, without copying or null checks, so any of them may be null.
     */
    public DocumentReferenceDTO(Integer id,String reference,DocumentVersionDTO referencedDocumentVersion,String realm, String gz, String comment, Date created, String sinceDocumentVersion,
    		String untilDocumentVersion, Integer sinceDocumentVersionId, Integer untilDocumentVersionId,  String attachmentFilename) {
        super();
        this.id = id;
        this.referencedDocumentVersion = referencedDocumentVersion;
        this.reference = reference;
        this.realm = realm;
        this.gz = gz;
        this.comment = comment;
        this.created = created;
        this.sinceDocumentVersion = sinceDocumentVersion;
        this.untilDocumentVersion = untilDocumentVersion;
        this.sinceDocumentVersionId = sinceDocumentVersionId;
        this.untilDocumentVersionId = untilDocumentVersionId;
        this.attachmentFilename = attachmentFilename;
    }

    public Integer getId() {
        return id;
    }

    public String getRealm() {
        return realm;
    }

    public String getGz() {
        return gz;
    }

    public String getComment() {
        return comment;
    }

    public Date getCreated() {
        return created;
    }

    public String getSinceDocumentVersion() {
        return sinceDocumentVersion;
    }

    public String getUntilDocumentVersion() {
        return untilDocumentVersion;
    }

    public String getAttachmentFilename() {
        return attachmentFilename;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setGz(String gz) {
        this.gz = gz;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setSinceDocumentVersion(String sinceDocumentVersion) {
        this.sinceDocumentVersion = sinceDocumentVersion;
    }

    public void setUntilDocumentVersion(String untilDocumentVersion) {
        this.untilDocumentVersion = untilDocumentVersion;
    }

    public void setAttachmentFilename(String attachmentFilename) {
        this.attachmentFilename = attachmentFilename;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Id of the version the reference applies from; as an Integer it may be null, independently of
     * the since text.
     */
    public Integer getSinceDocumentVersionId() {
        return sinceDocumentVersionId;
    }

    public void setSinceDocumentVersionId(Integer sinceDocumentVersionId) {
        this.sinceDocumentVersionId = sinceDocumentVersionId;
    }

    public Integer getUntilDocumentVersionId() {
        return untilDocumentVersionId;
    }

    public void setUntilDocumentVersionId(Integer untilDocumentVersionId) {
        this.untilDocumentVersionId = untilDocumentVersionId;
    }

    public DocumentVersionDTO getReferencedDocumentVersion() {
        return referencedDocumentVersion;
    }

    public void setReferencedDocumentVersion(DocumentVersionDTO referencedDocumentVersion) {
        this.referencedDocumentVersion = referencedDocumentVersion;
    }
}
