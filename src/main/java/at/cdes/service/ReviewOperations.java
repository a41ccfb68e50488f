/*
 * Declares, as signatures only, the operations a review service must offer. Its members are
 * lookups by Integer oid, saves and deletes of persisted objects, password-checked signing calls,
 * status searches, and DTO-based calls for planning notifications and workflows. Callers and
 * implementing classes share no state except the four int constants at the top. Raw List,
 * Collection and Map types appear next to generic ones, so element types are often checked only at
 * runtime. Several signing methods declare WrongPasswordException and FrontendException as checked
 * exceptions, so every caller must catch or rethrow them.
 */
package at.cdes.service;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.bo.data.MatrixEditItem;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.OEBBComment;
import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCycleEntryStatementResult;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionReleaseImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionStatementResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.CompactReviewStatus;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.DocumentRef;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.AsBuiltObjectTO;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.review.ReviewCycleStatusListEntry;
import at.cdes.bo.data.review.ReviewCycleStatusTO;
import at.cdes.bo.data.search.ReferenceDocumentVersionSearch;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.workflow.WorkflowTemplate;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;
import at.cdes.oldGwtDto.BBoxWithPage;
import at.cdes.oldGwtDto.CDESContext;
import at.cdes.oldGwtDto.FileUploadException;
import at.cdes.oldGwtDto.MetaTagDTO;
import at.cdes.oldGwtDto.MissingPropertyException;
import at.cdes.oldGwtDto.MissingSignatureRightsException;
import at.cdes.oldGwtDto.MissingSignerCertificateException;
import at.cdes.oldGwtDto.NetworkDTO;
import at.cdes.oldGwtDto.OrderFilterDTO;
import at.cdes.oldGwtDto.PNFilterDTO;
import at.cdes.oldGwtDto.PlanningNotificationDTO;
import at.cdes.oldGwtDto.PlanningNotificationMetaInformationDTO;
import at.cdes.oldGwtDto.PlanningNotificationOrderDTO;
import at.cdes.oldGwtDto.PlanningNotificationTaskDTO;
import at.cdes.oldGwtDto.PlanningNotificationTemplateDTO;
import at.cdes.oldGwtDto.ProjectDTO;
import at.cdes.oldGwtDto.ProjectParticipationDTO;
import at.cdes.oldGwtDto.ReviewContextDTO;
import at.cdes.oldGwtDto.ReviewCycleNodePositionDTO;
import at.cdes.oldGwtDto.ReviewCyclePositionResultDTO;
import at.cdes.oldGwtDto.ReviewHistoryDTO;
import at.cdes.oldGwtDto.Triple;
import at.cdes.oldGwtDto.WorkflowActivityDTO;
import at.cdes.oldGwtDto.WorkflowActivityHistoryEntryDTO;
import at.cdes.oldGwtDto.WorkflowActivityPositionResultDTO;
import at.cdes.oldGwtDto.WorkflowDTO;
import at.cdes.oldGwtDto.WorkflowException;
import at.cdes.oldGwtDto.WorkflowNodePositionDTO;
import at.cdes.oldGwtDto.WorkflowReviewContainerDTO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FileHandleException;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.MimeDRMError;
import at.cdes.service.exception.MimeHPGSError;
import at.cdes.service.exception.MimeSeekIOError;
import at.cdes.service.exception.MimeSeekTimeout;
import at.cdes.service.exception.ReviewException;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.util.ResultList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xnap.commons.i18n.I18n;

/**
 * Every method here is implicitly public and abstract, so the repeated public modifier adds
 * nothing. A concrete class implementing this interface must supply every declared method, and
 * adding a method forces a change in each implementing class.
 */
public interface ReviewOperations {

    /**
     * Interface fields are implicitly public, static and final, so these four are compile-time
     * constants with the values 0 to 3. Java inlines such constants into the classes that read
     * them, so changing a value only takes effect in callers once they are recompiled.
     */
    public final static int SUBPROJECT = 0;
    public final static int OBJECT = 1;
    public final static int OBJECTPLANNER = 2;
    /**
     * The four values are distinct and consecutive, but no parameter in this interface has a type
     * tied to them. Any int, such as 7 or -1, is accepted wherever a plain int is taken.
     */
    public final static int RELEASEDOBJECT = 3;

    /**
     * The filter is a plain int, so the compiler accepts any value, not only 0 to 3. The result is
     * a raw List, so callers must cast each element, and assigning it to a typed List gives an
     * unchecked warning.
     */
    public List getPossibleUploads(Integer candidateOid, int filter);

    /**
     * This method returns a raw List in the same way as getPossibleUploads. Because documentOid is
     * a boxed Integer, a null argument compiles and reaches the implementation instead of being
     * rejected at the call site.
     */
    public List getDocumentVersionsByFilter(Integer documentOid, int filter);

    /**
     * The return type is the concrete DocumentImpl, not the Document interface it is looked up
     * under elsewhere. Callers can therefore reach members that exist only on that class, but they
     * are bound to it.
     */
    public DocumentImpl getDocument(Integer oid);

    /**
     * The content arrives as an IMimeInputStream, with the extension passed as a separate String,
     * and the answer is a String. replaceTmp below takes the same three inputs plus the old file
     * name.
     */
    public String uploadTmp(Document document, String fileExtension, IMimeInputStream attachmentStream);

    /**
     * The lookup key combines a node-instance object with two Integer ids. All three are reference
     * types, so a null for any of them compiles.
     */
    public ReviewCyclePosition getReviewCyclePositionByNodeInstancePpRealm(ReviewCycleNodeInstance instance, Integer projectParticipationId, Integer realmId);

    public ReviewCyclePositionResult getReviewCyclePositionResult(Integer positionResultId);

    /**
     * The numeric suffix separates methods of the same stem that take different parameters. This
     * one keys on another position result, a participation and a node.
     * getReviewCyclePositionResult2 keys on a position, a document version and an Integer
     * node-result id.
     */
    public ReviewCyclePositionResult getReviewCyclePositionResult3(ReviewCyclePositionResult reference, ProjectParticipation participation, ReviewCycleNode node);

