/*
 * Declares the service calls for plan-deliver catalogues: reading, releasing and deleting document
 * lists, reading, inserting, updating and invalidating documents, maintaining document types, and
 * building catalogue transfer objects. Callers reach a list either by its own ID or through a
 * subproject ID, then fetch its documents by object planner and list IDs. The ReleasedDocumentList
 * that createReleaseable returns is the type releaseDocumentList takes, together with a
 * certificate, a deliverer and the certificate password. Both copy methods at the end declare the
 * checked NumberCalculatorException.
 */
package at.cdes.service;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.api.dto.PlanDeliverSearchModel;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentListImpl;
import at.cdes.bo.data.document.DocumentType;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.PDCDocumentTO;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.network.MasterDataSet;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.PDCObjectTO;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.number.NumberCalculator;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.WrongPasswordException;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface PlanDeliverCatalogueOperations {
	// ------------------------ documentList --------------------------------------------------------------------

	public DocumentListImpl getDocumentList(Integer documentListId);

	/**
	 * Keyed by subproject ID, while getReleasedDocumentList takes a document list ID; both are
	 * Integer and both return ReleasedDocumentList, so passing the wrong kind of ID compiles.
	 */
	public ReleasedDocumentList getActiveDocumentList(Integer subprojectId);

	/**
	 * Also keyed by subproject ID, but returns a DocumentListImpl instead of a
	 * ReleasedDocumentList.
	 */
	public DocumentListImpl getUnreleasedDocumentList(Integer subProjectId);

	/**
	 * Holt für eine übergebene documentListId die ReleasedDocumentList
	 * @param documentListId
	 */
	public ReleasedDocumentList getReleasedDocumentList(Integer documentListId);

	/**
	 * Turns a DocumentListImpl into the ReleasedDocumentList type that releaseDocumentList expects
	 * as its first argument.
	 */
	public ReleasedDocumentList createReleaseable(DocumentListImpl documentList);

	/**
	 * Declares two checked exceptions, so every caller must catch or rethrow both
	 * WrongPasswordException and FrontendException; the certificate password arrives as a plain
	 * String.
	 */
	public void releaseDocumentList(ReleasedDocumentList releasedDocumentList, CDESCertificate certificate,
									ProjectParticipant deliverer, String certificatePassword)
			throws WrongPasswordException, FrontendException;

	// ------------------------ document --------------------------------------------------------------------

	public DocumentImpl getDocument(Integer documentId);

	/**
	 * Keyed by the released document's own ID, not by the ID of the document it came from.
	 */
	public ReleasedDocument getReleasedDocument(Integer releasedDocumentId);

	/**
	 * Holt das ReleasedDocument, welches sich in einer ReleasedDocumentList befindet. Selektiert wird mit der
	 * übergebenen releasedDocumentListId und einer documentImplId.
	 * @param documentImplId ist die Id des document's, welches zu dem ReleasedDocument konvertiert wurde.
	 * @param releasedDocumentListId ist die ID der releasedDocumentList
	 * @return null, falls kein ReleasedDocumet gefunden wurde
	 */
	public ReleasedDocument getReleasedDocumentFromList(Integer documentImplId, Integer releasedDocumentListId);

	/**
	 * Takes only a parent object ID and no document list ID, unlike the released and unreleased
	 * variants below.
	 */
	public List<DocumentImpl> getPlanDeliverCataloguePart(Integer parentObjectId);

	/**
	 * The object planner ID comes before the document list ID; both are Integer, so swapping them
	 * compiles.
	 */
	public List<ReleasedDocument> getReleasedPlanDeliverCataloguePart(Integer objectPlannerId,
																	  Integer documentListId);

	/**
	 * Same parameters in the same order as the released variant, but returns DocumentImpl entries.
	 */
	public List<DocumentImpl> getUnReleasedPlanDeliverCataloguePart(Integer objectPlannerId,
																	Integer documentListId);

	/**
	 * updates carries entities, while deletes carries only IDs.
	 */
	public void updatePlanDeliverCatalogue(List<DocumentImpl> updates, List<Integer> deletes,
										   Integer projectId, ProjectParticipant projectParticipant);

	/**
	 * Receives a List but declares a Collection result, so the declared type gives no index for
	 * pairing results with inputs.
	 */
	public Collection<DocumentImpl> insertPlanDeliverCatalogueEntries(List<DocumentImpl> inserts, Integer objectPlannerId,
																	  Integer projectId, ProjectParticipant projectParticipant);

	/**
	 * type is a primitive int between two Integer IDs; networkId and masterDataSetId can be
	 * swapped without a compile error.
	 */
	public List<DocumentType> getDocumentTypes(Integer networkId, int type, Integer masterDataSetId);

	public NumberCalculator getDocumentNumberCalculator();

	/**
	 * Keyed by project ID, while most lookups here take subproject, list or object IDs.
	 */
	public Collection<Calendar> calculateHolidays(Integer projectId);

	/**
	 * Takes the list entity itself, whereas getReleasedDocuments takes opImplId and a list ID.
	 */
	public List<ReleasedDocument> getAllReleasedDocuments(ReleasedDocumentList list);

	public List<ReleasedDocument> getReleasedDocuments(Integer opImplId, Integer releasedDocumentListId);

	public void deleteDocumentListByID(Integer documentListId);

	public void deleteDocument(DocumentImpl document);

	// ------------------------ DocumentType --------------------------------------------------------------------

	public DocumentType getDocumentType(Integer documentTypeId);

	public DocumentType updateDocumentTypes(DocumentType group, List<DocumentType> documentTypesToMove,
											Network network);

	/**
	 * Objekte - Generisches Speichern
	 * 1. Objekt speichern
	 * 2. Überprüfen, ob die Notwendigkeit besteht das Objekt zu den masterDataSets hinzuzufügen.
	 *		Wenn JA, dann wird das Objekt, den übergebenen MasterDataSets hinzugefügt
	 *
	 *
	 * @param group
	 * @param documentTypes
	 *		Beispiel: DocumentType's
	 * @param masterDataSet
	 *		Beispiel: MasterDataSets
	 */
	public DocumentType insertDocumentTypes(DocumentType group, List<DocumentType> documentTypes,
											Network network, MasterDataSet masterDataSet);

	/**
	 * Returns DocumentVersion entries rather than the DocumentImpl or ReleasedDocument types used
	 * by the other document lookups.
	 */
	public List<DocumentVersion> getAllDocumentsOfSubproject(List<SubProject> subProjects);

	/**
	 * Declared without public, which changes nothing, as interface methods are public either way.
	 */
	void invalidateDocument(DocumentImpl document);

	public void invalidateDocumentsOfObjectPlanner(ObjectPlannerImpl objectPlanner);

	/**
	 * Takes a primitive int, so passing a null Integer throws NullPointerException on unboxing
	 * before the call is made.
	 */
	public List<ReleasedDocumentList> getReleasedDocumentListBySubprojectId(int subProjectId);

	public DocumentType updateDocumentType(DocumentType documentType);

	public boolean isDocumentTypeDeletable(DocumentType documentType);

	/**
	 * Returns a raw List, so its element type is not checked at compile time.
	 */
	public List getAllUnreleasedDocumentsOfObjectPlanner(Integer objectPlannerId);

	public void deleteDocumentType(Integer id);

	/**
	 * Eleven parameters with repeated types: three Integer IDs, two Strings (filterString,
	 * sortColumn) and three booleans (isOOOMode, isReleasedPDC, sortOrder); swaps within each
	 * group compile, and the result is a raw List.
	 */
	public List getPlanDeliverCatalogueDTOs(Integer subProjectId, Integer documentListId, Set<Integer> selectedItems, Integer orgPersonId, Locale locale, String filterString, boolean isOOOMode, boolean isReleasedPDC, PlanDeliverSearchModel searchModel, String sortColumn, boolean sortOrder);

	/**
	 * Three Integer IDs follow isReleased and can be swapped silently; Locale comes last here but
	 * before the person ID in getFullPlanDeliverCatalogueDocument.
	 */
	public PDCObjectTO getFullPlanDeliverCatalogueObject(Integer objectId, boolean isReleased, Integer documentListId, Integer subProjectId, Integer organisationPersonId, Locale locale);

	public PDCDocumentTO getFullPlanDeliverCatalogueDocument(Integer id, boolean isReleased, Locale locale, Integer orgPersonId);

	SubProjectCopyContainer insertCopyOfDocumentListWithSubElements(Integer sourceSubProjectId, Integer destinationSubProjectId, SubProjectCopyContainer copyContainer) throws NumberCalculatorException ;

	/**
	 * Destination ID comes first and source ID second, the reverse of
	 * insertCopyOfDocumentListWithSubElements.
	 */
	DocumentImpl insertAsBuiltCopyOfDocumentImpl(Integer destinationReleasedObjectPlannerId, Integer sourceDocumentImplId) throws NumberCalculatorException;
}
