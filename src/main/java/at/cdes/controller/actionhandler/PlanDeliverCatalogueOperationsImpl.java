/*
 * Manages a project's plan-deliver catalogue: the editable document list of a subproject, the
 * released lists made from it, and the document types its entries use. Entries are inserted,
 * updated, invalidated or deleted on the edit list. Each write recomputes the entry's number-based
 * name, its working-day duration and its date history, and then checks that numbers are unique.
 * releaseDocumentList turns a list built by createReleaseable into a persisted released list,
 * digests and signs it, and raises the edit list's version. The read methods build PDCObjectTO and
 * PDCDocumentTO trees with counts and localized summaries for display.
 * insertCopyOfDocumentListWithSubElements copies the whole document side of one subproject into
 * another, using id maps carried in a SubProjectCopyContainer.
 */
package at.cdes.controller.actionhandler;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.api.dto.PlanDeliverSearchModel;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentDateHistoryPart;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.DocumentListImpl;
import at.cdes.bo.data.document.DocumentRef;
import at.cdes.bo.data.document.DocumentType;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.PDCDocumentTO;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.document.ReleasedDocumentListVersionComparator;
import at.cdes.bo.data.network.MasterDataSet;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.CDESObject;
import at.cdes.bo.data.object.ObjectList;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ObjectPlannerPosition;
import at.cdes.bo.data.object.PDCObjectPlannerTO;
import at.cdes.bo.data.object.PDCObjectTO;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.bo.number.NumberCalculator;
import at.cdes.bo.number.PDCNumberRegistryFactory;
import at.cdes.bo.object.ObjectListHelper;
import at.cdes.bo.pdc.PDCNumberRegistry;
import at.cdes.bo.sec.digest.DigestCalculator;
import at.cdes.bo.sec.digest.DigestCalculatorException;
import at.cdes.bo.sec.digest.DigestCalculatorFactory;
import at.cdes.bo.sec.signature.SignatureCalculator;
import at.cdes.bo.sec.signature.SignatureCalculatorException;
import at.cdes.bo.sec.signature.SignatureCalculatorFactory;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;
import at.cdes.controller.documentNumber.DocumentNumberRegistry;
import at.cdes.controller.number.OgnlNumberCalculator;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentListDAO;
import at.cdes.db.dao.DocumentRefDAO;
import at.cdes.db.dao.DocumentTypeDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.MasterDataSetDAO;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.ObjectDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.PlanDeliverCatalogueOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.util.ImplContextHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.clazzes.util.comparators.InvalidExpressionSyntaxException;
import org.xnap.commons.i18n.I18n;

/**
 * Holds no state of its own apart from the collaborators handed in through the setters below. Each
 * method loads what it needs by id or from the objects passed in, so calls do not depend on one
 * another except through the stored data.
 */
public class PlanDeliverCatalogueOperationsImpl implements PlanDeliverCatalogueOperations {

    private DocumentListDAO documentListDAO;
    private DocumentDAO documentDAO;
    private SubProjectDAO subProjectDAO;
    private SignatureDAO signatureDAO;
    private DigestCalculatorFactory digestCalculatorFactory;
    private SignatureCalculatorFactory signatureCalculatorFactory;
    private ObjectDAO objectDAO;
    private ObjectPlannerDAO objectPlannerDAO;
    private DocumentTypeDAO documentTypeDAO;
    private NetworkDAO networkDAO;
    private MasterDataSetDAO masterDataSetDAO;
    /**
     * Serves two purposes: computing every document name written here, and being returned as is
     * from getDocumentNumberCalculator, so callers share this same instance.
     */
    private OgnlNumberCalculator ognlNumberCalculator;
    private HolidayCalculatorFactory holidayCalculatorFactory;
    private DigestCalculatorDAO digestCalculatorDAO;
    private ProjectDAO projectDAO;
    private TaskOperations taskOperations;
    private ReviewOperations reviewOperations;
    private PDCNumberRegistryFactory pdcNumberRegistryFactory;
    private DocumentVersionDAO documentVersionDAO;
    private DocumentRefDAO documentRefDAO;
    private ProjectParticipantDAO projectParticipantDAO;

    static Logger logger = Logger
            .getLogger(PlanDeliverCatalogueOperationsImpl.class);

    @Override
    public DocumentListImpl getDocumentList(Integer documentListId) {
        return documentListDAO.get(documentListId);
    }

    @Override
    public ReleasedDocumentList getReleasedDocumentList(Integer documentListId) {
        return documentListDAO.getReleased(documentListId);
    }

    /**
     * Returns the released list the subproject currently treats as active, or whatever the
     * subproject reports when it has none.
     */
    @Override
    public ReleasedDocumentList getActiveDocumentList(Integer subProjectId) {
        return subProjectDAO.get(subProjectId).getActiveDocumentList();
    }

    /**
     * Returns the subproject's editable list, the one that insert, update and release operate on.
     */
    @Override
    public DocumentListImpl getUnreleasedDocumentList(Integer subProjectId) {
        return subProjectDAO.get(subProjectId).getEditDocumentList();
    }

    /**
     * Builds an unsaved released snapshot of an edit list: one ReleasedDocument per edit document,
     * with every digest cleared. Nothing is stored here; releaseDocumentList does the persisting
     * and digesting.
     */
    @Override
    public ReleasedDocumentList createReleaseable(DocumentListImpl documentList) {
        ReleasedDocumentList released = new ReleasedDocumentList();
        released.initRelease(documentList);
        
        Iterator it = documentList.getDocuments().values().iterator();
        released.setDigest(null);
        // Installs a fresh map that the loop below fills, whatever initRelease may have set.
        released.setDocuments(new HashMap<Integer, ReleasedDocument>());
        
        while (it.hasNext()) {
            DocumentImpl oldDocument = (DocumentImpl) it.next();
            ReleasedDocument document = new ReleasedDocument(oldDocument);
            document.setDocumentList(released);
            document.setDigest(null);
            // The snapshot keeps the source document's id, so the map is keyed by edit-document
            // ids until releaseDocumentList assigns new ids.
            document.setId(oldDocument.getId());
            released.getDocuments().put(document.getId(), document);
        }
        
        return released;
    }
    