    /**
     * Both arguments have the same type, so swapping dest and from compiles without complaint. The
     * result is a raw List and needs casts.
     */
    public List getReviewCyclePositionResults(ReviewCycleNodeResult dest, ReviewCycleNodeResult from);

    /**
     * This method differs from uploadTmp only by the extra oldFileName String, which comes after
     * the stream. fileExtension and oldFileName are both String, so the compiler cannot catch them
     * being swapped.
     */
    public String replaceTmp(Document document, String fileExtension, IMimeInputStream attachmentStream, String oldFileName);

    /**
     * The plain-text password and the CDESCertificate are separate arguments, and both checked
     * exceptions must be handled by the caller. The statement results are typed as a List, while
     * the attached reviewers are any Collection of MatrixEditItem, so a Set fits as well as a
     * List.
     */
    public DocumentVersion signReviewCycleEntryResult(TemporaryDocumentVersion tdv, ProjectParticipant signer, String password, ReviewCycleCell cell, CDESCertificate certificate, List<ReviewCycleEntryStatementResult> statementResults, Collection<MatrixEditItem> attachedReviewers, ReviewCycleNodeInstanceRelease nodeInstAttachedR) throws WrongPasswordException, FrontendException;

    /**
     * actionName is a free String, so the compiler checks no set of allowed values. The two
     * Integer ids come first and share a type, so their order is not checked either.
     */
    public ProjectParticipant getSigner(Integer organisationPersonId, Integer projectId, String actionName);

    public DocumentVersion getDocumentVersion(Integer documentVersionOid);

    /**
     * There is no return value, unlike updateDocumentVersionBoundingBox, which hands back a
     * DocumentVersion. Callers keep using the reference they passed in.
     */
    public void saveDocumentVersion(DocumentVersion documentVersion);

    /**
     * Callers must handle each of the four declared Mime exceptions. They can do so one by one, or
     * through a common supertype if the exception classes share one. The updated version is
     * returned, so callers should carry on with the returned reference.
     */
    public DocumentVersion updateDocumentVersionBoundingBox(DocumentVersion documentVersion) throws MimeSeekIOError, MimeHPGSError, MimeDRMError, MimeSeekTimeout;

    /**
     * Unlike most lookups here, this returns a typed List, so no casts are needed at the call
     * site.
     */
    public List<ReviewCyclePosition> getReviewRelevantPositions(ReviewCycleNodeInstance nodeInstance, DocumentVersion documentVersion);

    /**
     * Java generics are invariant. A List of AttachedReviewCyclePositionImpl cannot be assigned to
     * a List of a supertype, so a caller that wants a wider element type needs a wildcard such as
     * List<? extends ...>.
     */
    public List<AttachedReviewCyclePositionImpl> getAttachedPositions(ReviewCycleNodeInstance nodeInstance, DocumentVersion documentVersion);

    /**
     * This method shares its return type with getAttachedPositions but keys on a participation
     * instead of a document version.
     */
    public List<AttachedReviewCyclePositionImpl> getAttachedPositionsByPP(ReviewCycleNodeInstance nodeInstance, ProjectParticipation participation);

    public ReviewCycleResultOption getReviewCycleResultOption(Integer resultOptionOid);

    /**
     * tmpResults and tmpComments are raw Lists, so any element type compiles at the call site.
     */
    public void signReviewPositionResult(List tmpResults, List tmpComments, String password, ProjectParticipant signer, ReviewableTask reviewTask, CDESCertificate certificate) throws WrongPasswordException, FrontendException;

    /**
     * Three signer lookups share the ProjectParticipant return type and differ only in their keys.
     * This one takes three Integers. The next replaces the task id with a ReviewableTask object.
     * getSignerByParticipation needs only a person id and a participation id.
     */
    public ProjectParticipant getSignerByPositionAndTaskId(Integer id, Integer reviewCyclePositionId, Integer taskId);

    public ProjectParticipant getSignerByTask(Integer organisationPersonId, Integer reviewCyclePositionId, ReviewableTask task);

    public ProjectParticipant getSignerByParticipation(Integer organisationPersonId, Integer projectParticipationId);

    /**
     * Both parameters are Integer. The second is named only id, so its meaning comes from the
     * implementing class, and the compiler does not check the order of the two.
     */
    public ReviewCycleCellResult getReviewCycleCellResult(Integer reviewCycleCellId, Integer id);

    public List<ReviewCycleCellResult> getReviewCycleCellResults(Document document);

    /**
     * There are eleven positional parameters. tempVersion and oldDocumentVersion have different
     * types, so the compiler catches them being swapped. temporaryComments is a raw List, though,
     * and accepts any element type.
     */
    public DocumentVersion signReviewCycleCellChange(List temporaryComments, ProjectParticipant signer, String password, ReviewCycleCellConnection cellConnection, TemporaryDocumentVersion tempVersion, DocumentVersion oldDocumentVersion, SelectCellConnectionTask task, CDESCertificate certificate, List<ReviewCycleCellConnectionStatementResult> statementResults, Collection<MatrixEditItem> attachedReviewers, ReviewCycleNodeInstanceRelease nodeInstAttachedR) throws WrongPasswordException, FrontendException;

    public ReviewCyclePositionResult getReviewCyclePositionResult2(ReviewCyclePosition reviewCyclePosition, DocumentVersion documentVersion, Integer reviewCycleNodeResultId);

    public ReviewCycleCellConnection getReviewCycleCellConnection(Integer reviewCycleCellConnectionOid);

    /**
     * Four evaluateConnection variants return boolean for different inputs. This one takes a
     * version and a connection. The next adds a result option, evaluateConnection2 takes a cell
     * result, and the invalidation variant takes only two Integer ids.
     */
    public boolean evaluateConnection(DocumentVersion documentVersion, ReviewCycleCellConnection reviewCycleCellConnection);

