package at.cdes.controller.actionhandler;
import at.cdes.bo.data.MatrixEditItem;
import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.OEBBComment;
import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentRef;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.search.ReferenceDocumentVersionSearch;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.bo.search.ReviewCycleStatusSearchInterpreter;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentRefDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.RealmDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeListenerDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.WrongPasswordException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.apache.log4j.Logger;
import org.xnap.commons.i18n.I18n;

/**
 * Implements ReviewOperations mostly by delegating to the DAOs and to TaskOperations. The
 * collaborators that have setters here are injected through them.
 */
public class ReviewOperationsImpl implements ReviewOperations {

	private DocumentRefDAO documentRefDAO;

	private DocumentDAO documentDAO;

	private OrganisationPersonDAO organisationPersonDAO;
	private ProjectDAO projectDAO;

	private ObjectPlannerDAO objectPlannerDAO;

	private ReviewCyclePositionDAO reviewCyclePositionDAO;
	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;

	private RealmDAO realmDAO;

	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;

	private ProjectParticipationDAO projectParticipationDAO;

	private ReviewCycleInstanceDAO reviewCycleInstanceDAO;
	
	private TaskOperations taskOperations;
	private AttachmentOperations attachmentOperations;
	
	private ReviewCycleNodeListenerDAO reviewCycleNodeListenerDAO;
	
	private ReviewCycleStatusSearchInterpreter reviewCycleStatusSearchInterpreter;
	private IHPGLRenderer hpglRenderer;
	private HolidayCalculatorFactory holidayCalculatorFactory;
	
	private static final Logger log = Logger
			.getLogger(ReviewOperationsImpl.class);

	
	/**
	 * Each task gets one new position result per released position, all carrying the given comment
	 * and the same result option, and each task's results are then signed together. Throws
	 * ActionException when a task is not a ReviewTask, when a position already has a signed
	 * result, or when no signer is found.
	 */
	@Override
	public void signNonReviewTasks(Collection<ReviewableTask> tasks,
			Integer organisationPersonId, String comment, String password,
			CDESCertificate cert) throws WrongPasswordException,
			FrontendException {
		
		OrganisationPerson orgPerson = this.organisationPersonDAO
				.get(organisationPersonId);
		// Messages are translated into the signing person's own stored locale, not the locale of
		// the request.
		Locale locale = new Locale(orgPerson.getPerson().getPersonVariables(
				false).getUserLocale());
		I18n i18n = I18nFactory.getI18n(locale);
		for (ReviewableTask task : tasks) {
			DocumentVersion version = task.getDocumentVersion();
			// Every position of the task gets this one option: the sample-control type of the
			// position type of the version's actual node.
			ReviewCycleResultOption reviewCycleResultOption = task.getDocumentVersion().getActualReviewCycleNode().getReviewCyclePositionType().getSampleControlReviewCyclePositionType();
			
			// only logged; this case is not expected to happen
			if(reviewCycleResultOption == null)
				log.info("No ResultOption was selected");
			
			
			// only ReviewTasks can be handled here
			if (task instanceof ReviewTask == false)
				throw new ActionException(i18n.tr("Nur Prüfaufgaben können hier abgehandelt werden"));			

			Map positions = task.getReviewCyclePositionReleases();
			
			if (positions == null)
				return;
			Collection<ReviewCyclePosition> pc = (Collection<ReviewCyclePosition>) positions
					.values();
			List results = new ArrayList();
			// The signer found for the first position is reused for all later positions of the
			// same task.
			ProjectParticipant signer = null;
			for (ReviewCyclePosition pos : pc) {
				TemporaryReviewCyclePositionResult tRes = new TemporaryReviewCyclePositionResult();
				tRes.setComment(comment);
				tRes.setRealmId(pos.getRealm().getId());
				tRes.setReviewCyclePositionId(pos.getId());
				tRes.setReviewCyleResultOptionId(reviewCycleResultOption.getId());
				
				// This lookup does not depend on the position, so it returns the same node result
				// on every pass.
				ReviewCycleNodeResult nodeResult = this.reviewCycleNodeResultDAO
						.get(version.getActualReviewCycleNode(),
								version);

				ReviewCyclePositionResult pres = this.reviewCyclePositionResultDAO
						.get(pos.getRealm(), nodeResult,
								pos.getProjectParticipation());
				// An earlier result for this realm and participation is replaced only while it is
				// unsigned. Its attachments are deleted before the result itself.
				if (pres != null) {
					if (pres.getSignature() != null)
						throw new ActionException(
								i18n.tr("Ein ausgewählter Prüfbereich wurde schon signiert"));

					Collection<Attachment> atts = pres
					.getAttachments().values();
					
					for (Attachment attachment : atts) {
						attachmentOperations.deleteAttachment(attachment.getId());
					}
					// delete this old result object
					this.reviewCyclePositionResultDAO.delete(pres);
				}

				if (signer == null)
					signer = getSignerByTask(organisationPersonId,
							pos.getId(), task);

				ReviewCyclePositionResult res = saveReviewPositionResult(tRes,
						signer, task.getDocumentVersion());
				// Links the temporary result to the stored one, so the signing step below works on
				// the results saved here.
				tRes.setReviewCyclePositionResultId(res.getId());

				results.add(tRes);
			}

			// The signer stays null when the task has an empty position map, so a task with no
			// positions ends in this exception.
			if (signer == null)
				throw new ActionException(String.format(locale,
						i18n.tr("Das Dokument %s kann nicht signiert werden!"),
						new Object[] { version.getName() }));

			signReviewPositionResult(results, null, password, signer,
					(ReviewTask) task, cert);
			
		}

	}