    /**
     * Persists a released list together with one new ReleasedDocument row per entry, and records
     * each row in its source document's releasedVersions. It flags entries whose dates differ from
     * the previously active release, then digests the list and each document and signs the list.
     * After that it raises the edit list's version, adds the release to the subproject, and hands
     * the date-changed entries to taskOperations. Writes made before the digest and sign block are
     * not undone by this method if that block fails.
     */
    @Override
    public void releaseDocumentList(ReleasedDocumentList released, CDESCertificate cert,
            ProjectParticipant signer, String password) throws WrongPasswordException, FrontendException {
        
        // The passed list only supplies the id; the subproject and the version to raise come from
        // the stored edit list.
        DocumentListImpl actual = documentListDAO.get(released.getDocumentList().getId());
        SubProject subProject = actual.getSubProject();
        Network network = subProject.getProject().getNetwork();
        // Read before the new release is added to the subproject, so both this and the active
        // object list describe the previous release; they are used for the date comparison and the
        // task update.
        ReleasedDocumentList releasedList = subProject.getActiveDocumentList();
        ReleasedObjectList activeObjectList = subProject.getActiveObjectList();

        Iterator it = released.getDocuments().values().iterator();
        List<ReleasedDocument> dateChangedDocuments = new ArrayList<ReleasedDocument>();
        released.setSubProject(actual.getSubProject());
        released.setDocumentList(actual);
        released.setDigest(null);
        // Saved first so the list has an identity before any document row refers to it; the
        // returned instance replaces the parameter from here on.
        released = documentListDAO.save(released);
        released.setDocuments(new HashMap<Integer, ReleasedDocument>());

        while (it.hasNext()) {
            ReleasedDocument document = (ReleasedDocument) it.next();

            // Each entry points back to its edit document by id; the stored instance is loaded so
            // its type, planner and modified flag can be copied onto the released row.
            DocumentImpl oldDocument = documentDAO.get(document.getDocument().getId());

            document.setDocumentList(released);
            document.setDigest(null);
            document.setDocument(oldDocument);
            document.setDocumentType(oldDocument.getDocumentType());
            document.setObjectPlanner(oldDocument.getObjectPlanner());
            document.setModified(oldDocument.getModified());
            // A null id makes the save below create a new row instead of overwriting anything that
            // shares the source id.
            document.setId(null);

            released.getDocuments().remove(oldDocument.getId());

            // The saved instance carries the new id, which keys both the source's releasedVersions
            // map and the released list's map below.
            document = documentDAO.save(document);

            if (oldDocument.getReleasedVersions() == null) {
                oldDocument
                        .setReleasedVersions(new HashMap<Integer, ReleasedDocument>());
            }

            oldDocument.getReleasedVersions().put(document.getId(), document);
            // The source now matches its latest release, so its modified marker is reset;
            // updatePlanDeliverCatalogue raises it again on later edits.
            oldDocument.setModified(DocumentImpl.NOTMODIFIED);
            documentDAO.update(oldDocument);

            released.getDocuments().put(document.getId(), document);
            
            // With no active release yet, oldReleased stays null, and any entry with a start or
            // end date counts as date-changed on this first release.
            ReleasedDocument oldReleased = null;
            if (releasedList != null) {
                oldReleased = documentDAO.getReleased(oldDocument.getId(), releasedList.getId());                
            }
            
            // Example: the previous release had start equal to the new one and no end, and the new
            // entry has an end date. The start check leaves the flag alone, the end check takes
            // the else-if branch, and the entry is flagged.
            if (oldReleased != null && oldReleased.getStartDate() != null) {
                if (!oldReleased.getStartDate().equals(document.getStartDate())) {
                    document.setDateChanged(true);
                }
            } else if (document.getStartDate() != null) {
                document.setDateChanged(true);
            }
            
            if (oldReleased != null && oldReleased.getEndDate() != null) {
                if (!oldReleased.getEndDate().equals(document.getEndDate())) {
                    document.setDateChanged(true);
                }
            } else if (document.getEndDate() != null) {
                document.setDateChanged(true);
            }
            
            // Only flagged entries are collected, and they go to updateReviewTasks at the end.
            if (document.isDateChanged()) {
                dateChangedDocuments.add(document);
            }
        }

        try {
            // The calculator is chosen per network and list; its class name looks up the
            // DigestCalculatorType record stored alongside each digest.
            DigestCalculator hc = digestCalculatorFactory.getDigestCalculator(
                    network, released);
            DigestCalculatorType type = digestCalculatorDAO.get(hc.getClass()
                    .getName());

            // The list digest is computed and stored before the per-document digests are set; the
            // signable content below is read after both.
            released.setDigest(hc.getDigest(released));
            released.setDigestCalculatorType(type);
            documentListDAO.update(released);

            it = released.getDocuments().values().iterator();
            while (it.hasNext()) {
                ReleasedDocument document = (ReleasedDocument) it.next();
                document.setDigest(hc.getDigest(document));
                document.setDigestCalculatorType(type);
                documentDAO.update(document);
            }

            // The signature covers the signable content of the list, which is taken after all
            // digests are set.
            String toSign = new String(hc.getSignableContent(released));
            SignatureCalculator sc = signatureCalculatorFactory
                    .getSignatureCalculator(network, released);

            // The password unlocks the signer's key; a wrong one arrives as
            // WrongPasswordException, which the first catch rethrows unchanged so callers can tell
            // it apart from other failures.
            CDESSignature signature = sc.createSignature(signer, toSign, cert,
                    password);
            signature = signatureDAO.save(signature);
            released.setSignature(signature);

            documentListDAO.update(released);

        } catch (WrongPasswordException e) {
            throw e;
        } catch (DigestCalculatorException e) {
            // Digest, signature and any other failures are all wrapped in the same
            // ActionException, so the steps after the try block are skipped.
            throw new ActionException("DocumentList Release", e);
        } catch (SignatureCalculatorException e) {
            throw new ActionException("DocumentList Release", e);
        } catch (Exception e) {
            throw new ActionException("DocumentList Release", e);
        }

        // The edit list version is raised only after digesting and signing succeed; any failure
        // above leaves as WrongPasswordException or ActionException before this point.
        actual.setVersion(actual.getVersion() + 1);

        // Created lazily with a version comparator, so releases are kept ordered by version rather
        // than by natural ordering.
        if (subProject.getReleasedDocumentLists() == null) {
            subProject
                    .setReleasedDocumentLists(new TreeSet<ReleasedDocumentList>(
                            new ReleasedDocumentListVersionComparator()));
        }

        subProject.getReleasedDocumentLists().add(released);
        subProjectDAO.update(subProject);
        documentListDAO.update(actual);

        // Runs last, after the release and the edit list are stored, so task handling sees the
        // final date-changed entries.
        taskOperations.updateReviewTasks(dateChangedDocuments, activeObjectList);
    }

    @Override
    public DocumentImpl getDocument(Integer id) {
        return documentDAO.get(id);
    }

    @Override
    public ReleasedDocument getReleasedDocument(Integer id) {
        return documentDAO.getReleased(id);
    }

    /**
     * Gathers the edit documents of every object planner of one object into a single list. An
     * object with no planners yields an empty list, and planners without a document map add
     * nothing. The order follows the maps' iteration order.
     */
    @Override
    public List<DocumentImpl> getPlanDeliverCataloguePart(Integer objectId) {

        CDESObject o = objectDAO.getCDESObject(objectId);
        List<DocumentImpl> res = new ArrayList<DocumentImpl>();
        if (o.getObjectPlanners() == null || o.getObjectPlanners().isEmpty()) {
            return res;
        }

        Iterator it = o.getObjectPlanners().values().iterator();
        while (it.hasNext()) {
            ObjectPlanner op = (ObjectPlanner) it.next();
            if (op.getDocuments() != null) {
                res.addAll(op.getDocuments().values());
            }
        }
        return res;
    }

    public void setObjectDAO(ObjectDAO objectDAO) {
        this.objectDAO = objectDAO;
    }