    public boolean evaluateConnection2ForDojoImpl(DocumentVersion documentVersion, ReviewCycleResultOption reviewCycleResultOption, ReviewCycleCellConnection reviewCycleCellConnection);

    public boolean evaluateConnection2(ReviewCycleCellResult reviewCycleCellResult, ReviewCycleCellConnection reviewCycleCellConnection);

    /**
     * The only inputs are two Integer ids, so the caller needs no loaded objects. Both ids share a
     * type, and their order is unchecked.
     */
    public boolean evaluateConnectionForInvalidationUpload(Integer cellResultId, Integer cellConnectionId);

    /**
     * Ermittelt anhand des Ergebnisses der Review-Felder, ob die EntryCondition für die &uuml;bergebene {@link ReviewCycleCell} erf&uuml;llt ist.
     *
     * @param cell Das {@link ReviewCycleCell}-Objekt, f&uuml;r das evaluiert werden soll.
     * @return <b>true</b>, wenn die EntryCondition f&uuml;r diese {@link ReviewCycleCell} erf&uuml;llt ist, <b>false</b>, wenn die EntryCondition nicht
     * erf&uuml;llt ist.
     */
    public boolean evaluateEntryCondition(ReviewCycleCell cell);

    /**
     * Analog {@link #evaluateEntryCondition(ReviewCycleCell)} funktioniert diese Methode nur auf der Instanz.
     *
     * @param instance - Instanz
     * @param cell     - Zelle
     * @return - boolean
     */
    public boolean evaluateEntryCondition2(ReviewCycleInstanceRelease instance, ReviewCycleCell cell);

    /**
     * The caller passes in a TemporaryDocumentVersion and gets one back. Callers should continue
     * with the returned object, because the signature does not say whether it is the same
     * instance.
     */
    public TemporaryDocumentVersion generateDocumentVersionNumber(Document document, ReviewCycleCell destination, TemporaryDocumentVersion temporaryDocumentVersion, Locale locale);

    /**
     * This method mirrors generateDocumentVersionNumber. It starts from an existing
     * DocumentVersion and a cell connection instead of a Document and a destination cell.
     */
    public TemporaryDocumentVersion generateDocumentVersionNumber2(DocumentVersion oldVersion, ReviewCycleCellConnection reviewCycleCellConnection, TemporaryDocumentVersion temporaryDocumentVersion, Locale locale);

    /**
     * Diese Methode speichert alle neuen Review Positionsergebnisse und aktualisiert alle bestehenden Review Positionsergebnisse.
     *
     * @param temporaryReviewPositionResults Liste von temporären Review Positionsergebnissen die neue Review Positionsergebnisse wie auch bestehende Review Positionsergebnisse enthält.
     * @param tmpComments                    temporäre Review Kommentare
     * @param signer                         Signer
     * @param documentVersion                Dokumentversion
     * @param reviewCycleNode                Review Cycle Node
     * @param releasedPositions              freigegebene Review Positionen
     */
    public void saveReviewPositionResults(List temporaryReviewPositionResults, List tmpComments, ProjectParticipant signer, DocumentVersion documentVersion, ReviewCycleNode reviewCycleNode, Map releasedPositions);

    /**
     * Both the comments argument and the result are raw Lists. overriddenProjectParticipant has
     * the same type as signer, so putting them in the wrong order compiles.
     */
    public List saveOrUpdateReviewPositionCommentResult(List comments, ProjectParticipant signer, DocumentVersionTask t, ProjectParticipant overriddenProjectParticipant);

    /**
     * Unlike saveReviewPositionResult below, this method also takes a ReviewCycleNode. The other
     * three arguments are the same and in the same order.
     */
    public ReviewCyclePositionResult saveReviewPositionAndNodeResult(TemporaryReviewCyclePositionResult r, ProjectParticipant signer, DocumentVersion documentVersion, ReviewCycleNode reviewCycleNode);

    /**
     * isInvalidationUpload and reactivateLastReleasedVersion are adjacent booleans, so swapping
     * them compiles silently. invalidateDocumentVersion2 takes the same pair in the same order.
     */
    public DocumentVersion invalidateDocumentVersion(Integer documentVersionId, String comment, ProjectParticipant signer, ReviewCycleResultOption option, String password, CDESCertificate certificate, boolean isInvalidationUpload, boolean reactivateLastReleasedVersion) throws WrongPasswordException, FrontendException;

    /**
     * This method takes neither a password nor a certificate and declares no checked exceptions,
     * while invalidateDocumentVersion declares both WrongPasswordException and FrontendException.
     */
    public DocumentVersion invalidateDocumentVersion2(DocumentVersion documentVersion, ReviewCycleResultOption option, ReleasedObjectList activeObjectList, ReviewCycleNodeInstanceRelease nodeInstanceRelease, boolean isInvalidationUpload, boolean reactivateLastReleasedVersion);

    public ReviewCyclePositionResult saveReviewPositionResult(TemporaryReviewCyclePositionResult r, ProjectParticipant signer, DocumentVersion documentVersion);

    /**
     * This method takes a node id and a release id, while getReleasedReviewCycleNodeInstance
     * further down takes a single release id.
     */
    public ReviewCycleNodeInstanceRelease getReleasedReviewCycleNodeInstance3(Integer reviewCycleNodeId, Integer actualReviewCycleReleaseId);

    public ReviewCycleCellInstanceRelease getReleasedReviewCycleCellInstance(Integer reviewCycleCellId, Integer id);

    /**
     * The result-type lookups come in pairs: one takes the oid of the result itself, and its
     * ByDocumentVersion partner takes a document version id.
     */
    public ReviewCycleCellConnectionResult getReviewCycleCellConnectionResult(Integer oid);

    public ReviewCycleEntryStatementResult getReviewCycleEntryStatementResult(Integer oid);

    public ReviewCycleCellConnectionStatementResult getReviewCycleCellConnectionStatementResult(Integer oid);

    public ReviewCycleCellConnectionResult getReviewCycleCellConnectionResultByDocumentVersion(Integer documentVersionId);

    public ReviewCycleEntryResult getReviewCycleEntryResult(Integer oid);

