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
     * Takes an Integer document list id, while getUploadPossibilties and getUploaded take a
     * primitive int filter, which cannot be null.
     */
    public List
        getAllReleased(Integer documentListId);
    
    
    
    
    /**
	 * Returns the Deliver List for the projectPlan for a subproject with 
	 * filter. 
	 * Is only used for planning-documents.
     *
     * 
     * @param objectPlannerId
     * @param documentListId
     * @return
     * ModelList for PlanDeliver. SRDocs are not incompatible!
	 */
    public List
        getReleasedPlanDeliverCataloguePart(Integer objectPlannerId,
                                            Integer documentListId,
                                            PlanDeliverSearchModel pdcSearchModel);

    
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
        getReleased(Integer unreleasedDocumentId,Integer releasedDocumentListId);
    
    public ReleasedDocument
        getReleased(Integer id);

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
        getUnReleasedPlanDeliverCataloguePart(Integer objectPlannerId, Integer documentListId, PlanDeliverSearchModel pdcSearchModel);

    /**
     * @param id - id of the sub project, object or object planner
     * @param filter - SUBPROJECT, OBJECT or OBJECTPLANNER
     * @return list of possible Document types to upload
     */

    public List
		getUploadPossibilties(Integer id,
                              int filter );
    /**
     * @param id - id of the sub project, object or object planner
     * @param filter - SUBPROJECT, OBJECT or OBJECTPLANNER
     * @return list of possible Document types to upload
     */

    public List
		getUploaded(Integer id,
                    int filter);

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
	 * documentTypeId and objectId are Integer here, while the eight-argument getUploaded below
	 * takes documentTypeId and projectParticipationId as Serializable. An Integer passed here also
	 * fits there; the reverse needs a cast.
	 */
	public List
        getDocumentsForReviewStatus (Integer subProjectId,
									 Date uploadedFrom,
									 Date uploadedTo,
									 Integer documentTypeId,
									 Integer objectId,
									 boolean mustHaveDocumentVersions,
									 boolean showDocumentsOfDeletedObjectPlanners);
		
	/* id - id of the sub project, object or object planner
	 * filter - SUBPROJECT, OBJECT or OBJECTPLANNER
     * uploadedFrom
     * uploadedTo
     * documentTypeId
     * projectParticipationId
     * activeDocumentListId
     * isWithInvalidatedObjects
     */ 
	public List
            getUploaded(Integer id,
                        int filter,
						Date uploadedFrom,
						Date uploadedTo,
						Serializable documentTypeId,
						Serializable projectParticipationId,
						Integer activeDocumentListId,
						boolean isWithInvalidatedObjects);

    /**
     * Takes the DocumentType object rather than its ID. getReleasedDocumentsByDocumentType below
     * takes the same argument for released documents.
     */
    public List
        getDocumentsByDocumentType(DocumentType dt);

    public List
        getReleasedDocumentsByDocumentType(DocumentType dt);

    
    /** Returns list of all unreleased documents for given ObjectPlanner
     * @param objectPlannerImplId
     * @return List of DetachedDocument
     */
    public List
    getAllUnreleasedByObjectPlanner (Integer objectPlannerImplId);
    
    /** Returns list of all unreleased documents which match to the given SubProject 
     * 
     * @param subProjectId
     * @param invalidated - If set to true, only invalidated documents are returned, otherwise
     * only valid ones
     * @return
     */
    public List getAllUnreleasedBySubProject(Integer subProjectId, boolean invalidated);
    
	/**
     * Only regard the latest documentVersions which are available at documentListPart 
     * 
     * @param activeObjectListId
     * @param activeDocumentListId
     * @param search
     * @param i18n
     * @param hibernateDialect
     * @param subProjectId
     * @return
     */
    public List
    getCompactReviewStatus(Integer activeObjectListId,
    					   Integer activeDocumentListId,
    					   ReviewCycleStatusSearch search,
    					   I18n i18n,
    					   String hibernateDialect, 
    					   Integer subProjectId);

    /**
     * The return type is written fully qualified but is the same DocumentImpl that get returns.
     * ObjectDAO has a getForAsBuiltReference keyed by object IDs.
     */
    public at.cdes.bo.data.document.DocumentImpl 
        getForAsBuiltReference(
            Integer sourceDocumentId, 
            Integer objectPlannerId);
}