    /**
     * Writes each valid updated entry: refreshes its type, recomputes its name and working-day
     * duration, adds a date-history part when a date changed, and sets its modified marker against
     * the active release. Then it deletes the listed ids and checks number uniqueness for the
     * affected planner or object. A null deletes list returns before the uniqueness check.
     */
    @Override
    public void updatePlanDeliverCatalogue(List<DocumentImpl> updates,
            List<Integer> deletes, Integer projectId, ProjectParticipant participant) {
        Iterator it;
        ObjectPlanner op = null;
        try {
            NumberCalculator numCalc = ognlNumberCalculator;
            Project project = projectDAO.get(projectId);
            PDCNumberRegistry numberRenderer = new DocumentNumberRegistry();
            // Working days are counted with the holiday calendar of the project named by
            // projectId.
            HolidayCalculator hcalc = holidayCalculatorFactory.getInstance(project);
            // Taken from the first valid update and reused for the rest, so every entry is
            // compared against that one subproject's active release.
            ReleasedDocumentList releasedList = null;
            
            if (updates != null) {
                it = updates.iterator();
                while (it.hasNext()) {
                    DocumentImpl impl = (DocumentImpl) it.next();
                    // Entries with missing or empty content, or with a number that is missing or
                    // not positive, are skipped unchanged. For example, an entry with number 0 is
                    // never written.
                    if (impl.getContent() == null || impl.getNumber() == null
                            || impl.getContent().length() == 0
                            || impl.getNumber().intValue() <= 0) {
                        continue;
                    }
                    
                    // Read before this call adds a part; the first element of this ordering is the
                    // reference the change check below compares against.
                    Collection<DocumentDateHistoryPart> dateHistory = impl.getDateHistorySortedByDate(false);
                    if (releasedList == null) {
                        releasedList = impl.getDocumentList().getSubProject().getActiveDocumentList();
                    }
                    
                    // Reloads the type by id so the stored instance is attached instead of the one
                    // the caller supplied.
                    impl.setDocumentType(documentTypeDAO.get(impl.getDocumentType().getId()));
                    // The first valid update's planner becomes the scope for deletions and for the
                    // uniqueness check at the end.
                    if (op == null) {
                        op = impl.getObjectPlanner();
                    }
                    
                    // The name is recomputed before the release comparison, so a number change
                    // shows up as a content modification.
                    impl.setName(numCalc.calculateNumber(impl, impl.getDocumentList()
                            .getSubProject().getProject(), false, null, null, false));
                    
                    // Both calendars default to the current time, but a duration is computed only
                    // when both dates are set, so those defaults are never used for it.
                    GregorianCalendar startDate = new GregorianCalendar();
                    DocumentDateHistoryPart part =  new DocumentDateHistoryPart();
                    part.setDocument(impl);
                    part.setEditDate(new Date(System.currentTimeMillis()));
                    part.setProjectParticipant(participant);
                    if (impl.getStartDate() != null) {
                        startDate.setTime(impl.getStartDate());
                    }
                    
                    GregorianCalendar endDate = new GregorianCalendar();
                    if (impl.getEndDate() != null) {
                        endDate.setTime(impl.getEndDate());
                    }
                    
                    if (impl.getStartDate() != null && impl.getEndDate() != null) {
                        impl.setDuration(hcalc.getWorkingDaysBetween(startDate, endDate));
                    } else {
                        impl.setDuration(null);
                    }
                    
                    // Both flags start true. With no history, only an entry without either date
                    // clears them; an entry with just a start date and no history keeps both flags
                    // and is recorded with modType 3.
                    boolean dateStartChanged = true, dateEndChanged = true;
                    if (dateHistory == null || dateHistory.isEmpty()) {
                        if (impl.getStartDate() == null && impl.getEndDate() == null) {
                            dateStartChanged = dateEndChanged = false;
                        }
                    } else {
                        Iterator iterator = dateHistory.iterator();
                        if (iterator.hasNext()) {
                            DocumentDateHistoryPart hist = (DocumentDateHistoryPart) iterator.next();
                            // Null equal to null counts as unchanged, so clearing a date that was
                            // already empty in the reference part writes no new history.
                            if ((hist.getStartDate() == null && impl.getStartDate() == null) || (hist.getStartDate() != null && hist.getStartDate().equals(impl.getStartDate()))) {
                                dateStartChanged = false;
                            } else {
                                dateStartChanged = true;
                            }
                            
                            if ((hist.getEndDate() == null && impl.getEndDate() == null) || (hist.getEndDate() != null && hist.getEndDate().equals(impl.getEndDate()))) {
                                dateEndChanged = false;
                            } else {
                                dateEndChanged = true;
                            }
                        }                        
                    }
                    
                    // A history part is stored only when something changed: modType 1 means start
                    // only, 2 means end only, and 3 means both.
                    if (dateStartChanged || dateEndChanged) {
                        part.setStartDate(impl.getStartDate());
                        part.setEndDate(impl.getEndDate());
                        
                        if (dateStartChanged && dateEndChanged) {
                            part.setModType(3);
                        } else if (dateStartChanged) {
                            part.setModType(1);
                        } else if (dateEndChanged) {
                            part.setModType(2);
                        }
                        // The stored part's id keys the document's history map, so the returned
                        // instance must be used.
                        part = documentDAO.insert(part);
                        if (impl.getDateHistory() == null) {
                            impl.setDateHistory(new HashMap<Integer, DocumentDateHistoryPart>());
                        }
                        impl.getDateHistory().put(part.getId(), part);
                    }
                    
                    ReleasedDocument oldReleased = null;
                    if (releasedList != null) {
                        oldReleased = documentDAO.getReleased(impl.getId(), releasedList.getId());                
                    }
                    
                    // The marker is reset first and then overwritten by each later check, so a
                    // date change wins over a content change. For example, a new name plus a moved
                    // end date ends as DATEMODIFIED.
                    impl.setModified(DocumentImpl.NOTMODIFIED);
                    if (oldReleased != null) {
                        //TODO: Sprache oder Inhalt?
                        if (!impl.getName().equals(oldReleased.getName())) {
                            impl.setModified(DocumentImpl.CONTENTMODIFIED);
                        }
                        if (!impl.getContent().equals(oldReleased.getContent())) {
                            impl.setModified(DocumentImpl.CONTENTMODIFIED);
                        }
                        if (!impl.getScale().equals(oldReleased.getScale())) {
                            impl.setModified(DocumentImpl.CONTENTMODIFIED);
                        }
                        
                        if (oldReleased.getStartDate() != null) {
                            // Dates are compared by their millisecond values rather than with
                            // equals.
                            if (impl.getStartDate() == null || oldReleased.getStartDate().getTime() != impl.getStartDate().getTime()) {
                                impl.setModified(DocumentImpl.DATEMODIFIED);
                            }
                        } else {
                            if (impl.getStartDate() != null) {
                                impl.setModified(DocumentImpl.DATEMODIFIED);                                
                            }
                        }
                        if (oldReleased.getEndDate() != null) {
                            if (impl.getEndDate() == null || oldReleased.getEndDate().getTime() != impl.getEndDate().getTime()) {
                                impl.setModified(DocumentImpl.DATEMODIFIED);
                            }
                        } else {
                            if (impl.getEndDate() != null) {
                                impl.setModified(DocumentImpl.DATEMODIFIED);
                            }
                        }
                        
                    } else {
                        // With no entry in the active release, the document has never been
                        // released and is marked NEW.
                        impl.setModified(DocumentImpl.NEW);
                    }
                    
                    documentDAO.update(impl);
                }
            }

            // A null list ends the method here, so the uniqueness check below runs only when
            // deletes was given.
            if (deletes == null) {
                return;
            }

            it = deletes.iterator();

            while (it.hasNext()) {
                // If no valid update supplied a planner, the first deleted document's planner
                // becomes the scope.
                DocumentImpl doc = documentDAO.get((Integer) it.next());
                if (op == null) {
                    op = doc.getObjectPlanner();
                }
                // Removed from the planner's map before deleteDocument removes its history, tasks
                // and row.
                op.getDocuments().remove(doc.getId());

                deleteDocument(doc);
                
                // The caller's list also loses the deleted entry, matched through List.remove and
                // equals.
                if (updates != null) {
                    updates.remove(doc);
                }
            }
            
            // When the registry treats the planner as the uniqueness key, only its own documents
            // are checked; otherwise the documents of every planner of the same object are checked
            // together.
            if (numberRenderer != null && op != null) {
                CDESObject o = op.getObject();
                List<DocumentImpl> docs = new ArrayList<DocumentImpl>();
                Collection<? extends ObjectPlanner> ops = o.getObjectPlanners().values();
                if (numberRenderer.isObjectPlannerUniqueKey(project)) {
                    docs.addAll(op.getDocuments().values());
                } else {
                    for (ObjectPlanner planner : ops) {
                        docs.addAll(planner.getDocuments().values());
                    }
                }
                
                numberRenderer.checkUniqueness(docs);
            }
            

        } catch (NumberCalculatorException e) {
            throw new ActionException("Update PlandDeliverCatalogueEntries", e);
        }
    }

    /**
     * Deletes each stored date-history part of the document one by one; the document's own history
     * map is left as it is.
     */
    public void deleteDocumentDateHistory(DocumentImpl doc) {
        if (doc.getDateHistory() == null) {
            return;
        }
        Collection<DocumentDateHistoryPart> parts = doc.getDateHistory().values();
        for (DocumentDateHistoryPart part : parts) {
            documentDAO.delete(part);
        }
    }
    
    /**
     * A null masterDataSetId passes a null master data set to the DAO query instead of loading
     * one.
     */
    @Override
    public List<DocumentType> getDocumentTypes(Integer networkId, 
            int type, Integer masterDataSetId) {
        Network n = networkDAO.get(networkId);
        MasterDataSet mds = null;
        if (masterDataSetId != null) {
            mds = masterDataSetDAO.getMasterDataSet(masterDataSetId);
        }

        return documentTypeDAO.getAll(n, type, mds);
    }

    /**
     * Stores the valid new entries under one object planner in its subproject's edit list and
     * returns the saved instances. It returns null when the planner id is null, the planner is not
     * found, or the subproject has no edit list. Entries are validated with the same content and
     * number rule as updates. Each saved entry gets its name, duration and an initial history
     * part, and the planner's documents are checked for unique numbers afterwards.
     */
    @Override
    public Collection<DocumentImpl> insertPlanDeliverCatalogueEntries(
            List<DocumentImpl> inserts, Integer objectPlannerId, Integer projectId, 
            ProjectParticipant projectParticipant) {
        Iterator it;
        it = inserts.iterator();

        Collection<DocumentImpl> inserted = new ArrayList<DocumentImpl>();

        if (objectPlannerId == null) {
            return null;
        }

        try {
            NumberCalculator numCalc = ognlNumberCalculator;
            Project project = projectDAO.get(projectId);
            ObjectPlannerImpl objectPlanner = objectPlannerDAO
                    .getObjectPlanner(objectPlannerId);

            PDCNumberRegistry numberRenderer = new DocumentNumberRegistry();
            HolidayCalculator hcalc = holidayCalculatorFactory.getInstance(project);

            if (objectPlanner == null) {
                return null;
            }

            DocumentListImpl dl = objectPlanner.getObject().getObjectList()
                    .getSubProject().getEditDocumentList();

            if (dl == null) {
                return null;
            }

            // Lazily creates the document maps so the loop can put new entries into both without
            // null checks.
            if (dl.getDocuments() == null) {
                dl.setDocuments(new HashMap<Integer, DocumentImpl>());
            }

            if (objectPlanner.getDocuments() == null) {
                objectPlanner.setDocuments(new HashMap<Integer, DocumentImpl>());
            }

            // Stores the planner, including any map just created, before entries are added.
            objectPlannerDAO.update(objectPlanner);

            // touches the documents collection so that it is loaded
            objectPlanner.getDocuments().size();
            while (it.hasNext()) {
                DocumentImpl impl = (DocumentImpl) it.next();
                if (impl.getContent() != null && impl.getNumber() != null
                        && impl.getContent().length() > 0
                        && impl.getNumber().intValue() > 0) {
                    // A null id makes the save insert a new row even if the caller filled one in.
                    impl.setId(null);
                    impl.setDocumentList(dl);
                    impl.setObjectPlanner(objectPlanner);
                    impl.setName(numCalc.calculateNumber(impl, dl.getSubProject()
                            .getProject(), false, null, null, false));
                    
                    GregorianCalendar startDate = new GregorianCalendar();
                    if (impl.getStartDate() != null) {
                        startDate.setTime(impl.getStartDate());
                    }
                    
                    // Unlike in updatePlanDeliverCatalogue, a duration is always computed here,
                    // and a missing date stands for the current time; an entry with a start date
                    // and no end is measured up to now.
                    GregorianCalendar endDate = new GregorianCalendar();
                    if (impl.getEndDate() != null) {
                        endDate.setTime(impl.getEndDate());
                    }
                    
                    impl.setDuration(hcalc.getWorkingDaysBetween(startDate, endDate));
                    
                    impl.setModified(DocumentImpl.NEW);
                    // The returned instance carries the new id, which keys both the list map and
                    // the planner map.
                    impl = documentDAO.save(impl);
                    inserted.add(impl);

                    dl.getDocuments().put(impl.getId(), impl);
                    objectPlanner.getDocuments().put(impl.getId(), impl);
                    // The planner and the list are stored after each entry, not once at the end.
                    objectPlannerDAO.update(objectPlanner);
                    documentListDAO.update(dl);
                    
                    // A first history part is written only when a date is set, using the same
                    // modType scheme: 1 start, 2 end, 3 both.
                    if (impl.getStartDate() != null || impl.getEndDate() != null) {
                        DocumentDateHistoryPart part =  new DocumentDateHistoryPart();
                        part.setDocument(impl);
                        part.setEditDate(new Date(System.currentTimeMillis()));
                        part.setProjectParticipant(projectParticipant);
                        part.setStartDate(impl.getStartDate());
                        part.setEndDate(impl.getEndDate());
                        if (impl.getStartDate() != null && impl.getEndDate() != null) {
                            part.setModType(3);
                        } else if (impl.getStartDate() != null) {
                            part.setModType(1);
                        } else if (impl.getEndDate() != null) {
                            part.setModType(2);
                        }
                        part = documentDAO.insert(part);
                    }
                }
            }

            // Uses the same scope rule as updatePlanDeliverCatalogue: the planner's own documents,
            // or every planner of its object, depending on the registry's answer for the project.
            if (numberRenderer != null && objectPlanner != null) {
                CDESObject o = objectPlanner.getObject();
                List<DocumentImpl> docs = new ArrayList<DocumentImpl>();
                Collection<? extends ObjectPlanner> ops = o.getObjectPlanners().values();
                if (numberRenderer.isObjectPlannerUniqueKey(project)) {
                    docs.addAll(objectPlanner.getDocuments().values());
                } else {
                    for (ObjectPlanner planner : ops) {
                        docs.addAll(planner.getDocuments().values());
                    }
                }
                
                numberRenderer.checkUniqueness(docs);
            }

            return inserted;

        } catch (NumberCalculatorException e) {
            throw new ActionException("InsertPlanDeliverCatalogueEntries", e);
        }
    }