	@Override
	public ReviewCycleNodeResult getReviewCycleNodeResult(ReviewCycleNode node,
			DocumentVersion version) {
		return this.reviewCycleNodeResultDAO.get(node, version);
	}

	/**
	 * Each selected matrix item becomes one attached position: its Y id is looked up as a project
	 * participation and its X id as a realm. With a null selection no positions are saved, but the
	 * node instance is still merged and task generation still runs with an empty collection.
	 */
	@Override
	public void updateAttachedReviewCyclePositions(
			Collection<MatrixEditItem> selected, DocumentVersion version,
			ReleasedObjectList objectList, ReviewCycleNodeInstanceImpl nodeInst) {
		Collection<AttachedReviewCyclePositionImpl> positions = new ArrayList<AttachedReviewCyclePositionImpl>();
		if (selected != null) {
			Iterator sel = selected.iterator();
			while (sel.hasNext()) {
				MatrixEditItem item = (MatrixEditItem) sel.next();
				AttachedReviewCyclePositionImpl pos = new AttachedReviewCyclePositionImpl();
				pos.setReviewCycleNodeInstance(nodeInst);
				ProjectParticipation participation = this.projectParticipationDAO
						.get(item.getYId());
				Realm realm = this.realmDAO.get(item.getXId());
				pos.setProjectParticipation(participation);
				pos.setDocumentVersion(version);
				pos.setRealm(realm);
				pos = (AttachedReviewCyclePositionImpl) this.reviewCyclePositionDAO
						.save(pos);
				positions.add(pos);
			}
		}
		// The node instance is merged before its released counterpart is looked up in the object
		// list's released review cycle instance.
		this.reviewCycleNodeInstanceDAO.merge(nodeInst);
		ReviewCycleInstanceRelease rel = this.reviewCycleInstanceDAO
				.getReleased(objectList.getId(), nodeInst.getReviewCycleCellInstance().getReviewCycleInstance().getId());
		ReviewCycleNodeInstanceRelease relNodeInstance =
			this.reviewCycleNodeInstanceDAO.getReleased(rel.getId(), nodeInst.getReviewCycleNode().getId());
		this.taskOperations.generateAttachedReviewTasks(version,
				relNodeInstance, positions, null, false, true);
	}