    public ReviewCycleEntryResult getReviewCycleEntryResultByDocumentVersion(Integer documentVersionId);

    /**
     * Both comment and password are String parameters, in positions two and six, so the compiler
     * cannot tell them apart. tmpResults is a raw List.
     */
    public void signFreeReviewCycleNodeResult(DocumentVersion version, String comment, ProjectParticipant signer, CDESCertificate certificate, ReviewCycleNodeInstance nodeInstance, String password, List tmpResults) throws WrongPasswordException, FrontendException;

    /**
     * This variant returns a raw Collection, while getReviewCycleStatus2 takes the same four
     * arguments and returns a typed ResultList of ReviewCycleStatusListEntry.
     */
    public Collection getReviewCycleStatus(Integer activeSubProjectId, ReviewCycleStatusSearch search, Integer activeDocumentListId, Locale locale);

    public ResultList<ReviewCycleStatusListEntry> getReviewCycleStatus2(Integer activeSubProjectId, ReviewCycleStatusSearch search, Integer activeDocumentListId, Locale locale);

    /**
     * The compact form drops the document-list id and keeps the sub-project id, the search and the
     * Locale.
     */
    public ResultList<ReviewCycleStatusListEntry> getCompactReviewStatus(Integer activeSubProjectId, ReviewCycleStatusSearch search, Locale locale);

    /**
     * This method takes CompactReviewStatus items plus a showReleased flag and returns list
     * entries of the same type the compact search yields.
     */
    public List<ReviewCycleStatusListEntry> reviveCompatReviewStatii(List<CompactReviewStatus> statii, Locale locale, boolean showReleased);

    /**
     * The raw List return has a typed ResultList counterpart in getDocumentHighestVersions2, which
     * takes the same arguments.
     */
    public List getDocumentHighestVersions(Integer subProjectId, ReviewCycleStatusSearch search);

    public ResultList<DocumentVersion> getDocumentHighestVersions2(Integer subProjectId, ReviewCycleStatusSearch search);

    /**
     * Diese Methode signiert alle Tasks einer selbst-gewählten Liste mit den übergebenen Daten.
     *
     * @param reviewTasks        review tasks
     * @param organisationPersonId  signer id
     * @param comment            comment string
     * @param password           password
     * @param signerCertificate  signer certificate
     * @throws WrongPasswordException  wrong password exception
     * @throws FrontendException frontend exception
     */
    public void signNonReviewTasks(Collection<ReviewableTask> reviewTasks, Integer organisationPersonId, String comment, String password, CDESCertificate signerCertificate) throws WrongPasswordException, FrontendException;

    /**
     * This method takes a node and a version and returns that version's node result.
     * moveDocumentVersionToNextNodeFromNodeResult below takes only the node result's Integer id.
     */
    public ReviewCycleNodeResult getReviewCycleNodeResult(ReviewCycleNode node, DocumentVersion actualVersion);

    public void moveDocumentVersionToNextNodeFromNodeResult(Integer nodeResultId);

    /**
     * nodeResult must be the concrete ReviewCycleNodeResultImpl, so a caller holding only the
     * ReviewCycleNodeResult interface has to cast. The moved version is returned.
     */
    public DocumentVersion moveDocumentVersionToNextNode(ReviewCycleNodeInstanceRelease nodeInstance, ReleasedObjectList objectList, ReviewCycleNodeResultImpl nodeResult, DocumentVersion version, boolean hasBreakingResult);

    /**
     * isNodeFinishedConsideringNodeResult takes exactly the same three parameters, so choosing
     * between the two depends only on the method name.
     */
    public boolean isNodeFinished(ReviewCycleNodeInstance nodeInstance, ReviewCycleNodeResult nodeResult, DocumentVersion version);

    public boolean isNodeFinishedConsideringNodeResult(ReviewCycleNodeInstance nodeInstance, ReviewCycleNodeResult nodeResult, DocumentVersion version);

    /**
     * This method requires the concrete ReviewCycleNodeInstanceImpl, which
     * getReviewCycleNodeInstance returns.
     */
    public void updateAttachedReviewCyclePositions(Collection<MatrixEditItem> selected, DocumentVersion documentVersion, ReleasedObjectList objectList, ReviewCycleNodeInstanceImpl reviewCycleNodeInstance);

    public void saveDocumentReferences(Collection<DocumentRef> refs, DocumentVersion documentVersion);

    /**
     * This method keys on a node and a Document, unlike the two getReleasedReviewCycleNodeInstance
     * lookups, which take ids.
     */
    public ReviewCycleNodeInstanceRelease getReviewCycleNodeInstanceRelease(ReviewCycleNode node, Document document);

    public ReviewCycleNodeInstanceImpl getReviewCycleNodeInstance(Integer reviewCycleNodeInstanceOid);

    public List<OEBBComment> getOEBBComments(ReviewCycleNodeResult reviewCycleNodeResult);

    /**
     * Four methods share one shape: a planner or object, a certificate, the acting participant and
     * a password. All four declare WrongPasswordException and FrontendException.
     */
    public void invalidateDocumentsVersionOfObjectPlanner(ObjectPlannerImpl planner, CDESCertificate cc, ProjectParticipant currentProjectParticipant, String password) throws WrongPasswordException, FrontendException;

    public void abortDocumentsVersionOfObjectPlanner(ObjectPlannerImpl oCp, CDESCertificate cc, ProjectParticipant currentProjectParticipant, String password) throws WrongPasswordException, FrontendException;

    /**
     * This method mirrors invalidateDocumentsVersionOfObjectPlanner but takes a CDESObjectImpl as
     * its first argument.
     */
    public void invalidateDocumentsVersionOfObject(CDESObjectImpl object, CDESCertificate cc, ProjectParticipant currentProjectParticipant, String password) throws WrongPasswordException, FrontendException;

    public void abortDocumentsVersionOfObject(CDESObjectImpl object, CDESCertificate cc, ProjectParticipant currentProjectParticipant, String password) throws WrongPasswordException, FrontendException;