    @Override
    public NumberCalculator getDocumentNumberCalculator() {
        return ognlNumberCalculator;
    }

    @Override
    public List<ReleasedDocument> getReleasedPlanDeliverCataloguePart(
            Integer objectPlannerId, Integer documentListId) {
        // A null search model asks the DAO for the part without filtering.
        return documentDAO.getReleasedPlanDeliverCataloguePart(objectPlannerId,
                documentListId, null);
    }

    @Override
    public List<DocumentImpl> getUnReleasedPlanDeliverCataloguePart(
            Integer objectPlannerId, Integer documentListId) {
        return documentDAO.getUnReleasedPlanDeliverCataloguePart(objectPlannerId,
                documentListId, null);
    }

    public void setSubProjectDAO(SubProjectDAO subProjectDAO) {
        this.subProjectDAO = subProjectDAO;
    }

    public void setDocumentDAO(DocumentDAO documentDAO) {
        this.documentDAO = documentDAO;
    }

    public void setDocumentListDAO(DocumentListDAO documentListDAO) {
        this.documentListDAO = documentListDAO;
    }

    public void setSignatureDAO(SignatureDAO signatureDAO) {
        this.signatureDAO = signatureDAO;
    }

    public void setDigestCalculatorFactory(
            DigestCalculatorFactory digestCalculatorFactory) {
        this.digestCalculatorFactory = digestCalculatorFactory;
    }

    public void setSignatureCalculatorFactory(
            SignatureCalculatorFactory signatureCalculatorFactory) {
        this.signatureCalculatorFactory = signatureCalculatorFactory;
    }

    public void setObjectPlannerDAO(ObjectPlannerDAO objectPlannerDAO) {
        this.objectPlannerDAO = objectPlannerDAO;
    }

    public void setDocumentTypeDAO(DocumentTypeDAO documentTypeDAO) {
        this.documentTypeDAO = documentTypeDAO;
    }

    public void setNetworkDAO(NetworkDAO networkDAO) {
        this.networkDAO = networkDAO;
    }

    public void setMasterDataSetDAO(MasterDataSetDAO masterDataSetDAO) {
        this.masterDataSetDAO = masterDataSetDAO;
    }

    public void setOgnlNumberCalculator(OgnlNumberCalculator numberCalc) {
        this.ognlNumberCalculator = numberCalc;
    }

    /**
     * Returns the project's holidays from one year before the current moment to three years after
     * it, a four-year window.
     */
    @Override
    public Collection<Calendar> calculateHolidays(Integer projectId) {
        Project project = projectDAO.get(projectId);
        
        Calendar start = new GregorianCalendar();
        // The clone makes both bounds start from the same instant before they are shifted.
        Calendar end = (Calendar) start.clone();
        start.add(Calendar.YEAR, -1);
        end.add(Calendar.YEAR,  3);
        
        return holidayCalculatorFactory.getInstance(project).getHolidaysBetween(start, end);
    }

    public void setHolidayCalculatorFactory(
            HolidayCalculatorFactory holidayCalculatorFactory) {
        this.holidayCalculatorFactory = holidayCalculatorFactory;
    }

    @Override
    public List<ReleasedDocument> getAllReleasedDocuments(
            ReleasedDocumentList documentList) {
        if (documentList == null) {
            // A null list yields null rather than an empty list.
            return null;
        }
        return this.documentDAO.getAllReleased(documentList.getId());
    }

    @Override
    public List<ReleasedDocument> getReleasedDocuments(
            Integer opImplId, Integer releasedDocumentListId) {
        return documentDAO.getReleasedPlanDeliverCataloguePart(
                opImplId, releasedDocumentListId, null);
    }

    public void setDigestCalculatorDAO(DigestCalculatorDAO digestCalculatorDAO) {
        this.digestCalculatorDAO = digestCalculatorDAO;
    }

    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    /**
     * Deletes each document through deleteDocument, which removes its history, tasks and row,
     * before the list row itself is deleted.
     */
    @Override
    public void deleteDocumentListByID(Integer editDocumentListId) {
        DocumentListImpl edl = getDocumentList(editDocumentListId);
        if (edl.getDocuments() != null) {
            Iterator it = edl.getDocuments().values().iterator();
            while (it.hasNext()) {
                deleteDocument((DocumentImpl) it.next());
            }
        }
        documentListDAO.delete(edl);
    }
    
    /**
     * Order matters: the history parts and the document's tasks are removed first, and then the
     * document row.
     */
    @Override
    public void deleteDocument(DocumentImpl document) {
        deleteDocumentDateHistory(document);
        taskOperations.deleteDocumentTasks(document.getId());
        documentDAO.delete(document);        
    }
    
    public void setTaskOperations(TaskOperations taskOperations) {
        this.taskOperations = taskOperations;
    }
    
    @Override
    public ReleasedDocument getReleasedDocumentFromList(Integer documentImplId, Integer releasedDocumentListId) {
        return documentDAO.getReleased(documentImplId, releasedDocumentListId);
    }

    /**
     * Takes the document out of its list's map and marks it invalidated, but keeps the row; its
     * tasks are deleted.
     */
    @Override
    public void invalidateDocument(DocumentImpl impl) {
        DocumentList list = impl.getDocumentList();
        
        list.getDocuments().remove(impl.getId());
        impl.setInvalidated(true);
        documentDAO.update(impl);
        taskOperations.deleteDocumentTasks(impl.getId());
    }

    /**
     * Marks each document of the planner invalidated and deletes its tasks. Unlike
     * invalidateDocument, the documents stay in their list maps.
     */
    @Override
    public void invalidateDocumentsOfObjectPlanner(ObjectPlannerImpl planner) {
        if (planner.getDocuments() != null) {
            Collection<DocumentImpl> documents = planner.getDocuments().values();
            for (DocumentImpl doc : documents) {
                doc.setInvalidated(true);
                documentDAO.update(doc);
                taskOperations.deleteDocumentTasks(doc.getId());
            }
        }
    }

    @Override
    public DocumentType getDocumentType(Integer id) {
        return documentTypeDAO.get(id);
    }

    /**
     * Updates a type group and its member types. Types with a positive id are updated as they are.
     * New types are saved only with a non-empty name and code, and are attached to the network, to
     * the group when it has an id, and to the group's master data set. Entries that fit neither
     * case are skipped. Returns null when the group has no id.
     */
    @Override
    public DocumentType updateDocumentTypes(DocumentType group,
            List<DocumentType> documentTypes, Network network) {
        
        group.setNetwork(network);
        group = documentTypeDAO.update(group);
        if (documentTypes != null) {
            for (DocumentType type : documentTypes) {
                // Existing types keep their network and group; only new types are attached below.
                if (type.getId() != null && type.getId().intValue() > 0) {
                    documentTypeDAO.update(type);
                } else if (type.getName() != null && type.getName().length() != 0 &&
                        type.getCode() != null && type.getCode().length() != 0) {
                    type.setNetwork(network);
                    if (group.getId() != null) {
                        type.setDocumentTypeGroup(group);
                    }
                    if (group.getMasterDataSet() != null) {
                        type.setMasterDataSet(group.getMasterDataSet());
                    }
                    type = documentTypeDAO.save(type);
                    
                    if (group.getId() != null) {
                        if (group.getDocumentTypes() == null) {
                            group.setDocumentTypes(new HashMap<Integer, DocumentType>());
                        }
                        group.getDocumentTypes().put(type.getId(), type);
                    }
                }
            }
        }
        // Returns the updated group only when it has an id, so callers receive null for a group
        // that was never stored.
        return  (group.getId() != null) ? group : null;
    }

