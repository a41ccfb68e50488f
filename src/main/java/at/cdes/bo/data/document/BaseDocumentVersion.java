/*
 * Holds the serializable metadata of one document version: version parts and separator, names,
 * file type and name, dates, preview and native rotation, page count, label recognition settings
 * and status codes, and the coordinates plus user unit required by BoundingBox. Other versions are
 * linked by direct references (revised, reactivated, as-built) and through a raw map of revisions,
 * whose last value getLastDocumentVersionRevision returns. Identity rests on labelContentId alone:
 * equals and hashCode ignore every other field, so two versions that share a label sheet id, or
 * both lack one, are equal and hash alike.
 */
package at.cdes.bo.data.document;

import at.cdes.bo.plot.BoundingBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BaseDocumentVersion implements Serializable, BoundingBox {
    public Double getLabelCorrelation() {
		return labelCorrelation;
	}

	public void setLabelCorrelation(Double labelCorrelation) {
		this.labelCorrelation = labelCorrelation;
	}

	public Double getLabelSeparation() {
		return labelSeparation;
	}

	public void setLabelSeparation(Double labelSeparation) {
		this.labelSeparation = labelSeparation;
	}

	public Double getLabelXOffset() {
		return labelXOffset;
	}

	public void setLabelXOffset(Double labelXOffset) {
		this.labelXOffset = labelXOffset;
	}

	public Double getLabelYOffset() {
		return labelYOffset;
	}

	public void setLabelYOffset(Double labelYOffset) {
		this.labelYOffset = labelYOffset;
	}

	private static final long serialVersionUID = 5635332611462644715L;

	private String versionPartA;
	private String versionPartB;
	private String versionPartSeperator;
	private String name;
	private String fileType;
	private Date issued;
	private String alternativeName;
	/**
	 * Both rotation values default to 0, and no range check is made on either, so any int passed
	 * to the setters is stored as is.
	 */
	private int previewRotation;
	private int nativeRotation;
	private Double labelXOffset;
	private Double labelYOffset;
	private Double labelCorrelation;
	private Double labelSeparation;
	private Double labelOverlap;
	
	/**
	 * These coordinates are exposed through the BoundingBox accessors below; each is a nullable
	 * Double and stays null until set.
	 */
	private Double llx;
	private Double lly;
	private Double urx;
	private Double ury;
	/**
	 * Starts at 1 rather than the int default of 0, so a version whose user unit is never set
	 * still reports 1 through getUserUnit.
	 */
	private double userUnit = 1;
	/**
	 * Stays 0 until setNumberOfPages is called; nothing ties it to any other field.
	 */
	private int numberOfPages;
	
	/**
	 * Associates the document version with a particular label sheet.
	 */
	private Integer labelContentId;


	/**
	 * The local file name for this document version.
	 */
	private String fileName;

	/**
	 * An additional comment
	 */
	private String comment;

	private DocumentVersion revisedDocumentVersion;

	private DocumentVersion reactivatedDocumentVersion;

	private DocumentVersion asBuiltReference;

	/**
	 * Raw map of revisions whose values getLastDocumentVersionRevision reads as DocumentVersion
	 * objects, so only such values may be stored in it.
	 */
	@SuppressWarnings("rawtypes")
	private Map documentVersionRevisions;

	/**
	 * When this document version was uploaded
	 */
	protected Date uploaded;

	/**
	 * This document is outside the marked office area.
	 */
	public static final int LABEL_STATUS_OUTSIDE = -3;
	/**
	 * label recognition was not tried
	 */
	public static final int LABEL_STATUS_IGNORED = -2;
	/**
	 * Status was unknown so far, This document version has to be evaluated
	 */
	public static final int LABEL_STATUS_UNKNOWN = -1;
	/**
	 * label recognized as perfect
	 */
	public static final int LABEL_STATUS_PERFECT = 0;
	/**
	 * label recognized with quality GOOD
	 */
	public static final int LABEL_STATUS_GOOD = 1;
	/**
	 * label recognized with quality DOUBTFUL
	 */
	public static final int LABEL_STATUS_DOUBTFUL = 2;
	/**
	 * label recognized with quality BAD
	 */
	public static final int LABEL_STATUS_BAD = 3;
	/**
	 * document not found at all, even not as document version
	 */
	public static final int LABEL_STATUS_NOT_FOUND = 4;
	/**
	 * Equals the highest status code, LABEL_STATUS_NOT_FOUND; the defined codes run from -3 to 4,
	 * so a new code above 4 needs this bound raised with it.
	 */
	public static final int LABEL_STATUS_MAX_VALUE = 4; // last label status value


    public String getAlternativeName() {
        return alternativeName;
    }

    public void setAlternativeName(String alternativeName) {
        this.alternativeName = alternativeName;
    }
    
    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public Date getIssued() {
        return issued;
    }

    public void setIssued(Date issued) {
        this.issued = issued;
    }

	public int getPreviewRotation() {
		return previewRotation;
	}

	public void setPreviewRotation(int previewRotation) {
		this.previewRotation = previewRotation;
	}

	public int getNativeRotation() {
		return nativeRotation;
	}

	public void setNativeRotation(int nativeRotation) {
		this.nativeRotation = nativeRotation;
	}

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getVersionPartA() {
		return versionPartA;
	}

	public void setVersionPartA( String versionPartA ) {
		this.versionPartA = versionPartA;
	}

	public String getVersionPartB() {
		return versionPartB;
	}

	public void setVersionPartB( String versionPartB ) {
		this.versionPartB = versionPartB;
	}

	public Integer getLabelContentId() {
		return labelContentId;
	}

	public void setLabelContentId(Integer labelContentId) {
		this.labelContentId = labelContentId;
	}

	public String getVersionPartSeperator() {
		return versionPartSeperator;
	}

	public void setVersionPartSeperator( String versionPartSeperator ) {
		this.versionPartSeperator = versionPartSeperator;
	}

	public Double getLabelOverlap() {
		return labelOverlap;
	}

	public void setLabelOverlap(Double labelOverlap) {
		this.labelOverlap = labelOverlap;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName( String fileName ) {
		this.fileName = fileName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment( String comment ) {
		this.comment = comment;
	}

	public Date getUploaded() {
		return uploaded;
	}

	public void setUploaded( Date uploaded) {
		this.uploaded = uploaded;
	}

	/**
	 * The getters and setters for the four coordinates implement BoundingBox and only read or
	 * write their fields, with no ordering or null check between them.
	 */
	@Override
	public Double getLlx() {
		return llx;
	}

	@Override
	public void setLlx(Double llx) {
		this.llx = llx;
	}

	@Override
	public Double getLly() {
		return lly;
	}

	@Override
	public void setLly(Double lly) {
		this.lly = lly;
	}

	@Override
	public Double getUrx() {
		return urx;
	}

	@Override
	public void setUrx(Double urx) {
		this.urx = urx;
	}

	@Override
	public Double getUry() {
		return ury;
	}

	@Override
	public void setUry(Double ury) {
		this.ury = ury;
	}

	@Override
	public int hashCode() {
		// Only labelContentId feeds the hash, matching equals; for example id 7 gives 31 * 1 + 7 =
		// 38, and a null id gives 31.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((labelContentId == null) ? 0 : labelContentId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// isAssignableFrom accepts any subclass of BaseDocumentVersion, so a subclass instance can
		// equal a base instance, or an instance of another subclass, that has the same
		// labelContentId.
		if (!BaseDocumentVersion.class.isAssignableFrom(obj.getClass()))
			return false;
		BaseDocumentVersion other = (BaseDocumentVersion) obj;
		// Two versions that both have a null labelContentId count as equal.
		if (labelContentId == null) {
			if (other.labelContentId != null)
				return false;
		} else if (!labelContentId.equals(other.labelContentId))
			return false;
		return true;
	}
	
	public DocumentVersion getRevisedDocumentVersion() {
		return revisedDocumentVersion;
	}

	public void setRevisedDocumentVersion( DocumentVersion revisedDocumentVersion ) {
		this.revisedDocumentVersion = revisedDocumentVersion;
	}
	
	@SuppressWarnings("rawtypes")
	public Map getDocumentVersionRevisions() {
		return documentVersionRevisions;
	}

	@SuppressWarnings("rawtypes")
	public void setDocumentVersionRevisions(Map documentVersionRevisions) {
		this.documentVersionRevisions = documentVersionRevisions;
	}

	@SuppressWarnings({ "unchecked"})
	public DocumentVersion getLastDocumentVersionRevision(){
		// A null or empty revision map yields null rather than an exception.
		if( documentVersionRevisions==null || documentVersionRevisions.size()<=0){
			return null;
		}
		// Copies the values in the map's own iteration order and takes the last one, so which
		// revision is returned depends on the map implementation the caller stored; a value that
		// is not a DocumentVersion fails with ClassCastException when returned.
		List<DocumentVersion> revisions = new ArrayList<DocumentVersion>( documentVersionRevisions.values() );
		return revisions.get( revisions.size()-1 );
	}
	
	public void setReactivatedDocumentVersion(DocumentVersion reactivatedDocumentVersion) {
		this.reactivatedDocumentVersion = reactivatedDocumentVersion;
	}

	public DocumentVersion getReactivatedDocumentVersion() {
		return reactivatedDocumentVersion;
	}

	@Override
	public double getUserUnit() {
		return userUnit;
	}

	@Override
	public void setUserUnit(double userUnit) {
		this.userUnit = userUnit;
	}

	public void setAsBuiltReference(DocumentVersion asBuiltReference) {
		this.asBuiltReference = asBuiltReference;
	}

	public DocumentVersion getAsBuiltReference() {
		return asBuiltReference;
	}

	public int getNumberOfPages() {
		return numberOfPages;
	}

	public void setNumberOfPages(int numberOfPages) {
		this.numberOfPages = numberOfPages;
	}
}