    /**
     * The single task id is the only input, and nothing is returned.
     */
    public void deleteAndMove(Integer taskId);

    public ReviewCycleNodeInstanceRelease getReleasedReviewCycleNodeInstance(Integer reviewCycleNodeInstanceRelId);

    /**
     * Dieser Service liefert alle {@link DocumentVersion}s, welche f&uuml;r das &uuml;ber
     * das Objekt referenzierte Dokument relevant sind.
     *
     * @param search  Das {@link ReferenceDocumentVersionSearch}-Objekt, welches Aussagen &uuml;ber
     *                die relevanten Versionen und Reviewcontrol-Instanzen enth&auml;lt.
     * @param subProjectId - Id des Unterprojekts
     * @return Eine {@link List} von {@link DocumentVersion}-Objekten, welche das referenzierte Dokument betreffen.
     */
    public List getDocumentVersions(Integer subProjectId, ReferenceDocumentVersionSearch search);

    /**
     * Diese kleine Fassade l&ouml;scht eine {@link DocumentRef}.
     *
     * @param documentReference Die zu l&ouml;schende Referenz
     */
    public void deleteDocumentReference(DocumentRef documentReference);

    /**
     * Dieser Service &uuml;berpr&uuml;ft, ob ein Dokument released ist.
     *
     * @param docId Id
     * @return boolean wenn released dann true, sonst false
     */
    public boolean isDocumentReleased(Integer docId);

    /**
     * The list id comes first and the review-cycle id second. Both are Integer, so the compiler
     * does not check their order.
     */
    public ReviewCycleInstanceRelease getReleasedReviewCycleInstance(Integer releasedObjectListId, Integer reviewCycleId);

    /**
     * fileName and fileExtension are both String, so swapping them compiles.
     */
    public String uploadDocumentRefAttachmentTemporary(String fileName, String fileExtension, IMimeInputStream attachmentStream);

    /**
     * This method takes a reference and a Network and returns a DocumentRef.
     * copyDocumentReferenceFromTempToRepository has the same shape.
     */
    public DocumentRef updateDocumentRefFileDigest(DocumentRef documentReference, Network network);

    public ReviewCyclePositionResult saveReviewCyclePositionResult(ReviewCyclePositionResult rcpResult);

    public DocumentRef copyDocumentReferenceFromTempToRepository(DocumentRef documentReference, Network network);

    /**
     * There are eight parameters. projectParticipant is an object, while
     * overridingProjectParticipantId is an Integer, so the two cannot be swapped by mistake.
     */
    public ReviewCyclePositionResult insertNewOrGetExistingReviewCyclePositionResult2(ReviewCyclePositionResult commentReference, ProjectParticipation projectParticipation, ReviewCycleNode node, ProjectParticipant projectParticipant, DocumentVersion documentVersion, DocumentList documentList, ReleasedObjectList activeObjectList, Integer overridingProjectParticipantId);

    /**
     * Two sibling methods take a release position, a version, a temporary result and a signer.
     * This one adds a node. insertNewOrGetExistingReviewCyclePositionResult adds a ReviewableTask
     * instead.
     */
    public ReviewCyclePositionResult insertNewOrGetExistingReviewPositionAndNodeResult(ReviewCyclePositionReleaseImpl reviewPosition, DocumentVersion documentVersion, TemporaryReviewCyclePositionResult t, ProjectParticipant signer, ReviewCycleNode node);

    public ReviewCyclePositionResult insertNewOrGetExistingReviewCyclePositionResult(ReviewCyclePositionRelease position, DocumentVersion documentVersion, TemporaryReviewCyclePositionResult t, ProjectParticipant signer, ReviewableTask reviewTask);

    /**
     * This method takes no arguments and returns nothing, so it can be called without any context
     * objects.
     */
    public void checkFinishedNodeErrors();

    /**
     * verbose is the only input, and there is no return value to inspect.
     */
    public void updateRepairFinishedNodeResultErrors(boolean verbose);

    /**
     * The check is keyed only by the version oid and returns a plain boolean.
     */
    public boolean isDocumentVersionInconsistent(Integer documentVersionOid);

    /**
     * Diese Methode ermittelt alle alle im Review ben&ouml;tigten Tasks eines Unterprojektes und erzeugt die fehlenden.
     *
     * @param nodeResultId id of the node result
     * @param checkAndRestore repair flag
     * @param type 0 = all tasks, 1 = review tasks, 2 = attached review tasks, 3 = select cell task
     * @return number of created tasks of sub project
     */
    public int insertCreateMissingTasks(Integer nodeResultId, boolean checkAndRestore, int type);

    /**
     * Diese Methode ermittelt alle alle im Review ben&ouml;tigten Tasks eines Unterprojektes und erzeugt die fehlenden.
     *
     * @param subProject  the sub project
     * @param checkAndRestore      repair flag
     * @param type kind of tasks to check
     * @return int number of created tasks
     */
    public int insertCreateMissingTasksOfSubProject(SubProject subProject, boolean checkAndRestore, int type);

    /**
     * Diese Methode ermittelt alle alle im Review ben&ouml;tigten Tasks allenr Unterprojekte und erzeugt die fehlenden.
     *
     * @param checkAndRestore      repair flag: true=unimportate Tasks l&ouml;schen, false aktualisieren
     * @param type kind of tasks to check
     * @return int number of created tasks of all sub projects
     */
    public int insertCreateMissingTasks(boolean checkAndRestore, int type);

    /**
     * This method takes the same sub-project id and search as the status queries, plus a Locale
     * named lang.
     */
    public void updateDocumentVersionNames(Integer subProjectId, ReviewCycleStatusSearch search, Locale lang);

    public void updateDocumentVersionNamesOfDocument(Integer docId);

    public void restoreDeletedDocument(Integer docId);

    public void updateMoveBackToActualNodeIfError(boolean verbose);

    /**
     * The moveNodeBack flag is the only extra input beyond the node result. The Id variant below
     * takes only an Integer and has no flag.
     */
    public void deleteReviewCycleNodeResultWithSubElements(ReviewCycleNodeResult nodeResult, boolean moveNodeBack);

