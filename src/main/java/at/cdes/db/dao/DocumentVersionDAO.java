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
     * @param property : ATREDEV_OBJECTPLANNERS_ID or ID_OBJECTS
     */
    public List
        getDocumentVersions(Integer id, int property);

    /**
     * Only deleted with Rebuild.
     * If confirmed by all Users then also deleted.
     */
    public DocumentVersionStatusChange
        getStatusChange(Integer objectToEvict);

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
     * @param subproj - should be overgiven ID_SUBPROJECTS or ATREDEV_OBJECT_PLANNERS_ID.
     * if ID_SUBPROJECT is given then you also get all DocumentVersions
     * of the realized ObjectPlanners. You should not care about
     * if WTFS or if you already collected all DocumentVersions
     * of the objects you've got.<br>
     * 
     * The DocumentVersions of the <b>selected</b> WkPk are only shown
     * for the ObjectPlanner AND these of the WkPk for ObjectPlanner.
     *
     * @subproj is specially handled
     */
    public List
    getAllDetached(Integer property,Integer id);

    /**
     * The anchor is a Calendar, while DocumentDAO's review queries take java.util.Date. Convert
     * with getTime() when passing a value between them.
     */
    public List
        getAllOfProjectWithinTime(Integer rpId, Calendar anchor);


	public DocumentVersion
		getDocumentVersionByName(String drawingNumber, Integer parentId);
	
		/**
		 * Takes the drawing number as a String plus an Integer ID, like getDocumentVersionByName
		 * above. It can test a number before save.
		 */
		public boolean
		isDocumentNumberAlreadyInUse(String drawingNumber, Integer id);

    /**
     * Note: WTFS is also treated as object but it is not DocumentList
     * but DocumentListPart regarded.
     *
     * @param documentListPart
     * @return
     */
    public List<DocumentVersion>
    getReleasedVersionsOfRevisions (
            Integer documentListPart);

    /**
     * If normal revise not really revise: documentName, documentVersion, parentDocument the same
     * and no distinction between releasedobject and deprecatedobject.
     *
     * Note: WTFS is also treated as object but it is not DocumentList
     * but DocumentListPart
     */
    public List<DocumentVersion>
    getReleasedVersionsOfReactivatedVersions(
            Integer realParentId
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
    getDocumentVersionsForReviewCycleInstance(Integer wf);

    /**
     * Both counts return a primitive int, so callers get a number and never null.
     */
    public int
    getDocumentVersionCount(Integer documentVersionId);

    public int
    getDocumentVersionCountGroupedByDoc(Integer documentVersionId);

    /**
     * Returns a primitive boolean keyed by subproject ID. The as-built lookups themselves are
     * getForAsBuiltReference in DocumentDAO and ObjectDAO.
     */
    public boolean
    isAsBuiltReferenced(Integer subProjectId);
}
