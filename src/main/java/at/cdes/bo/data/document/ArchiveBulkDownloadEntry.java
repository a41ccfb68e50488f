/*
 * Collects what an archive bulk download needs for one document version: file paths for the
 * document, its review protocol and PDF preview, maps of attachments, document references and
 * redlinings, entries for previous versions, and descriptive strings such as title, object and
 * status. The constructor creates all four maps empty and no setter replaces them. Callers fill
 * them through the maps the getters return, which are the live internal instances.
 */
package at.cdes.bo.data.document;

import java.util.HashMap;

public class ArchiveBulkDownloadEntry
{
  /**
   * Identity of the entry; the class defines no equals or hashCode, so two entries with the same
   * id remain distinct objects in collections.
   */
  private Integer                              documentVersionId;

  private String                               documentPath;

  private String                               reviewProtocolPath;

  private String                               pdfPreviewPath;

  /**
   * Keyed by Integer and holding further entries, so an entry can carry a tree of earlier
   * versions; nested entries have their own, separate maps.
   */
  private HashMap<Integer, ArchiveBulkDownloadEntry> previousVersions;

  /**
   * Integer keys mapped to strings, filled by callers after construction; documentRefs and
   * redlinings work the same way.
   */
  private HashMap<Integer, String>             attachments;

  private HashMap<Integer, String>             documentRefs;

  private HashMap<Integer, String>             redlinings;
  
  private String                               name;

  private String                               title;                 //document title

  private String                               planner;               //object-planner

  private String                               object;                //object

  private String                               objectplanner;

  private String                               objectkm;

  private String                               status;

  private String                               statusSuffix;

  
  
  /**
   * The version id is fixed here and has no setter; every other string field stays null until its
   * setter is called.
   */
  public ArchiveBulkDownloadEntry(final Integer documentVersionId)
  {
    this.documentVersionId = documentVersionId;

    this.previousVersions = new HashMap<Integer, ArchiveBulkDownloadEntry>();
    
    this.attachments = new HashMap<Integer, String>();
    
    this.documentRefs = new HashMap<Integer, String>();
    
    this.redlinings = new HashMap<Integer, String>();
  }

  public Integer getDocumentVersionId()
  {
    return this.documentVersionId;
  }

  /**
   * Returns the internal map itself, so additions by the caller are kept in this entry; the same
   * holds for the three getters below.
   */
  public HashMap<Integer, ArchiveBulkDownloadEntry> getPreviousVersions()
  {
    return this.previousVersions;
  }

  public HashMap<Integer, String> getAttachments()
  {
    return this.attachments;
  }

  public HashMap<Integer, String> getDocumentRefs()
  {
    return this.documentRefs;
  }

  public HashMap<Integer, String> getRedlinings()
  {
    return this.redlinings;
  }

  public void setDocumentPath(final String documentPath)
  {
    this.documentPath = documentPath;
  }

  public String getDocumentPath()
  {
    return this.documentPath;
  }

  public void setReviewProtocolPath(final String reviewProtocolPath)
  {
    this.reviewProtocolPath = reviewProtocolPath;
  }

  public String getReviewProtocolPath()
  {
    return this.reviewProtocolPath;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(final String name)
  {
    this.name = name;
  }

  public String getTitle()
  {
    return this.title;
  }

  public void setTitle(final String title)
  {
    this.title = title;
  }

  public String getPlanner()
  {
    return this.planner;
  }

  public void setPlanner(final String planner)
  {
    this.planner = planner;
  }

  public String getObject()
  {
    return this.object;
  }

  public void setObject(final String object)
  {
    this.object = object;
  }

  public String getObjectplanner()
  {
    return this.objectplanner;
  }

  public void setObjectplanner(final String objectplanner)
  {
    this.objectplanner = objectplanner;
  }

  public String getObjectkm()
  {
    return this.objectkm;
  }

  public void setObjectkm(final String objectkm)
  {
    this.objectkm = objectkm;
  }

  public String getStatus()
  {
    return this.status;
  }

  public void setStatus(final String status)
  {
    this.status = status;
  }

  public String getStatusSuffix()
  {
    return this.statusSuffix;
  }

  public void setStatusSuffix(final String statusSuffix)
  {
    this.statusSuffix = statusSuffix;
  }

  public void setPdfPreviewPath(final String pdfPreviewPath)
  {
    this.pdfPreviewPath = pdfPreviewPath;
  }

  public String getPdfPreviewPath()
  {
    return this.pdfPreviewPath;
  }

}