    /**
     * Saves the group first so new types can reference its id, then saves each type with a
     * non-empty name and code. A type receives masterDataSet only when the saved group reports
     * one.
     */
    @Override
    public DocumentType insertDocumentTypes(DocumentType group,
            List<DocumentType> documentTypes, Network network, MasterDataSet masterDataSet) {
        
        group.setNetwork(network);
        group.setMasterDataSet(masterDataSet);
        group = documentTypeDAO.save(group);
        if (documentTypes != null) {
            for (DocumentType type : documentTypes) {
                if (type.getName() != null && type.getName().length() != 0 &&
                        type.getCode() != null && type.getCode().length() != 0) {
                    type.setNetwork(network);
                    if (group.getId() != null) {
                        type.setDocumentTypeGroup(group);
                    }
                    if (group.getMasterDataSet() != null) {
                        type.setMasterDataSet(masterDataSet);
                    }
                    type = documentTypeDAO.save(type);
                    
                    if (group.getId() != null) {
                        if (group.getDocumentTypes() == null) {
                            group.setDocumentTypes(new HashMap<Integer, DocumentType>());
                        }
                        group.getDocumentTypes().put(type.getId(), type);
                    }
                }
            }
        }
        return  (group.getId() != null) ? group : null;
    }
    
    public void setPdcNumberRegistryFactory(PDCNumberRegistryFactory pdcNumberRegistryFactory) {
        this.pdcNumberRegistryFactory = pdcNumberRegistryFactory;
    }

    /**
     * Concatenates every document version of the edit list of each given subproject, in subproject
     * order. A subproject whose list is not found adds nothing.
     */
    @Override
    public List<DocumentVersion> getAllDocumentsOfSubproject(List<SubProject> subProjects) {
        LinkedList<DocumentVersion> documentVersions = new LinkedList<DocumentVersion>();
        for (SubProject su : subProjects) {
            DocumentList dl = this.documentListDAO.getBySubproject(su.getId());
            if (dl != null) {
                LinkedList<Document> documentList = new LinkedList<Document>();
                if (dl.getDocuments() != null) {
                    documentList.addAll(dl.getDocuments().values());
                }
                for (Document d: documentList) {
                    documentVersions.addAll(d.getDocumentVersions().values());
                }
            }
        }
        return documentVersions;

    }

    @Override
    public List<ReleasedDocumentList> getReleasedDocumentListBySubprojectId(int subProjectId) {
        return this.documentListDAO.getAllReleased(subProjectId);
    }

    @Override
    public DocumentType updateDocumentType(DocumentType type) {
        return documentTypeDAO.update(type);
    }

    /**
     * Deletes the type's child types before the type itself.
     */
    @Override
    public void deleteDocumentType(Integer typeId) {
        DocumentType type = documentTypeDAO.get(typeId);
        if (type.getDocumentTypes() != null && type.getDocumentTypes().size() > 0) {
            Collection<DocumentType> subTypes = type.getDocumentTypes().values(); 
            for (DocumentType subType : subTypes) {
                documentTypeDAO.delete(subType);
            }
        }
        documentTypeDAO.delete(type);
    }

    /**
     * A type counts as deletable only when each of its child types and the type itself pass the
     * DAO check; the first child that fails returns false.
     */
    @Override
    public boolean isDocumentTypeDeletable(DocumentType type) {
        if (type.getDocumentTypes() != null && type.getDocumentTypes().size() > 0) {
            Collection<DocumentType> subTypes = type.getDocumentTypes().values(); 
            for (DocumentType subType : subTypes) {
                if (!documentTypeDAO.isDeletable(subType)) {
                    return false;
                }
            }
        }        
        return documentTypeDAO.isDeletable(type);
    }

    /**
     * Returns all unreleased documents of an object planner.
     */
    @Override
    public List getAllUnreleasedDocumentsOfObjectPlanner(Integer objectPlannerImplId) {
        return documentDAO.getAllUnreleasedByObjectPlanner(objectPlannerImplId);
    }

    /**
     * Builds the full transfer object for one object, from either its released or its stored edit
     * version. With no documentListId, documents come from the subproject's list by subproject id;
     * otherwise they come from the released list with that id. No search model or sort column is
     * passed, so every planner is included and the documents keep the DAO's order.
     */
    @Override
    public PDCObjectTO getFullPlanDeliverCatalogueObject(
            Integer objectId, boolean isReleased, Integer documentListId, Integer subProjectId, Integer organisationPersonId, Locale locale) {
        CDESObject object = null;
        if (isReleased) {
            object = objectDAO.getReleasedCDESObject(objectId);
        } else {
            object = objectDAO.getCDESObject(objectId);
        }
        
        DocumentList docList = null;
        
        if (documentListId == null) {
            docList = documentListDAO.getBySubproject(subProjectId);
        } else {
            docList = documentListDAO.getReleased(documentListId);
            
        }
        I18n i18n = I18nFactory.getI18n(locale);
        return fillPDCObjectTO(object, docList, organisationPersonId, true, i18n, null, null, true);
    }

    /**
     * Loads a released or edit document, builds its transfer object, and attaches a planner
     * transfer object flagged as own when any participant of the planner's planner belongs to
     * orgPersonId.
     */
    @Override
    public PDCDocumentTO getFullPlanDeliverCatalogueDocument(Integer documentId, boolean isReleased, Locale locale, Integer orgPersonId) {
        Document doc = null;
        if (isReleased) {
            doc = documentDAO.getReleased(documentId);                
        } else {
            doc = documentDAO.get(documentId);
        }
        PDCDocumentTO ret = getPDCDocumentTO(doc, I18nFactory.getI18n(locale));
        ObjectPlanner op = doc.getObjectPlanner();
        boolean ownObjectPlanner = false;
        if (op.getPlanner() != null) {                    
            Collection<ProjectParticipant> pps = op.getPlanner().getProjectParticipants().values();
            for (ProjectParticipant pp : pps) {
                // Ids are compared with equals, so boxed Integer values match by value.
                if (pp.getOrganisationPerson().getId().equals(orgPersonId)) {
                    ownObjectPlanner= true;
                    break;
                }
            }
        }
        
        PDCObjectPlannerTO opTO = new PDCObjectPlannerTO(op);
        opTO.setOwnObjectPlanner(ownObjectPlanner);
        ret.setObjectPlanner(opTO);
        return ret;
    }
    
    /**
     * Derives the effective end date of a document from its last version. Only versions whose
     * status is RELEASEDPOSITIV or ASBUILT and that have a node result get a date. That date is
     * the node arrival date when no position result exists. Otherwise it is the latest position
     * result's date, but only if that result's option maps to one of those two statuses; in every
     * other case it stays null.
     */
    private PDCDocumentTO getPDCDocumentTO(Document doc, I18n i18n) {        
        DocumentVersion lastVersion = doc.getLastDocumentVersion();
        Date effectiveEndDate = null;
        if (lastVersion != null && (lastVersion.getStatus() == DocumentVersion.RELEASEDPOSITIV || lastVersion.getStatus() == DocumentVersion.ASBUILT)) {
            ReviewCycleNodeResult nodeResult = reviewOperations.getReviewCycleNodeResult(lastVersion.getActualReviewCycleNode(), lastVersion);
            if (nodeResult != null) {
                // Without a position result the arrival date at the node is used
                ReviewCyclePositionResult latestPositionResult = reviewOperations.getLatestPositionResultOfDocumentVersion(lastVersion.getId());
                if (latestPositionResult == null) {
                    effectiveEndDate = nodeResult.getDocumentArrivalDate();
                } else {
                    if (latestPositionResult.getReviewCycleResultOption() != null && 
                            latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus() != null && 
                            (latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus().equals(DocumentVersion.RELEASEDPOSITIV) ||
                            latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus().equals(DocumentVersion.ASBUILT))){                    
                        effectiveEndDate = latestPositionResult.getResultDate();
                    }
                }
                
            }
        } 
        return new PDCDocumentTO(doc, effectiveEndDate, i18n);
    }
    
