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

	public ReleasedDocumentList getActiveDocumentList(Integer subprojectId);

	public DocumentListImpl getUnreleasedDocumentList(Integer subProjectId);

	/**
	 * Holt für eine übergebene documentListId die ReleasedDocumentList
	 * @param documentListId
	 */
	public ReleasedDocumentList getReleasedDocumentList(Integer documentListId);

	public ReleasedDocumentList createReleaseable(DocumentListImpl documentList);

	/**
	 * Needs both the certificate and its password, and declares two checked exceptions,
	 * WrongPasswordException and FrontendException, which callers must handle.
	 */
	public void releaseDocumentList(ReleasedDocumentList releasedDocumentList, CDESCertificate certificate,
									ProjectParticipant deliverer, String certificatePassword)
			throws WrongPasswordException, FrontendException;

	// ------------------------ document --------------------------------------------------------------------

	public DocumentImpl getDocument(Integer documentId);

	public ReleasedDocument getReleasedDocument(Integer releasedDocumentId);

	/**
	 * Holt das ReleasedDocument, welches sich in einer ReleasedDocumentList befindet. Selektiert wird mit der
	 * übergebenen releasedDocumentListId und einer documentId.
	 * @param releasedDocumentListId ist die ID der releasedDocumentList
	 * @param documentId ist die Id des document's, welches zu dem ReleasedDocument konvertiert wurde.
	 * @return null, falls kein ReleasedDocumet gefunden wurde
	 */
	public ReleasedDocument getReleasedDocumentFromList(Integer releasedDocumentListId, Integer documentId);

	public List<DocumentImpl> getPlanDeliverCataloguePart(Integer parentObjectId);

	public List<ReleasedDocument> getReleasedPlanDeliverCataloguePart(Integer parentObjectId,
																	  Integer objectSystemTypeId);

	public List<DocumentImpl> getUnReleasedPlanDeliverCataloguePart(Integer parentObjectId,
																	Integer objectSystemTypeId);

	/**
	 * documents carries entities, while documentsToMove carries only IDs.
	 */
	public void updatePlanDeliverCatalogue(List<DocumentImpl> documents, List<Integer> documentsToMove,
										   Integer subprojectId, ProjectParticipant projectParticipant);

	public Collection<DocumentImpl> insertPlanDeliverCatalogueEntries(List<DocumentImpl> documents, Integer parentId,
																	  Integer subProjectId, ProjectParticipant projectParticipant);

	/**
	 * addEmptyEntry is an int rather than a boolean, so the compiler does not restrict it to two
	 * values.
	 */
	public List<DocumentType> getDocumentTypes(Integer networkId, int addEmptyEntry, Integer subprojectId);

	public NumberCalculator getDocumentNumberCalculator();

	public Collection<Calendar> calculateHolidays(Integer subProjectId);

	public List<ReleasedDocument> getAllReleasedDocuments(ReleasedDocumentList list);

	public List<ReleasedDocument> getReleasedDocuments(Integer releasedDocumentListId, Integer typeId);

	public void deleteDocumentListByID(Integer documentListId);

	public void deleteDocument(DocumentImpl document);

	// ------------------------ DocumentType --------------------------------------------------------------------

	public DocumentType getDocumentType(Integer documentTypeId);

	public DocumentType updateDocumentTypes(DocumentType documentType, List<DocumentType> documentTypesToMove,
											Network network);

	/**
	 * Objekte - Generisches Speichern
	 * 1. Objekt speichern
	 * 2. Überprüfen, ob die Notwendigkeit besteht das Objekt zu den masterDataSets hinzuzufügen.
	 *		Wenn JA, dann wird das Objekt, den übergebenen MasterDataSets hinzugefügt
	 *
	 *
	 * @param documentType
	 * @param masterDataSetsToMove
	 *		Beispiel: DocumentType's
	 * @param masterDataSets
	 *		Beispiel: MasterDataSets
	 */
	public DocumentType insertDocumentTypes(DocumentType documentType, List<DocumentType> masterDataSetsToMove,
											Network network, MasterDataSet masterDataSets);

	public List<DocumentVersion> getAllDocumentsOfSubproject(List<SubProject> subProjects);

	/**
	 * Declared without "public", but still implicitly public like every interface method.
	 */
	void invalidateDocument(DocumentImpl document);

	public void invalidateDocumentsOfObjectPlanner(ObjectPlannerImpl objectPlanner);

	/**
	 * Takes a primitive int, so passing a null Integer unboxes it and throws a
	 * NullPointerException before the call is made.
	 */
	public List<ReleasedDocumentList> getReleasedDocumentListBySubprojectId(int subProjectId);

	public DocumentType updateDocumentType(DocumentType documentType);

	public boolean isDocumentTypeDeletable(DocumentType documentType);

	public List getAllUnreleasedDocumentsOfObjectPlanner(Integer objectPlannerId);

	public void deleteDocumentType(Integer id);

	/**
	 * Several Integer IDs lead and three booleans sit among the trailing arguments; swapping two
	 * arguments of the same type still compiles, so keep to the declared order. The result is a
	 * raw List.
	 */
	public List getPlanDeliverCatalogueDTOs(Integer rootObjectId, Integer parentObjectId, Set<Integer> objectSystemTypeIds, Integer privateUserObjectPlannerId, Locale locale, String searchFilter, boolean searchInUserPlanner, boolean searchInProjectPlanner, PlanDeliverSearchModel searchModel, String order, boolean desc);

	/**
	 * The three planner IDs are adjacent Integer parameters, so an argument order mix-up compiles
	 * without error.
	 */
	public PDCObjectTO getFullPlanDeliverCatalogueObject(Integer objectId, boolean includeParent, Integer rootObjectPlannerId, Integer projectPlannerId, Integer userPlannerId, Locale locale);

	public PDCDocumentTO getFullPlanDeliverCatalogueDocument(Integer id, boolean includeParent, Locale locale, Integer projectPlannerId);

	/**
	 * Both copy methods declare the checked NumberCalculatorException, so callers must catch or
	 * propagate it.
	 */
	SubProjectCopyContainer insertCopyOfDocumentListWithSubElements(Integer sourceDocListId, Integer targetSubProjectId, SubProjectCopyContainer copyContainer) throws NumberCalculatorException ;

	DocumentImpl insertAsBuiltCopyOfDocumentImpl(Integer docId, Integer targetSubprojectId) throws NumberCalculatorException;
}