	/**
	 * Rebuilds the document's reference map from scratch. Any reference missing from refs is
	 * dropped from the map, though it is not deleted here. The network is only needed as the
	 * target when an attachment file is copied.
	 */
	@Override
	public void saveDocumentReferences(Collection<DocumentRef> refs,
			DocumentVersion version) {

		Network network = version.getDocument().getObjectPlanner().getObject()
				.getObjectList().getSubProject().getProject().getNetwork();

		DocumentImpl doc = (DocumentImpl) version.getDocument();
		doc.setDocumentRefs(new HashMap<Integer, DocumentRef>());
		for (DocumentRef ref : refs) {
			// Only a positive id counts as an existing reference. Such a reference keeps its
			// stored since-version, or takes this version when none is stored, and its
			// until-version moves to this version.
			if (ref.getId() != null && ref.getId() > 0) {
				DocumentRef oldRef = this.documentRefDAO.get(ref.getId());
				ref.setUntilDocumentVersion(version);
				ref.setDocument(version.getDocument());
				if (oldRef != null)
					ref.setSinceDocumentVersion(oldRef
							.getSinceDocumentVersion());
				else
					ref.setSinceDocumentVersion(version);
				this.documentRefDAO.update(ref);
			} else {
				// A zero or negative id is cleared so that save assigns a new one. A new reference
				// is valid from this version until this version.
				ref.setId(null);
				ref.setDocument(version.getDocument());
				ref.setSinceDocumentVersion(version);
				ref.setUntilDocumentVersion(version);
				ref.setCreated(ref.getCreated());
				
				if(ref.getTempDocumentVersionId() != null) {
					DocumentVersion referencedVersion = getDocumentVersion(ref.getTempDocumentVersionId());
					ref.setReferencedVersion(referencedVersion);
				}
				// Save comes first so the reference has the id used as its map key below. The
				// update afterwards stores whatever the attachment copy changed.
				ref = this.documentRefDAO.save(ref);
				
				if(ref.getAttachmentFilename() != null) {
					this.copyDocumentReferenceFromTempToRepository(ref, network);
				}
				ref = this.documentRefDAO.update(ref);
			}
			doc.getDocumentRefs().put(ref.getId(), ref);
		}
		this.documentDAO.update(doc);
	}

	public void setDocumentRefDAO(DocumentRefDAO documentRefDAO) {
		this.documentRefDAO = documentRefDAO;
	}

	
	/**
	 * Returns null when the document's object planner has no released counterpart in the sub
	 * project's active object list.
	 */
	@Override
	public ReviewCycleNodeInstanceRelease getReviewCycleNodeInstanceRelease(
			ReviewCycleNode node, Document document) {

		ReleasedObjectList activeObjectList = document.getDocumentList()
				.getSubProject().getActiveObjectList();
		ObjectPlannerImpl impl = (ObjectPlannerImpl) document
				.getObjectPlanner();
		ObjectPlanner op = this.objectPlannerDAO.getReleasedObjectPlanner(
				activeObjectList.getId(), impl.getId());
		ReviewCycleNodeInstanceRelease actualNodeInstance = null;
		if (op != null)
			actualNodeInstance = this.reviewCycleNodeInstanceDAO
					.getReleased(op.getReviewCycleInstance().getId(),
							node.getId());
		return actualNodeInstance;
	
	}

	@Override
	public ReviewCycleNodeInstanceImpl getReviewCycleNodeInstance(
			Integer reviewCycleNodeInstanceId) {
		return (ReviewCycleNodeInstanceImpl) this.reviewCycleNodeInstanceDAO
				.get(reviewCycleNodeInstanceId);
	}



	public void setReviewCycleNodeListenerDAO(
			ReviewCycleNodeListenerDAO reviewCycleNodeListenerDAO) {
		this.reviewCycleNodeListenerDAO = reviewCycleNodeListenerDAO;
	}


	/**
	 * Returns null without querying when either id is null.
	 */
	@Override
	public ReviewCycleInstanceRelease getReleasedReviewCycleInstance(
			Integer releasedObjectListId, Integer reviewCycleInstance) {
		if(releasedObjectListId != null && reviewCycleInstance != null) {
			return this.reviewCycleInstanceDAO.getReleased(releasedObjectListId, reviewCycleInstance);
		}
		return null;
	}


	@Override
	public List<OEBBComment> getOEBBComments(ReviewCycleNodeResult res) {

		return this.reviewCyclePositionResultDAO.getAllOEBBComments(null, res);
				
	}