    /**
     * Builds one object's transfer object: filters its planners by the search model, decides
     * ownership, loads and optionally sorts each planner's documents, and adds up counts for the
     * summary texts. Only selected objects get document transfer objects, but counts are taken
     * either way.
     */
    private PDCObjectTO fillPDCObjectTO(CDESObject object, DocumentList docList,
                                        Integer orgPersonId, boolean isSelected, I18n i18n, 
                                        PlanDeliverSearchModel pdcSearchModel, 
                                        String sortColumn, boolean sortOrderAsc){
        PDCObjectTO objectTO = new PDCObjectTO();
        objectTO.setId(object.getId());            
        objectTO.setCode(object.getCode());
        objectTO.setName(object.getName());
        objectTO.setCurrentlySelected(isSelected);
        objectTO.setReadOnly(object.isReadOnly());
        
        int documentsCount = 0;
        int noStartDateDefinedCount = 0;
        int noEndDateDefinedCount = 0;
        int documentsWithoutVersionSet = 0;
        int countDocsModified = 0;
        
        List<ObjectPlanner> objectPlanners = new ArrayList<ObjectPlanner>(object.getObjectPlanners().values());
        for (ObjectPlanner op : objectPlanners) {
            // The model stores ids as Long, so the planner id is boxed to Long for the comparison.
            if (pdcSearchModel != null && pdcSearchModel.getObjectPlannerReleaseId() != null && 
                    !pdcSearchModel.getObjectPlannerReleaseId().equals(Long.valueOf(op.getId()))) {
                continue;
            }                
            
            boolean ownObjectPlanner = false;
            // Ownership is checked only when the planner has a planner; a participant of the
            // planner itself or of any of its positions' participations matching the model's
            // organisation person makes it own.
            if (op.getPlanner() != null) {                    
                Collection<ProjectParticipant> pps = op.getPlanner().getProjectParticipants().values();
                for (ProjectParticipant pp : pps) {
                    if (pdcSearchModel != null && pdcSearchModel.getOrganisationPersonId() != null && 
                            pp.getOrganisationPerson().getId().equals(pdcSearchModel.getOrganisationPersonId().intValue())) {
                        ownObjectPlanner= true;
                        break;
                    }
                }
                
                if (op.getPositions() != null) {
                    Collection<ObjectPlannerPosition> opdefs = op.getPositions().values();
                    for (ObjectPlannerPosition opdef : opdefs) {
                        Collection<ProjectParticipant> opdefPps = projectParticipantDAO.getAll(opdef.getProjectParticipation().getId());
                        for (ProjectParticipant pp : opdefPps) {
                            if (pdcSearchModel != null && pdcSearchModel.getOrganisationPersonId() != null && 
                                    pp.getOrganisationPerson().getId().equals(pdcSearchModel.getOrganisationPersonId().intValue())) {
                                ownObjectPlanner= true;
                                // This break leaves only the participant loop of the current
                                // position, so later positions are still queried.
                                break;
                            }
                        }
                    }
                }
            }
            
            // Reduces to skipping planners that are not own when a search model with an
            // organisation person is given. Example: with a null model no planner is skipped, and
            // the object is always flagged as having an own planner.
            if (!ownObjectPlanner && pdcSearchModel != null && (pdcSearchModel == null || pdcSearchModel.getOrganisationPersonId() != null) ) {
                continue;
            } else {
                objectTO.setOwnPlannerObject(true);
            }
            
            PDCObjectPlannerTO opTO = null;
            // Unselected objects get id-only planner objects, which receive no document entries
            // below.
            if (isSelected == false) {
                opTO = new PDCObjectPlannerTO();
                opTO.setId(op.getId());
            } else {
                opTO = new PDCObjectPlannerTO(op);
                opTO.setOwnObjectPlanner(ownObjectPlanner);
                opTO.setObject(objectTO);
            }
            
            List<Document> documents = null;
            if (docList != null) {
                // A released list is queried by the underlying planner of the released planner,
                // which this branch requires op to be; for an edit list, a released planner is
                // unwrapped the same way and a plain planner is used directly.
                if (docList instanceof ReleasedDocumentList) {
                    documents = documentDAO.getReleasedPlanDeliverCataloguePart(
                            ((ReleasedObjectPlanner)op).getObjectPlanner().getId(), 
                            docList.getId(), pdcSearchModel);
                } else {
                    documents = documentDAO.getUnReleasedPlanDeliverCataloguePart(
                            (op instanceof ReleasedObjectPlanner) ? ((ReleasedObjectPlanner)op).getObjectPlanner().getId() : op.getId(), 
                            docList.getId(), pdcSearchModel);
                }
            }
            if (documents != null) {
                if (sortColumn != null) {
                    Comparator comp = null;
                    // Maps column ids to Document property names; unknown ids fall back to "name".
                    // For example, "_duration" sorts by "duration".
                    switch(sortColumn) {
                        case "_documentNameRowObject": sortColumn = "name"; break;
                        case "_documentContentRowObject": sortColumn = "content"; break;
                        case "_documentScaleRowObject": sortColumn = "scale"; break;
                        case "_documentCommentRowObject": sortColumn = "comment"; break;
                        case "_documentStartDateRowObject": sortColumn = "startDate"; break;
                        case "_documentEndDateRowObject": sortColumn = "endDate"; break;
                        case "_duration": sortColumn = "duration"; break;
                        default: sortColumn = "name"; 
                    }
                    
                    try {
                       comp = ImplContextHelper.getPOJOComparatorFactory().getComparator(
                               Document.class, sortColumn, sortOrderAsc);
                    } catch (InvalidExpressionSyntaxException e) {
                        throw new ActionException("Invalid comparator parameters", e);
                    }                                       
                    if (comp != null) {
                        // Sorts the list the DAO returned in place, before documents are added, so
                        // the added entries follow the chosen order.
                        Collections.sort(documents,comp);
                    }
                }                    
                for (Document doc : documents) {
                    if (isSelected == true) {
                        DocumentVersion lastVersion = doc.getLastDocumentVersion();
                        if (lastVersion == null) {
                            documentsWithoutVersionSet ++;
                        }                            
                        PDCDocumentTO pdcDocumentTO = getPDCDocumentTO(doc, i18n);
                        pdcDocumentTO.setObjectPlanner(opTO);
                        opTO.getDocuments().add(pdcDocumentTO);
                    }
                    
    
                    documentsCount++;
                    if (doc.getStartDate() == null) {
                        noStartDateDefinedCount ++;
                    }
                    
                    if (doc.getEndDate() == null) {
                        noEndDateDefinedCount++;
                    }
                    
                    // A positive modified marker on either document kind counts the entry as
                    // modified.
                    if ((doc instanceof DocumentImpl && ((DocumentImpl)doc).getModified() > 0) || (doc instanceof ReleasedDocument && ((ReleasedDocument) doc).getModified() > 0)) {
                        countDocsModified++;
                    }
                }
            }
            
            if (objectTO.getObjectPlanners() == null) {
                objectTO.setObjectPlanners(new ArrayList<PDCObjectPlannerTO>());
            }
            objectTO.getObjectPlanners().add(opTO);
            
            
            // TODO: recursive (Sub-)objects
        }
        
        objectTO.setDocumentsWithoutVersionSet(documentsWithoutVersionSet);
        // Example: 1 gives "1 " plus the translated singular, and 3 gives "3 " plus the translated
        // plural.
        objectTO.setDocumentsCount(documentsCount + " " + (documentsCount == 1 ? i18n.tr("Dokument") : i18n.tr("Dokumente")));
        if (documentsCount > 0) {
            
            // No missing dates gives the all-defined text. The singular form is used only when
            // exactly one start and one end are missing. Any other mix, such as one start and no
            // end missing, uses the plural format.
            if (noEndDateDefinedCount == 0 && noStartDateDefinedCount == 0) {
                objectTO.setDeadlines(i18n.tr("alle Termine definiert"));
            } else if (noEndDateDefinedCount == 1 && noStartDateDefinedCount == 1) {
               objectTO.setDeadlines(String.format(i18n.tr("%s Start-/%s Endtermin nicht definiert"), noStartDateDefinedCount, noEndDateDefinedCount));
            } else {
                objectTO.setDeadlines(String.format(i18n.tr("%s Start-/%s Endtermine nicht definiert"), noStartDateDefinedCount, noEndDateDefinedCount));
            }
            // More than one modified entry uses the plural text, exactly one the singular text;
            // with none, no text is set.
            if (countDocsModified > 1) {
                objectTO.setDocsModified(String.format(i18n.tr("%s Einträge geändert"), countDocsModified));
            } else if (countDocsModified > 0) {
                objectTO.setDocsModified(String.format(i18n.tr("%s Eintrag geändert"), countDocsModified));
            }
        }    
        return objectTO;
    }

    /**
     * Builds one PDCObjectTO for each object of the subproject's active object list, sorted by
     * code, that has planners and passes the search model and filter. Documents come from the edit
     * list when neither an id nor released mode is given, and from the released list when both
     * are. Any other combination leaves docList null, so planners are listed with no documents and
     * zero counts.
     */
    @Override
    public List getPlanDeliverCatalogueDTOs(Integer subProjectId, Integer documentListId, Set<Integer> selectedItems, 
            Integer orgPersonId, Locale locale, String filterString, boolean isOOOMode, boolean isReleasedPDC, 
            PlanDeliverSearchModel pdcSearchModel, String sortColumn, boolean sortOrder) {

        I18n i18n = I18nFactory.getI18n(locale);
        
        SubProject sp = subProjectDAO.get(subProjectId);
        ObjectList olist = sp.getActiveObjectList();
        
        List<PDCObjectTO> objectTOs = new ArrayList<PDCObjectTO>();
        
        DocumentList docList = null;
        if (documentListId == null && isReleasedPDC == false) {
            docList = sp.getEditDocumentList();
        } else if (documentListId != null && isReleasedPDC == true) {
            docList = documentListDAO.getReleased(documentListId);
        }
        List<CDESObject> objects = new ArrayList<CDESObject>(ObjectListHelper.getObjectsSortedByCode(olist));
        for (CDESObject object : objects) {
            if (!(object.getObjectPlanners() == null || object.getObjectPlanners().size() == 0)) {
                if (pdcSearchModel != null && pdcSearchModel.getObjectReleaseId() != null &&
                        !pdcSearchModel.getObjectReleaseId().equals(Long.valueOf(object.getId()))) {
                    continue;
                }
                
                // A blank filter is ignored; otherwise the object is kept when its code or name
                // contains the filter, ignoring case.
                if (filterString != null && filterString.trim().length() > 0 && 
                        !(object.getCode().toLowerCase().contains(filterString.toLowerCase()) 
                                || object.getName().toLowerCase().contains(filterString.toLowerCase()))){
                    continue;
                }
                
                // In OOO mode every object counts as selected, otherwise only those in selectedItems
                boolean isSelected = isOOOMode || selectedItems.contains(object.getId());                    
                objectTOs.add(fillPDCObjectTO(object, docList, orgPersonId, isSelected, i18n, pdcSearchModel, sortColumn, sortOrder));
            }
        }
        
        return objectTOs;
    }

