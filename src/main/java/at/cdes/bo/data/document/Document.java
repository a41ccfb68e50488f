package at.cdes.bo.data.document;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.object.ObjectPlanner;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * houses a collection of {@link DocumentVersion}
 */
public interface Document extends CdesDataObject {


	/**
	 * @return the document list
	 */
	public DocumentList getDocumentList();

	/**
	 * Versions keyed by Integer. The sorted list and the collection below are separate accessors,
	 * and callers should not assume they share ordering with this map.
	 */
	public Map<Integer, DocumentVersion> getDocumentVersions();

	public void setDocumentVersions(Map<Integer, DocumentVersion> documentVersions);

	public String getName();


	public void setName(String name);

	/**
	 * @return the content
	 */
	public String getContent();

	/**
	 * @param content the content to set
	 */
	public void setContent(String content);


	/**
	 * @return the number
	 */
	public Integer getNumber();


	/**
	 * @param number the number to set
	 */
	public void setNumber(Integer number);

	/**
	 * @return the scale
	 */
	public String getScale();


	/**
	 * @param scale the scale to set
	 */
	public void setScale(String scale);


	/**
	 * @return the comment
	 */
	public String getComment();


	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment);


	/**
	 * @param versionSet the versionSet to set
	 */
	public void setVersionSet(boolean versionSet);


	/**
	 * 
	 * @return true if versions were created
	 */
	public boolean isVersionSet();


	public ObjectPlanner getObjectPlanner();

	public void setObjectPlanner(ObjectPlanner objectPlanner);

	public void setDocumentType(DocumentType documentType);

	public DocumentType getDocumentType();

	/**
	 * Start date, end date and duration have independent setters, and this interface does not keep
	 * them consistent.
	 */
	public Date getEndDate();

	public void setEndDate(Date endDate);

	public Date getStartDate();

	public void setStartDate(Date startDate);

	public Integer getDuration();

	public void setDuration(Integer duration);

	public Integer getPart();

	public void setPart(Integer part);

	/**
	 * @return the last document version
	 */
	public DocumentVersion getLastDocumentVersion();

	/**
	 * Counterpart of getLastDocumentVersion.
	 */
	public DocumentVersion getFirstDocumentVersion();

	/**
	 * @return the document refs
	 */
	public Map<Integer, DocumentRef> getDocumentRefs();

	public void setDocumentRefs(Map<Integer, DocumentRef> documentRefs);

	/**
	 * Raw Map: the signature fixes neither key nor value types, so callers must cast entries
	 * themselves.
	 */
	@SuppressWarnings("rawtypes")
	public Map getDateHistory();

	@SuppressWarnings("rawtypes")
	public void setDateHistory(Map dateHistory);


	/**
	 * Ordered by version, unlike the map returned by getDocumentVersions.
	 */
	public List<DocumentVersion> getDocumentVersionsSortedByVersion();
	
	public Collection<DocumentVersion> getAllDocumentVersions();


}