    public void deleteReviewCycleNodeResultWithSubElementsId(Integer nodeResultId);

    /**
     * Two adjacent booleans follow the id, so their order is not checked by the compiler.
     */
    public void deleteReviewCyclePositionResultsWithSubElementsId(Integer posResId, boolean checkNodeIsFinished, boolean isCommentReference);

    /**
     * This is the only delete here that declares ActionException, so its callers must handle that
     * checked exception.
     */
    public void deleteDocumentVersionWithSubElements(Integer documentVersionOid, boolean allVersions) throws ActionException;

    public void deleteInconsistentNodeResults(boolean verbose);

    /**
     * statusValue is a primitive int, so it cannot be null, unlike the Integer version id.
     */
    public ReviewCyclePositionResult getLastReviewCyclePositionResultByOptionValue(Integer documentVersionId, int statusValue);

    public List getAllDocumentRefsFromDocument(Integer docImplId);

    public ReviewCyclePositionResult getLatestPositionResultOfDocumentVersion(Integer documentVersionId);

    /**
     * This method takes the revised version's id and a temporary version, and returns a
     * TemporaryDocumentVersion.
     */
    public TemporaryDocumentVersion generateDocumentVersionRevisionNumber(Integer revisedDocumentVersionId, TemporaryDocumentVersion temporaryDocumentVersion);

    /**
     * There are twelve parameters. invalidationComment and password are both String, and
     * isAuthorizationCheckboxChecked is the only boolean. The compiler cannot catch the two
     * Strings being swapped.
     */
    public DocumentVersion signDocumentVersionUploadWithInvalidation(DocumentVersion oldDocumentVersionToInvalidate, List temporaryComments, TemporaryDocumentVersion tempVersion, ReviewCycleCellConnection reviewCycleCellConnection, List<ReviewCycleCellConnectionStatementResult> statementResults, Collection<MatrixEditItem> selectedAttachedReviewers, ReviewCycleNodeInstanceRelease nodeInstAttachedR, boolean isAuthorizationCheckboxChecked, String invalidationComment, ProjectParticipant signer, String password, CDESCertificate certificate) throws WrongPasswordException, FrontendException;

    /**
     * statements is a raw List here, while signReviewCycleEntryResult takes the typed
     * List<ReviewCycleEntryStatementResult>.
     */
    public DocumentVersion signDocumentVersionRevision(TemporaryDocumentVersion tdv, ProjectParticipant signer, String password, CDESCertificate documentVersionCdesCertificate, List statements, Collection<MatrixEditItem> attachedReviewers, ReviewCycleNodeInstanceRelease nodeInstAttachedR) throws WrongPasswordException, FrontendException;

    public void invalidateAllRevisedDocumentVersions(Integer documentId);

    /**
     * The month arrives as a Calendar, and the count comes back as an Integer, which may be null.
     */
    public Integer getNumberOfDocumentVersionsOfProjectWithinTime(Integer projectId, Calendar activeMonth);

    public List getReviewCyclePositionEntries(Integer documentImplId, Integer activeSubProjectId, Locale lang);

    /**
     * This method takes the number as a String and the document id as an Integer, and answers with
     * a boolean.
     */
    public boolean isDocumentNumberAlreadyInUse(String documentNumber, Integer documentImplId);

    /**
     * checkOnly comes before networkId. There is no return value, so any outcome has to be
     * observed elsewhere.
     */
    public void insertRepairConnectionAndEntryResults(boolean checkOnly, Integer networkId);

    public void deleteTemporaryDocumentVersion(TemporaryDocumentVersion documentVersion);

    /**
     * This method pairs with getAttachedReviewTasksByProjectParticipation: the same id, answered
     * as a boolean here and as a raw List there.
     */
    public boolean hasProjectParticipationAttachedReviewTasks(Integer projectParticipationId);

    public List getAttachedReviewTasksByProjectParticipation(Integer projectParticipationId);

    public DocumentVersion getDocumentVersionByName(String documentVersionName, Integer projectId);

    /**
     * This method returns a raw List, while getReviewCycleStatusTO returns a single
     * ReviewCycleStatusTO for one document.
     */
    public List getReviewCycleStatusTOs(Integer activeSubProjectId, ReviewCycleStatusSearch search, Locale lang);

    /**
     * Diese Methode liefert zu einem Unterprojekt die Daten f&uuml;r die Nutzung im Review-Status.
     *
     * @param documentId   document id
     * @param lang         language
     * @return ReviewCycleStatusTO   review cycle status
     */
    public ReviewCycleStatusTO getReviewCycleStatusTO(Integer documentId, Locale lang);

    /**
     * This method takes an I18n object, while the other status queries take a Locale.
     */
    public List testCompactReviewStatus(Integer activeObjectListId, Integer activeDocumentListId, ReviewCycleStatusSearch search, I18n i18n);

    /**
     * The same SubProjectCopyContainer type is both passed in and returned, so callers should keep
     * using the returned container.
     */
    public SubProjectCopyContainer insertCopyOfDocumentVersionReviewCycleForSubProject(Integer sourceSubProjectId, Integer destinationSubProjectId, SubProjectCopyContainer subProjectCopyContainer);

    /**
     * Of the two password-related exceptions, this method declares only WrongPasswordException.
     * The comment String comes last, after the certificate.
     */
    public List<AsBuiltObjectTO> insertCopiesOfAsBuiltDocumentVersions(Integer subProjectId, List<AsBuiltObjectTO> objectTOs, ProjectParticipant projectParticipant, String password, CDESCertificate certificate, String uploadComment) throws WrongPasswordException;

    public boolean evaluateConnectionsForResultOption(Integer reviewTaskId, Integer reviewCycleResultOptionId);

    /**
     * Task ids come as any Collection of Integer. The certificate precedes the password, and
     * ReviewException replaces FrontendException as the second checked exception.
     */
    public void signSignatureFolder(Collection<Integer> taskIds, Integer organisationPersonId, CDESCertificate certificate, String password, Locale locale) throws WrongPasswordException, ReviewException;