    public void setReviewOperations(ReviewOperations reviewOperations) {
        this.reviewOperations = reviewOperations;
    }

    /**
     * Copies the source subproject's edit list, documents, date history, versions, references and
     * released lists into the destination subproject. The container must already map source
     * planner ids and review-cycle node instance ids to their copies. This method adds the
     * document, version, revision and released-list id maps to it, and returns the same container.
     */
    @Override
    public SubProjectCopyContainer insertCopyOfDocumentListWithSubElements(Integer sourceSubProjectId, 
                                 Integer destinationSubProjectId, SubProjectCopyContainer subProjectCopyContainer) 
                                 throws NumberCalculatorException {
        
        SubProject sourceSubProject = subProjectDAO.get(sourceSubProjectId);
        SubProject destinationSubProject = subProjectDAO.get(destinationSubProjectId);
        DocumentListImpl unreleasedSourceDocumentList = sourceSubProject.getEditDocumentList();
        DocumentListImpl unreleasedDestinationDocumentList = new DocumentListImpl();
        unreleasedDestinationDocumentList.setSubProject(destinationSubProject);
        // The new edit list keeps the source list's version number, so later releases continue
        // that numbering.
        unreleasedDestinationDocumentList.setVersion(unreleasedSourceDocumentList.getVersion());
        documentListDAO.save(unreleasedDestinationDocumentList);
        destinationSubProject.setEditDocumentList(unreleasedDestinationDocumentList);
        List<DocumentRef> sourceDocumentRefs = new ArrayList<DocumentRef>();
        
        // Both the edit list's own documents and those the DAO returns for the subproject are
        // copied into the destination.
        List<DocumentImpl> sourceUnreleasedDocuments = new ArrayList<DocumentImpl>(unreleasedSourceDocumentList.getDocuments().values());
        sourceUnreleasedDocuments.addAll(documentDAO.getAllUnreleasedBySubProject(sourceSubProjectId, true));
        for (DocumentImpl sourceDocument : sourceUnreleasedDocuments) {
            DocumentImpl destDocument = new DocumentImpl();
            destDocument.setComment(sourceDocument.getComment());
            destDocument.setContent(sourceDocument.getContent());
            destDocument.setDocumentList(unreleasedDestinationDocumentList);
            destDocument.setDuration(sourceDocument.getDuration());
            destDocument.setEndDate(sourceDocument.getEndDate());
            destDocument.setInvalidated(sourceDocument.isInvalidated());
            destDocument.setModified(sourceDocument.getModified());
            destDocument.setNumber(sourceDocument.getNumber());
            // The destination planner is found through the container's planner id map, so planner
            // copies must exist before this runs.
            ObjectPlannerImpl destinationOP = objectPlannerDAO.getObjectPlanner(subProjectCopyContainer.getObjectPlannerImplIds().get(sourceDocument.getObjectPlanner().getId()));
            destDocument.setObjectPlanner(destinationOP);
            destDocument.setScale(sourceDocument.getScale());
            destDocument.setStartDate(sourceDocument.getStartDate());
            destDocument.setVersionSet(sourceDocument.isVersionSet());
            destDocument.setDocumentType(sourceDocument.getDocumentType());
            // The name is recomputed with the source subproject's project instead of being copied
            // from the source document.
            destDocument.setName(ognlNumberCalculator.getDocumentNumberRetroactively(destDocument, sourceSubProject.getProject()));
            destDocument = documentDAO.save(destDocument);
            // Records the mapping that later reference and released-document copies use to find
            // their new document.
            subProjectCopyContainer.getDocumentImplIds().put(sourceDocument.getId(), destDocument.getId());
            
            // References are only collected here and copied after every document and version
            // exists, so their targets can be mapped.
            sourceDocumentRefs.addAll(sourceDocument.getDocumentRefs().values());
            
            List<DocumentDateHistoryPart> sourceDateHistories = new ArrayList<DocumentDateHistoryPart>(sourceDocument.getDateHistory().values());
            for (DocumentDateHistoryPart sourceDateHistory : sourceDateHistories) {
                DocumentDateHistoryPart destDateHistory = new DocumentDateHistoryPart();
                destDateHistory.setDocument(destDocument);
                destDateHistory.setEditDate(sourceDateHistory.getEditDate());
                destDateHistory.setEndDate(sourceDateHistory.getEndDate());
                destDateHistory.setModType(sourceDateHistory.getModType());
                destDateHistory.setOrganisationPerson(sourceDateHistory.getOrganisationPerson());
                destDateHistory.setProjectParticipant(sourceDateHistory.getProjectParticipant());
                destDateHistory.setStartDate(sourceDateHistory.getStartDate());
                destDateHistory = documentDAO.insert(destDateHistory);
            }
            
            Collection<DocumentVersion> sourceDocumentVersions = sourceDocument.getAllDocumentVersions();
            for (DocumentVersion sourceDocumentVersion : sourceDocumentVersions) {
                DocumentVersion destDocumentVersion = new DocumentVersion();
                
                // The version's node instance is the copy found through the container's node
                // instance id map.
                ReviewCycleNodeInstanceImpl destActualRCNI = reviewOperations.getReviewCycleNodeInstance(subProjectCopyContainer.getReviewCycleNodeInstanceImplIds().get(sourceDocumentVersion.getActualReviewCycleNodeInstance().getId()));
                destDocumentVersion.setActualReviewCycleNodeInstance(destActualRCNI);
                destDocumentVersion.setAlternativeName(sourceDocumentVersion.getAlternativeName());
                destDocumentVersion.setComment(sourceDocumentVersion.getComment());
                destDocumentVersion.setDocument(destDocument);
                destDocumentVersion.setFileDigest(sourceDocumentVersion.getFileDigest());
                destDocumentVersion.setFileDigester(sourceDocumentVersion.getFileDigester());
                destDocumentVersion.setFileName(sourceDocumentVersion.getFileName());
                destDocumentVersion.setFileType(sourceDocumentVersion.getFileType());
                destDocumentVersion.setIssued(sourceDocumentVersion.getIssued());
                destDocumentVersion.setLabelContentId(sourceDocumentVersion.getLabelContentId());
                destDocumentVersion.setLabelCorrelation(sourceDocumentVersion.getLabelCorrelation());
                destDocumentVersion.setLabelOverlap(sourceDocumentVersion.getLabelOverlap());
                destDocumentVersion.setLabelSeparation(sourceDocumentVersion.getLabelSeparation());
                destDocumentVersion.setLabelXOffset(sourceDocumentVersion.getLabelXOffset());
                destDocumentVersion.setLabelYOffset(sourceDocumentVersion.getLabelYOffset());
                destDocumentVersion.setLlx(sourceDocumentVersion.getLlx());
                destDocumentVersion.setLly(sourceDocumentVersion.getLly());
                destDocumentVersion.setUserUnit(sourceDocumentVersion.getUserUnit());
                // Rebuilt from the new document name, getLastSeperator's result and the two
                // version parts. With name X-01, separator _, parts 1 and 2 and part separator .,
                // the result is X-01_1.2.
                destDocumentVersion.setName(destDocument.getName() + ognlNumberCalculator.getLastSeperator(destDocument, destDocument.getDocumentList().getSubProject().getProject()) + sourceDocumentVersion.getVersionPartA()
                        + sourceDocumentVersion.getVersionPartSeperator() + sourceDocumentVersion.getVersionPartB());
                destDocumentVersion.setNativeRotation(sourceDocumentVersion.getNativeRotation());
                destDocumentVersion.setPreviewRotation(sourceDocumentVersion.getPreviewRotation());
                destDocumentVersion.setStatus(sourceDocumentVersion.getStatus());
                destDocumentVersion.setUploaded(sourceDocumentVersion.getUploaded());
                destDocumentVersion.setUrx(sourceDocumentVersion.getUrx());
                destDocumentVersion.setUry(sourceDocumentVersion.getUry());
                destDocumentVersion.setUserUnit(sourceDocumentVersion.getUserUnit());                
                destDocumentVersion.setVersionPartA(sourceDocumentVersion.getVersionPartA());
                destDocumentVersion.setVersionPartB(sourceDocumentVersion.getVersionPartB());
                destDocumentVersion.setVersionPartSeperator(sourceDocumentVersion.getVersionPartSeperator());
                destDocumentVersion = documentVersionDAO.save(destDocumentVersion);
                // Versions that revise another are recorded for a second pass, because the revised
                // version may not have been copied yet.
                if (sourceDocumentVersion.getRevisedDocumentVersion() != null) {
                    subProjectCopyContainer.getDocumentVersionsWithRevisionsIds().put(sourceDocumentVersion.getId(), destDocumentVersion.getId());
                }
                subProjectCopyContainer.getDocumentVersionIds().put(sourceDocumentVersion.getId(), destDocumentVersion.getId());
            }
        }
        // Runs after every version is copied, so each revision link can be mapped to the copy of
        // its target.
        for (Integer revisedSourceDVId : subProjectCopyContainer.getDocumentVersionsWithRevisionsIds().keySet()) {
            DocumentVersion sourceDV = documentVersionDAO.get(revisedSourceDVId);
            DocumentVersion destDV = documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionsWithRevisionsIds().get(revisedSourceDVId));
            DocumentVersion revisedDestDV = documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds().get(sourceDV.getRevisedDocumentVersion().getId()));
            destDV.setRevisedDocumentVersion(revisedDestDV);
            destDV = documentVersionDAO.update(destDV);
        }
        for (DocumentRef sourceDocRef : sourceDocumentRefs) {
            DocumentRef destDocRef = new DocumentRef();
            destDocRef.setAttachmentFilename(sourceDocRef.getAttachmentFilename());
            destDocRef.setAttachmentFiletype(sourceDocRef.getAttachmentFiletype());
            destDocRef.setAttachmentOriginalFilename(sourceDocRef.getAttachmentOriginalFilename());
            destDocRef.setComment(sourceDocRef.getComment());
            destDocRef.setCreated(sourceDocRef.getCreated());
            destDocRef.setDigest(sourceDocRef.getDigest());
            destDocRef.setDigestCalculatorType(sourceDocRef.getDigestCalculatorType());
            // Each version link of a reference is translated through the container's version id
            // map, and the document through the document id map.
            if (sourceDocRef.getDocument() != null) {
                DocumentImpl destDocRefDoc = documentDAO.get(subProjectCopyContainer.getDocumentImplIds().get(sourceDocRef.getDocument().getId()));
                destDocRef.setDocument(destDocRefDoc);                
            }
            destDocRef.setGz(sourceDocRef.getGz());
            destDocRef.setRealm(sourceDocRef.getRealm());
            destDocRef.setReference(sourceDocRef.getReference());
            if (sourceDocRef.getReferencedVersion() != null) {
                DocumentVersion destDocRefDocVersion = documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds().get(sourceDocRef.getReferencedVersion().getId()));
                destDocRef.setReferencedVersion(destDocRefDocVersion);
            }
            if (sourceDocRef.getSinceDocumentVersion() != null) {
                DocumentVersion destSinceDV = documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds().get(sourceDocRef.getSinceDocumentVersion().getId()));
                destDocRef.setSinceDocumentVersion(destSinceDV);
            }
            if (sourceDocRef.getUntilDocumentVersion() != null) {
                DocumentVersion destUntilDV = documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds().get(sourceDocRef.getUntilDocumentVersion().getId()));
                destDocRef.setUntilDocumentVersion(destUntilDV);
            }
            destDocRef.setTempDocumentVersionId(sourceDocRef.getTempDocumentVersionId());
            destDocRef.setUrl(sourceDocRef.getUrl());
            destDocRef = documentRefDAO.save(destDocRef);
        }
        
        SortedSet<ReleasedDocumentList> sourceReleasedDocumentLists = sourceSubProject.getReleasedDocumentLists();
        // A subproject with no released lists gets an empty set, so the loop does nothing.
        if (sourceReleasedDocumentLists == null) {
            sourceReleasedDocumentLists = new TreeSet<ReleasedDocumentList>();
        }
        for (ReleasedDocumentList sourceDocList : sourceReleasedDocumentLists) {
            ReleasedDocumentList destDocList = new ReleasedDocumentList();
            destDocList.setDigest(sourceDocList.getDigest());
            destDocList.setDigestCalculatorType(sourceDocList.getDigestCalculatorType());
            // Every copied release points at the new edit list, and its digest and signature
            // values are copied rather than recomputed.
            destDocList.setDocumentList(unreleasedDestinationDocumentList);
            destDocList.setSignature(sourceDocList.getSignature());
            destDocList.setSubProject(destinationSubProject);
            destDocList.setVersion(sourceDocList.getVersion());
            destDocList = documentListDAO.save(destDocList);
            // The released documents are copied right after their list is saved, so each can
            // reference the new list.
            subProjectCopyContainer.getDocumentListReleaseIds().put(sourceDocList.getId(), destDocList.getId());
            List<ReleasedDocument> sourceReleasedDocuments = new ArrayList<ReleasedDocument>(sourceDocList.getDocuments().values());
            for (ReleasedDocument sourceDoc : sourceReleasedDocuments) {                            
                ReleasedDocument destDoc = new ReleasedDocument();
                destDoc.setComment(sourceDoc.getComment());
                destDoc.setContent(sourceDoc.getContent());
                destDoc.setDateChanged(sourceDoc.isDateChanged());
                destDoc.setDigest(sourceDoc.getDigest());
                destDoc.setDigestCalculatorType(sourceDoc.getDigestCalculatorType());
                DocumentImpl destDocImpl = documentDAO.get(subProjectCopyContainer.getDocumentImplIds().get(sourceDoc.getDocument().getId()));
                destDoc.setDocument(destDocImpl);
                destDoc.setDocumentList(destDocList);
                destDoc.setDocumentType(sourceDoc.getDocumentType());
                destDoc.setDuration(sourceDoc.getDuration());
                destDoc.setEndDate(sourceDoc.getEndDate());
                destDoc.setModified(sourceDoc.getModified());
                destDoc.setNumber(sourceDoc.getNumber());
                ObjectPlannerImpl destOP = objectPlannerDAO.getObjectPlanner(subProjectCopyContainer.getObjectPlannerImplIds().get(sourceDoc.getObjectPlanner().getId()));
                destDoc.setObjectPlanner(destOP);
                destDoc.setScale(sourceDoc.getScale());
                destDoc.setStartDate(sourceDoc.getStartDate());
                destDoc.setVersionSet(sourceDoc.isVersionSet());
                // Released copies are also renamed retroactively with the source subproject's
                // project.
                destDoc.setName(ognlNumberCalculator.getDocumentNumberRetroactively(destDoc, sourceSubProject.getProject()));
                destDoc = documentDAO.save(destDoc);
            }
        }
        
        return subProjectCopyContainer;
    }

    public void setDocumentVersionDAO(DocumentVersionDAO documentVersionDAO) {
        this.documentVersionDAO = documentVersionDAO;
    }

    public void setDocumentRefDAO(DocumentRefDAO documentRefDAO) {
        this.documentRefDAO = documentRefDAO;
    }

    public ProjectParticipantDAO getProjectParticipantDAO() {
        return projectParticipantDAO;
    }

    public void setProjectParticipantDAO(ProjectParticipantDAO projectParticipantDAO) {
        this.projectParticipantDAO = projectParticipantDAO;
    }

    /**
     * Creates a new edit document in the subproject of a released object planner, under that
     * planner's underlying planner, referencing the source document as its as-built origin.
     * Content, comment, type, number and scale are copied. Dates, duration and history are not
     * copied. Only the document row is saved; the list and planner maps are not updated here.
     */
    @Override
    public DocumentImpl insertAsBuiltCopyOfDocumentImpl(Integer destinationReleasedObjectPlannerId, 
            Integer sourceDocumentImplId) 
            throws NumberCalculatorException {
        
        ReleasedObjectPlanner destRop = objectPlannerDAO.getReleasedObjectPlanner(destinationReleasedObjectPlannerId);
        SubProject destSubProject = destRop.getObject().getObjectList().getSubProject();
        DocumentImpl sourceDoc = documentDAO.get(sourceDocumentImplId);
        DocumentImpl destDoc = new DocumentImpl();
        destDoc.setAsBuiltReference(sourceDoc);
        destDoc.setContent(sourceDoc.getContent());
        destDoc.setComment(sourceDoc.getComment());
        
        destDoc.setDocumentList(destSubProject.getEditDocumentList());
        destDoc.setDocumentType(sourceDoc.getDocumentType());
        destDoc.setModified(DocumentImpl.NEW);
        destDoc.setNumber(sourceDoc.getNumber());
        destDoc.setObjectPlanner(destRop.getObjectPlanner());
        destDoc.setScale(sourceDoc.getScale());
        // The name is computed for the destination project from the copied number, so it can
        // differ from the source's name.
        destDoc.setName(ognlNumberCalculator.calculateNumber(destDoc, destSubProject.getProject(), false, null, null, false));
        destDoc.setDocumentRefs(new HashMap<Integer, DocumentRef>());
        destDoc = documentDAO.save(destDoc);
        return destDoc;
    }
}
