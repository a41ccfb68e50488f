package at.cdes.db.dao;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.DocumentVersionStatusChange;

import java.util.Calendar;
import java.util.List;

/**
 * All methods to store and retrieve DocumentVersions.
 */
public interface
    DocumentVersionDAO
{
    /**
     * These must match DocumentDAO's SUBPROJECT, OBJECT and OBJECTPLANNER (0, 1, 2).
     * RELEASEDOBJECT = 3 exists only here.
     */
    public static final int SUBPROJECT=0;
    public static final int OBJECT=1;
    public static final int OBJECTPLANNER=2;
    public static final int RELEASEDOBJECT=3;

    public DocumentVersion
        get(Integer id);

    public List
        getAll();

    /**
     * It is audited if that document number is
     * already used in the planner.
     * If planner always false.
     * Automatic calculation of document number is
     * accurate.
     * It is checked if there is a revision. If that is
     * the case then the document number is only checked
     * for the latest revision.
     * False for auto calc.
     * true for SRDocs.
     * 
     * Special check is done for SR. For other types:
     * SR categories are ignored for this check.
     * False for auto calc.
     * True for SRDocs and SRParts.
     */
    public DocumentVersion
        save(DocumentVersion dv);

    /**
     * Per the save comment, the document number check applies to save. No such check is stated for
     * update.
     */
    public DocumentVersion
        update(DocumentVersion dv);


    public void
        delete(DocumentVersion dv);

    /**
     * If a DocVersion is statically evicted only the
     * changes that correspond directly to the DocVersion are
     * persisted. To get also the newly persisted DocVersions
     * this method is passed.
     */
    public void
        evict(DocumentVersion objectToEvict);

    /**
     * @param filter : SUBPROJECT, OBJECT or OBJECTPLANNER
     */
    public List
        getDocumentVersions(Integer id, int filter);

    /**
     * Only deleted with Rebuild.
     * If confirmed by all Users then also deleted.
     */
    public DocumentVersionStatusChange
        getStatusChange(Integer id);

    /** The latest in time is returned.
     * 
     *
     * @param dvId
     * @return Returns the last status change which was done in time to the documentversion.
     */
    public DocumentVersionStatusChange
        getLastStatusChangeByVersionId(Integer dvId);
    
    /**
     * Status changes are written here and read back by getStatusChange, or by
     * getLastStatusChangeByVersionId, which per its comment returns the latest in time.
     */
    public DocumentVersionStatusChange
        saveStatusChange(DocumentVersionStatusChange dvsc);

    /**
     * @param oldReviewCycleInstanceId - review cycle instance of the versions' current node
     * @param newReviewCycleInstanceId - review cycle instance of the documents' object planner
     */
    public List
    getAllDetached(Integer oldReviewCycleInstanceId,Integer newReviewCycleInstanceId);

    /**
     * The active month is a Calendar, while DocumentDAO's review queries take java.util.Date.
     * Convert with getTime() when passing a value between them.
     */
    public List
        getAllOfProjectWithinTime(Integer projectId, Calendar activeMonth);


	public DocumentVersion
		getDocumentVersionByName(String documentVersionName, Integer projectId);
	
		/**
		 * Takes the drawing number as a String plus the Integer ID of the document. It can test a
		 * number before save.
		 */
		public boolean
		isDocumentNumberAlreadyInUse(String drawingNumber, Integer documentImplId);

    /**
     * Note: WTFS is also treated as object but it is not DocumentList
     * but DocumentListPart regarded.
     *
     * @param subProjectId
     * @return
     */
    public List<DocumentVersion>
    getReleasedVersionsOfRevisions (
            Integer subProjectId);

    /**
     * If normal revise not really revise: documentName, documentVersion, parentDocument the same
     * and no distinction between releasedobject and deprecatedobject.
     *
     * Note: WTFS is also treated as object but it is not DocumentList
     * but DocumentListPart
     */
    public List<DocumentVersion>
    getReleasedVersionsOfReactivatedVersions(
            Integer subProjectId
    );

    /**
     * DocumentVersion per ReviewCycleInstance:<br>
     * All DocumentVersions of the ReviewCycleInstance (DocumentVersion has reference to ReviewCycleInstance).        
     * If DocumentVersion > 1 then the latest of getAllDetached.<br>
     * If somebody is detected that participated at the review then also those DocumentVersions are extracted.
     * <br>
     * 
     * DocumentVersions which are not connected to any reviewcycleinstance are NOT detected.
     */
    public List<DocumentVersion>
    getDocumentVersionsForReviewCycleInstance(Integer reviewCycleInstanceImplId);

    /**
     * Both counts return a primitive int, so callers get a number and never null.
     */
    public int
    getDocumentVersionCount(Integer projectId);

    public int
    getDocumentVersionCountGroupedByDoc(Integer projectId);

    /**
     * Returns a primitive boolean keyed by document version ID. The as-built lookups themselves
     * are getForAsBuiltReference in DocumentDAO and ObjectDAO.
     */
    public boolean
    isAsBuiltReferenced(Integer documentVersionId);
}