    /**
     * getReviewHistoryDTO2 takes the same two Integers. getReviewHistoryDTO takes a CDESContext in
     * place of the person id.
     */
    public ReviewHistoryDTO getReviewHistoryDTOForOrgPerson(Integer documentId, Integer orgPersonId);

    /**
     * Liefert die persistierte rekonstruierte(!) History einer DocumentVersion (Review-Entscheidungen)
     * @param documentId documentId
     * @param context Locale etc.
     * @return History-DTO
     */
    public ReviewHistoryDTO getReviewHistoryDTO(Integer documentId, CDESContext context);

    public ReviewHistoryDTO getReviewHistoryDTO2(Integer documentId, Integer orgPersonId);

    /**
     * The overriding participant id is a nullable Integer, so a null compiles.
     */
    public ReviewContextDTO insertNewOrGetExistingReviewContext(Integer reviewableTaskId, Integer organisationPersonId, Integer overridingProjectParticipantId);

    /**
     * Three of the four counters take a project id. getRedliningCount takes no argument.
     */
    public int getDocumentVersionCount(Integer projectId);

    public int getDocumentVersionCountGroupedByDoc(Integer projectId);

    public int getSignatureCount(Integer projectId);

    public int getRedliningCount();

    /**
     * The saveToSignatureFolder flag and the lack of any password or certificate parameter set
     * this method apart from signReviewDTOs, which takes the same task and result lists.
     */
    public void saveUnsignedReviewPositionResultDTOs(List<ReviewCycleNodePositionDTO> nodePositions, List<ReviewCyclePositionResultDTO> commentReferences, Integer taskId, Integer organisationPersonId, Integer projectParticipantId, boolean saveToSignatureFolder) throws ReviewException;

    /**
     * This method and the next two take ArrayList instead of List, so a caller that holds another
     * List type has to copy it into an ArrayList first. Only the password arrives here, while the
     * non-DTO signing methods also take a CDESCertificate.
     */
    public void signReviewDTOs(ArrayList<ReviewCycleNodePositionDTO> nodePositions, List<ReviewCyclePositionResultDTO> commentReferences, Integer taskId, Integer organisationPersonId, Integer projectParticipantId, String password) throws MissingSignatureRightsException, MissingSignerCertificateException, NumberCalculatorException, WrongPasswordException, ReviewException;

    /**
     * The locale arrives as a String named userLocale instead of a Locale, so the compiler checks
     * no format.
     */
    public void signNonReviewTasksDTOs(ArrayList<Integer> taskIds, Integer orgPersonId, String comment, String password, String userLocale) throws MissingSignerCertificateException, FrontendException;

    public void signSignatureFolderTaskDTOs(ArrayList<Integer> taskIds, Integer orgPersonId, String password, String userLocale) throws MissingSignerCertificateException, WrongPasswordException;

    /**
     * Callers must handle both IOError and java.io.IOException. The first argument and the return
     * value are both PlanningNotificationDTO.
     */
    public PlanningNotificationDTO saveOrUpdatePlanningNotification(PlanningNotificationDTO dto, List<PlanningNotificationMetaInformationDTO> metaInformationDTOs, String filename, IMimeInputStream file) throws MissingPropertyException, IOError, FileHandleException, IOException;

    public void deletePlanningNotification(Integer planningNotificationId);

    public List<PlanningNotificationOrderDTO> getPlanningNotificationOrdersByFilter(OrderFilterDTO filter);

    public PlanningNotificationOrderDTO getPlanningNotificationOrder(Integer planningNotificationOrderId);

    /**
     * prevSerialNumber is a boxed Long, so null compiles. networkId is the last argument.
     */
    public PlanningNotificationOrderDTO saveOrUpdatePlanningNotificationOrder(PlanningNotificationOrderDTO dto, Integer planningNotificationId, Long prevSerialNumber, Integer networkId) throws MissingPropertyException;

    public void deletePlanningNotificationOrder(Integer planningNotificationOrderId);

    public PlanningNotificationDTO getPlanningNotificationDTO(Integer planningNotificationId);

    public List<PlanningNotificationDTO> getPlanningNotifications(PNFilterDTO filter, Integer networkId);

    public List<PlanningNotificationDTO> getPlanningNotificationsByNetworkAndProject(Integer networkOid, Integer projectOId);

    /**
     * From here on, the declarations omit public. In an interface this gives exactly the same
     * visibility.
     */
    void updateReviewCyclePositionResultComment(Integer positionResultId, String comment);

    /**
     * This method takes the same person id as getVisibleNetworks, and both return a List of
     * NetworkDTO.
     */
    List<NetworkDTO> getVisibleNetworksForPlanningNotificationCatalogue(Integer orgPersonId);

    List<NetworkDTO> getVisibleNetworks(Integer orgPersonId);

    List<PlanningNotificationTemplateDTO> getAllPlanningNotificationTemplateDTOs();

    PlanningNotificationTemplateDTO getDefaultPlanningNotificationTemplate();

    PlanningNotificationTemplateDTO getPlanningNotificationTemplateDTO(Integer oid);

    /**
     * This method takes a template DTO plus meta tags and returns a template DTO.
     */
    PlanningNotificationTemplateDTO saveOrUpdatePlanningNotificationTemplate(PlanningNotificationTemplateDTO templateToTransfer, List<MetaTagDTO> metaTags);

    List<MetaTagDTO> getAvaillablePlanningNotificationMetaTags();

    /**
     * The three results come back in one Triple: a network list, a template and a map from Integer
     * keys to String lists.
     */
    Triple<List<NetworkDTO>, PlanningNotificationTemplateDTO, Map<Integer, List<String>>> getNetworksAndTemplateForPlanningNotificationUpload(Integer orgPersonId, Integer activeNetworkId, Integer activeProjectId);

    List<WorkflowActivityDTO> getWorkflowActivityDTOsByWorkflow(Integer workflowOid);