	/**
	 * Invalidates every version whose status differs from the status of the cycle's invalidation
	 * option. Versions already in that status are skipped, so calling this again does not
	 * invalidate them twice. A planner without documents or without a review cycle instance is
	 * left unchanged.
	 */
	@Override
	public void invalidateDocumentsVersionOfObjectPlanner(ObjectPlannerImpl planner, CDESCertificate cert, ProjectParticipant signer, String password) throws WrongPasswordException, FrontendException {
		Locale locale = new Locale(signer.getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale());
		I18n i18n = I18nFactory.getI18n(locale);
		String invalidationResultString = i18n.tr("Objektblatt gelöscht");
        if(planner.getDocuments() != null && planner.getReviewCycleInstance() != null) {
        	ReviewCycle reviewCycle = planner.getReviewCycleInstance().getReviewCycle();
        	Collection<DocumentImpl> documents = planner.getDocuments().values();
        	for(DocumentImpl impl: documents) {
        		Collection<DocumentVersion> versions =  impl.getDocumentVersionsSortedByVersion();
        		if(versions != null) {
        			for(DocumentVersion version: versions) {
        				if(version.getStatus() != reviewCycle.getDocumentInvalidationOption().getDocumentVersionStatus().intValue()) {
        					invalidateDocumentVersion(version.getId(), invalidationResultString, signer, reviewCycle.getDocumentInvalidationOption(), password, cert, false, false);
        				}
        			}
        		}
        	}
        }
	}
	
	/**
	 * Covers both active and inactivated planners.
	 */
	@Override
	public void invalidateDocumentsVersionOfObject(CDESObjectImpl object, CDESCertificate cert, ProjectParticipant signer, String password) throws WrongPasswordException, FrontendException {
		if(object.getObjectPlanners() != null) {
			Collection<ObjectPlannerImpl> planners = object.getObjectPlanners().values();
			for(ObjectPlannerImpl impl: planners) {
				invalidateDocumentsVersionOfObjectPlanner(impl, cert, signer, password);
			}
		}
		if(object.getInactivatedObjectPlanners() != null) {
			Collection<ObjectPlannerImpl> planners = object.getInactivatedObjectPlanners().values();
			for(ObjectPlannerImpl impl: planners) {
				invalidateDocumentsVersionOfObjectPlanner(impl, cert, signer, password);
			}
		}
	}
	
	/**
	 * Unlike invalidation, only active planners are handled; inactivated planners are not touched.
	 */
	@Override
	public void abortDocumentsVersionOfObject(CDESObjectImpl object,
			CDESCertificate cert, ProjectParticipant signer, String password)
			throws WrongPasswordException, FrontendException {
		if (object.getObjectPlanners() != null) {
			Collection<ObjectPlannerImpl> planners = object.getObjectPlanners().values();
			for (ObjectPlannerImpl impl : planners) {
				this.abortDocumentsVersionOfObjectPlanner(impl, cert, signer,
						password);
			}
		}
	}
	
	/**
	 * Aborts only versions that are in action and not already in the aborted status. Document
	 * tasks are deleted for every document, even when none of its versions was aborted.
	 */
	@Override
	public void abortDocumentsVersionOfObjectPlanner(
			ObjectPlannerImpl objectPlanner, CDESCertificate cert,
			ProjectParticipant signer, String password)
			throws WrongPasswordException, FrontendException {
		Locale locale = new Locale(signer.getOrganisationPerson().getPerson()
				.getPersonVariables(false).getUserLocale());
		I18n i18n = I18nFactory.getI18n(locale);
		String invalidationResultString = i18n.tr("Prüfung abgebrochen");
		if (objectPlanner.getDocuments() != null
				&& objectPlanner.getReviewCycleInstance() != null) {
			ReviewCycle reviewCycle = objectPlanner.getReviewCycleInstance()
					.getReviewCycle();
			Collection<DocumentImpl> documents = objectPlanner.getDocuments()
					.values();
			for (DocumentImpl doc : documents) {
				Collection<DocumentVersion> versions = doc
						.getDocumentVersionsSortedByVersion();
				if (versions != null) {
					for (DocumentVersion version : versions) {
						if (version.isInAction()
								&& version.getStatus() != reviewCycle
										.getDocumentVersionAbortedOption().getDocumentVersionStatus().intValue()) {
							invalidateDocumentVersion(version.getId(),
									invalidationResultString, signer,
									reviewCycle.getDocumentVersionAbortedOption(), password, cert, false, false);
						}
					}
				}
				// Runs after all versions of this document are handled.
				this.taskOperations.deleteDocumentTasks(doc.getId());
			}
		}		
	}

