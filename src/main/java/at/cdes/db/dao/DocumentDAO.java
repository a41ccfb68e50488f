package at.cdes.db.dao;

import at.cdes.api.dto.PlanDeliverSearchModel;
import at.cdes.bo.data.document.DocumentDateHistoryPart;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentType;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.xnap.commons.i18n.I18n;

public interface 
	DocumentDAO 
{
    /**
     * DocumentVersionDAO declares SUBPROJECT, OBJECT and OBJECTPLANNER with the same values 0, 1
     * and 2, and adds RELEASEDOBJECT = 3. If one set changes without the other, the two disagree.
     */
    public static final int SUBPROJECT=0;
    public static final int OBJECT=1;
    public static final int OBJECTPLANNER=2;

    public DocumentImpl
        get(Integer id);

    /**
     * Takes an Integer property, while getUploadPossibilties and getUploaded take a primitive int
     * property, which cannot be null.
     */
    public List
        getAllReleased(Integer property);
    
    
    
    
    /**
	 * Returns the Deliver List for the projectPlan for a subproject with 
	 * filter. 
	 * Is only used for planning-documents.
     *
     * 
     * @param subProjectId
     * @param documentListPartId
     * @return
     * ModelList for PlanDeliver. SRDocs are not incompatible!
	 */
    public List
        getReleasedPlanDeliverCataloguePart(Integer subProjectId,
                                            Integer documentListPartId,
                                            PlanDeliverSearchModel pdsModel);

    
    /**
     * save and update are overloaded for DocumentImpl and ReleasedDocument. The declared type of
     * the argument picks which entity is written.
     */
    public DocumentImpl
        save(DocumentImpl d);

    public DocumentImpl
        update(DocumentImpl d);


    public void
        delete(DocumentImpl d);

    
    /**
     * There are two getReleased overloads: this one takes two Integer IDs, the one below takes a
     * single Integer.
     */
    public ReleasedDocument
        getReleased(Integer id,Integer id2);
    
    public ReleasedDocument
        getReleased(Integer property);

    public ReleasedDocument
        save(ReleasedDocument rd);
    
    public ReleasedDocument
        update(ReleasedDocument rd);

    /**
     * Checks if there are any released documents (that have been release and not revoke)
     */
    public boolean
        isDocumentReleased(Integer documentId);

    public List
        getUnReleasedPlanDeliverCataloguePart(Integer projectId, Integer groupId, PlanDeliverSearchModel pdsModel);

    /**
     * @param documentlistPartId - documentlists part id
     * @param property - ATREDEV_OBJECTPLANNERS_ID or ID_OBJECTS
     * @return list of possible Document types to upload
     */

    public List
		getUploadPossibilties(Integer documentlistPartId,
                              int property );
    /**
     * @param documentlistPartId - documentlists part id
     * @param property - ATREDEV_OBJECTPLANNERS_ID or ID_OBJECTS
     * @return list of possible Document types to upload
     */

    public List
		getUploaded(Integer documentlistPartId,
                    int property);

    /**
     * Date history parts are written with insert rather than save.
     */
    public DocumentDateHistoryPart
        getDocumentDateHistoryPart(Integer id);
    
    public DocumentDateHistoryPart
        insert(DocumentDateHistoryPart part);
    
    public void
        delete(DocumentDateHistoryPart part);

    /**
     * Returns a list of all unreleased (also the
     * referenced documenttypes).
     */
    public Collection<DocumentImpl>
        getAllUnreleased();

	/**
	 * closed and awaitReview are Integer here but Serializable in the eight-argument getUploaded
	 * below. An Integer passed here also fits there; the reverse needs a cast.
	 */
	public List
        getDocumentsForReviewStatus (Integer projectId,
									 Date agreeBy,
									 Date startedBy,
									 Integer closed,
									 Integer awaitReview,
									 boolean latestRevision,
									 boolean onlyParts);
		
	/* projectId - for which project
	 * property - ATREDEV_OBJECTPLANNERS_ID or ID_OBJECTS
     * agreedBy
     * startedBy
     * closed
     * awaitReview
     * latestRevision
     * includeOnlyCadParts
     * currentUserId
     */ 
	public List
            getUploaded(Integer projectId,
                        int property,
						Date agreedBy,
						Date startedBy,
						Serializable closed,
						Serializable awaitReview,
						Integer currentUserId,
						boolean multiselect);

    /**
     * Takes the DocumentType object rather than its ID. getReleasedDocumentsByDocumentType below
     * takes the same argument for released documents.
     */
    public List
        getDocumentsByDocumentType(DocumentType dt);

    public List
        getReleasedDocumentsByDocumentType(DocumentType dt);

    
    /** Returns list of all unreleased documents for given ObjectPlanner
     * @param objectPlannersId
     * @return List of DetachedDocument
     */
    public List
    getAllUnreleasedByObjectPlanner (Integer objectPlannersId);
    
    /** Returns list of all unreleased documents which match to the given SubProject 
     * 
     * @param subProjectId
     * @param parentsOnly - If set to true, then only documentversion 1 will be regarded
     * @return
     */
    public List getAllUnreleasedBySubProject(Integer subProjectId, boolean parentsOnly);
    
	/**
     * Only regard the latest documentVersions which are available at documentListPart 
     * 
     * @param subProjectId
     * @param userCRMasterId
     * @param met
     * @param i18n
     * @param tableHeader
     * @param documentListPartId
     * @return
     */
    public List
    getCompactReviewStatus(Integer subProjectId,
    					   Integer userCRMasterId,
    					   ReviewCycleStatusSearch met,
    					   I18n i18n,
    					   String tableHeader, 
    					   Integer documentListPartId);

    /**
     * The return type is written fully qualified but is the same DocumentImpl that get returns.
     * ObjectDAO has a getForAsBuiltReference keyed by object IDs.
     */
    public at.cdes.bo.data.document.DocumentImpl 
        getForAsBuiltReference(
            Integer referencingDocumentVersionId, 
            Integer parentListPartId);
}