    List<WorkflowActivityPositionResultDTO> getWorkflowActivityPositionResultDTOsByWorkflow(Integer workflowOid);

    List<WorkflowActivityHistoryEntryDTO> getWorkflowActivityHistoryEntryDTOsByWorkflow(Integer workflowOid);

    WorkflowDTO getWorkflowDTO(Integer workflowId);

    WorkflowTemplate getWorkflowTemplateForPlanningNotification(PlanningNotification planningNotification);

    WorkflowDTO updateWorkflow(WorkflowDTO workflow);

    /**
     * checkWorkflowIsInitialized returns a boolean, and initializeWorkflow declares
     * WorkflowException. A caller can test the first before calling the second.
     */
    boolean checkWorkflowIsInitialized(Integer workflowId);

    void initializeWorkflow(Integer workflowId) throws WorkflowException;

    /**
     * This method declares WorkflowException, WrongPasswordException and FileUploadException, so
     * all three checked types must be handled.
     */
    WorkflowActivityPositionResultDTO signWorkflowNodePositionResult(WorkflowReviewContainerDTO workflowReviewContainerDTO) throws WorkflowException, WrongPasswordException, FileUploadException;

    WorkflowReviewContainerDTO getPlanningNotificationReviewContainerDTO(Integer workflowTokenId, Integer activeOrganisationPersonId) throws WorkflowException;

    List<PlanningNotificationTaskDTO> getPlanningNotificationTaskDTOs(Integer organisationPersonId);

    List<PlanningNotificationTaskDTO> getPlanningNotificationTasksByFilter(OrderFilterDTO filter, Integer organisationPersonId);

    List<ProjectParticipationDTO> getProjectParticipationsForRoleTypeAndProjects(Integer organisationPersonId, List<ProjectDTO> projects, Integer roleTypeId);

    void deleteTasksAndReleaseDocumentVersionsForSubProject(Integer subProjectId);

    /**
     * This method takes a node id and a participation id. Its sibling below adds a
     * meta-information id, two Dates and a remark.
     */
    WorkflowNodePositionDTO insertOrUpdateWorklfowNodePosition(Integer workflowNodeId, Integer participationId);

    /**
     * dueDate and optionalDueDate are both Date and sit next to each other, so their order is not
     * checked by the compiler.
     */
    WorkflowNodePositionDTO insertOrUpdateWorklfowNodePositionWithMetaInformation(Integer workflowNodeId, Integer participationId, Integer metaInfoId, Date dueDate, Date optionalDueDate, String dueDateRemark);

    List<WorkflowNodePositionDTO> saveOrUpdateWorklfowNodePositions(List<WorkflowNodePositionDTO> nodePositions);

    /**
     * The boolean return reports the outcome of the delete, so callers can test it.
     */
    boolean deleteWorkflowNodePosition(Integer workflowNodePositionId);

    void deletePlanningNotificationFile(Integer pnOid);

    /**
     * domain, username and password are three adjacent Strings, so the compiler cannot tell them
     * apart.
     */
    List<BBoxWithPage> getPlanningNotificationPageBBoxes(Integer pn, String domain, String username, String password) throws FileHandleException, PreviewException;

    /**
     * This method takes a notification id and one BBoxWithPage, and declares FileHandleException
     * and IOException.
     */
    String extractPlanningNotificationText(Integer pn, BBoxWithPage bbox) throws FileHandleException, IOException;

    /**
     * The stream and file name are passed alongside two DTOs, and nothing is returned.
     */
    void savePlanningNotificationAttachments(WorkflowReviewContainerDTO workflowReviewContainerDTO, IMimeInputStream attachmentStream, String fileName, WorkflowActivityPositionResultDTO workflowActivityPositionResultDTO);

    /**
     * The orders are imported as a typed List, and MissingPropertyException must be handled.
     */
    void insertPlanningNotificationOrdersImport(List<PlanningNotificationOrderDTO> orders, Integer planningNotificationId, Integer networkId) throws MissingPropertyException;

    /**
     * Three boolean checks follow, keyed by a node-position id, a workflow id and a node-position
     * id.
     */
    boolean checkWorkflowNodePositionHasTokens(Integer wNodePosition);

    boolean checkWorkflowHasTokens(Integer workflowId);

    boolean checkWorkflowNodePositionHasPositionResults(Integer workflowNodePossitionId);

    /**
     * Pr&uuml;ft ob ein {@link AsBuiltDocumentVersion} durch ein Dokumentreferenz auf der als-built-Mappe referenziert wird.
     *
     * @param documentVersionId Id of the as-built document version.
     */
    boolean isAsBuiltReferenced(Integer documentVersionId);

    /**
     * Diese Methode ermittelt die n&auml;chste Laufnummer und aktualisiert diese in der Datenbank.
     */
    public Long getNextSerialNumber(Integer planningNotificationId);

    /**
     * This method returns the Id(Key) and the Name(Value) of the SatutoryDutys belonging to the specified Network
     * @param networkOid network oid
     * @return Map with values
     */
    Map<Long, String> getStatutoryDutyIdToName(Integer networkOid);

    /**
     *
     * @param node    the review cycle node
     * @param project the project
     * @return true -> unproblematic skipping
     */
    boolean verifyReviewCycleNodeSkippingRuleForProject(ReviewCycleNode node, Project project) throws ReviewException;

    /**
     * Die Methode entfernt alle in einer HTML Seite enthaltenen Kommentare aus dem Text.
     * Es werden öffnende Kommentare (<-- .... oder <-- ...> und schließende Kommentare (... --> ) ignoriert.
     * Um die HTML Seite durch diesen Entfernungsvorgang nicht zu zerstören wird sowohl der öffnende Text, der schließende Text sowie der gesamte Text dazwischen entfernt.
     * Problem sind dadurch aber öffnende Kommentare von denen kein schließender Kommentar existiert, da hier ebenfalls alles bis zum Dokumentenende abgeschnitten wird.
     *
     * @param text HTML-Text
     * @return Text ohne Kommentare
     */

    String CleanHTMLComments(String text);
}