	/**
	 * The task is removed before any lookup happens. If no released instance is found, the task
	 * stays deleted, nothing moves, and an error is logged.
	 */
	@Override
	public void deleteAndMove(Integer taskId) {
		DocumentVersionTask task = (DocumentVersionTask) this.taskOperations.getTask(taskId);
		DocumentVersion version = task.getDocumentVersion();
		this.taskOperations.removeTask(taskId);
		SubProject subProject = version.getDocument().getDocumentList().getSubProject();
		ReleasedObjectList objectList = subProject.getActiveObjectList();
		ReviewCycleNodeInstance versionNodeInstance = version
		.getActualReviewCycleNodeInstance();
		ReviewCycleInstance instance = versionNodeInstance
		.getReviewCycleCellInstance().getReviewCycleInstance();
		ReviewCycleInstanceRelease instanceReleased = null;
		// The node instance may already belong to a release. Otherwise the release is searched in
		// the sub project's active object list.
		if(instance instanceof ReviewCycleInstanceRelease)
			instanceReleased = (ReviewCycleInstanceRelease) instance;
		else
			instanceReleased = this.reviewCycleInstanceDAO.getReleased(objectList.getId(),
				instance.getId());
		if (instanceReleased != null) {
			ReviewCycleNodeResultImpl nodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO
					.get(versionNodeInstance.getReviewCycleNode(), version);

			ReviewCycleNodeInstanceRelease versionNodeInstanceRelease = this.reviewCycleNodeInstanceDAO
					.getReleased(instanceReleased.getId(), versionNodeInstance.getReviewCycleNode().getId());
			// The version moves on only when the released node counts as finished. Otherwise only
			// the task is gone.
			if (this.isNodeFinished(versionNodeInstanceRelease,
					nodeResult, version)) {
				// this will move to next node
				this.moveDocumentVersionToNextNode(
						versionNodeInstanceRelease, objectList, nodeResult, version, false);
			}
			
		} else {
			StringBuffer sb = new StringBuffer();
			sb
					.append("deleteAndMoveTask: No ReviewCycleInstanceRelease found for taskId=");
			sb.append(task.getId());
			sb
					.append(". Task was deleted but not moved.");
			String msg = sb.toString();
			ReviewOperationsImpl.log.error(msg);
		}
		
	}
	
	@Override
	public ReviewCycleNodeInstanceRelease getReleasedReviewCycleNodeInstance(
			Integer reviewCycleNodeInstanceRelId) {
		return this.reviewCycleNodeInstanceDAO.getReleased(reviewCycleNodeInstanceRelId);
	}

	/**
	 * With an object id in the search, uploaded documents are fetched by object with flag 1;
	 * otherwise they are fetched by sub project with flag 0. Only the last version of each
	 * document that has versions is checked, and documents without versions are skipped.
	 */
	@Override
	public List getDocumentVersions(Integer subProjectId, ReferenceDocumentVersionSearch search) {
		List documents = new ArrayList();
		if(search.getObjectId() != null)
			documents.addAll(this.documentDAO.getUploaded(search.getObjectId(), 1));
		else
			documents.addAll(this.documentDAO.getUploaded(subProjectId, 0));
		// Created on first use when no interpreter was injected.
		if(this.reviewCycleStatusSearchInterpreter == null)
			this.reviewCycleStatusSearchInterpreter = new ReviewCycleStatusSearchInterpreter();
		if(documents == null)
			return null;		
		// Holidays are computed for the project named in the search, not for the sub project
		// argument.
		HolidayCalculator hc = this.holidayCalculatorFactory.getInstance(this.projectDAO.get(search.getProjectId()));
		List res = new ArrayList();
		for(int i = 0; i < documents.size(); i++) {
			Document doc = (Document) documents.get(i);
			boolean selected = false;
			if(!doc.getDocumentVersions().isEmpty()) {
				DocumentVersion version = doc.getLastDocumentVersion();
				selected = this.reviewCycleStatusSearchInterpreter.checkDocumentVersion(version, 
						search, 
						this.taskOperations, 
						this, 
						hc);
				 if(selected)
					 res.add(version);
			}
		}
		return res;
	}
	
	@Override
	public void deleteDocumentReference(DocumentRef ref) {
		this.documentRefDAO.delete(ref);
	}


	@Override
	public boolean isDocumentReleased(Integer docId) {
		return this.documentDAO.isDocumentReleased(docId);
	}

	public void setHpglRenderer(IHPGLRenderer hpglRenderer) {
		this.hpglRenderer = hpglRenderer;
	}

}
