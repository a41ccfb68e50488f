package at.cdes.bo.data.search;

import java.io.Serializable;
import java.util.Date;

/**
 * As built editor search.
 * 
 */
public class AsBuiltEditorSearch implements Serializable {

  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = 7737433764227476196L;
  /**
   * Object id.
   */
  private Integer objectId;
  /**
   * Document name.
   */
  private String documentName;
  /**
   * Document content.
   */
  private String documentContent;
  /**
   * Document type id.
   */
  private Integer documentTypeId;
  /**
   * Uploaded from.
   */
  private Date uploadedFrom;
  /**
   * Uploaded until.
   */
  private Date uploadedUntil;

  /**
   * Gets the object id.
   * 
   * @return the object id.
   */
  public Integer getObjectId() {
    // Every field stays null until set, and nothing here checks or defaults them, so callers must
    // treat null as unset.
    return objectId;
  }

  /**
   * Sets the object id.
   * 
   * @param objectId the object id.
   */
  public void setObjectId(Integer objectId) {
    this.objectId = objectId;
  }

  /**
   * Gets the document name.
   * 
   * @return the document name.
   */
  public String getDocumentName() {
    return documentName;
  }

  /**
   * Sets the document name.
   * 
   * @param documentName the document name.
   */
  public void setDocumentName(String documentName) {
    this.documentName = documentName;
  }

  /**
   * Gets the document content.
   * 
   * @return the document content.
   */
  public String getDocumentContent() {
    return documentContent;
  }

  /**
   * Sets the document content.
   * 
   * @param documentContent the document content.
   */
  public void setDocumentContent(String documentContent) {
    this.documentContent = documentContent;
  }

  /**
   * Gets the document type id.
   * 
   * @return the document type id.
   */
  public Integer getDocumentTypeId() {
    return documentTypeId;
  }

  /**
   * Sets the document type id.
   * 
   * @param documentTypeId the document type id.
   */
  public void setDocumentTypeId(Integer documentTypeId) {
    this.documentTypeId = documentTypeId;
  }

  /**
   * Gets the uploaded from date.
   * 
   * @return the uploaded from date.
   */
  public Date getUploadedFrom() {
    return uploadedFrom;
  }

  /**
   * Sets the uploaded from date.
   * 
   * @param uploadedFrom the uploaded from date.
   */
  public void setUploadedFrom(Date uploadedFrom) {
    // The Date is stored as passed rather than copied, so later changes to that object show up in
    // this search.
    this.uploadedFrom = uploadedFrom;
  }

  /**
   * Gets the uploaded until date.
   * 
   * @return the uploaded until date.
   */
  public Date getUploadedUntil() {
    return uploadedUntil;
  }

  /**
   * Sets the uploaded until date.
   * 
   * @param uploadedUntil the uploaded until date.
   */
  public void setUploadedUntil(Date uploadedUntil) {
    this.uploadedUntil = uploadedUntil;
  }
}
