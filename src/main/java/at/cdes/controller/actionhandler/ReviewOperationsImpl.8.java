package at.cdes.controller.actionhandler;

import at.cdes.api.document.NumberCalculatorException;
import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResultImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.object.ObjectList;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.file.UploadFileHandler;
import at.cdes.bo.number.NumberCalculator;
import at.cdes.bo.sec.signature.SignatureCalculatorFactory;
import at.cdes.controller.number.OgnlNumberCalculator;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.db.dao.RealmDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleEntryResultDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.db.dao.ReviewCycleResultOptionDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.apache.log4j.Logger;
import org.xnap.commons.i18n.I18n;

public class ReviewOperationsImpl implements ReviewOperations {

	private DocumentDAO documentDAO;
	private DocumentVersionDAO documentVersionDAO;
	private UploadFileHandler uploadFileHandler;
	private ReviewCycleEntryResultDAO reviewCycleEntryResultDAO;
	private SignatureCalculatorFactory signatureCalculatorFactory;
	private FileFinder fileFinder;
	private OgnlNumberCalculator ognlNumberCalculator;
	private DigestCalculatorDAO digestCalculatorDAO;
	private OrganisationPersonDAO organisationPersonDAO;
	private ProjectDAO projectDAO;
	private ProjectParticipantDAO projectParticipantDAO;
	private SignatureDAO signatureDAO;
	private ObjectPlannerDAO objectPlannerDAO;
	private ReviewCyclePositionDAO reviewCyclePositionDAO;
	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	private ReviewCycleResultOptionDAO reviewCycleResultOptionDAO;
	private RealmDAO realmDAO;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
	private ObjectDAO objectDAO;
	private TaskOperations taskOperations;
	private SubProjectDAO subProjectDAO;
	private String hibernateDialect;

	private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);

	public void setDocumentDAO(DocumentDAO documentDAO) {
		this.documentDAO = documentDAO;
	}

	public void setUploadFileHandler(UploadFileHandler uploadFileHandler) {
		this.uploadFileHandler = uploadFileHandler;
	}

	public void setReviewCycleEntryResultDAO(
			ReviewCycleEntryResultDAO reviewCycleEntryResultDAO) {
		this.reviewCycleEntryResultDAO = reviewCycleEntryResultDAO;
	}

	/**
	 * Creates an unfinished node result for a document version's arrival at a node and registers
	 * it with its cell result. The given object list must be a ReleasedObjectList, since it is
	 * cast to one before the listeners fire. There must also be a released object planner for that
	 * list and the document's planner, or the instance lookup fails.
	 */
	public ReviewCycleNodeResult insertReviewCycleNodeResult(
			DocumentVersion version, ReviewCycleNode node,
			ObjectList objectList, ReviewCycleCellResult cellResult) {

		ReviewCycleNodeResultImpl nodeResult = new ReviewCycleNodeResultImpl();
		nodeResult.setActiveObjectListOfDocumentArrival(objectList);
		nodeResult.setDocumentArrivalDate(new Date(System.currentTimeMillis()));
		nodeResult.setDocumentVersion(version);
		nodeResult.setFinished(false);
		nodeResult.setReviewCycleNode(node);
		nodeResult.setReviewCycleCellResult(cellResult);
		nodeResult.setReviewCycleResultOption(null);
		// The map is created lazily so that the put below never runs against a null map on a fresh
		// cell result.
		if (cellResult.getReviewCycleNodeResults() == null) {
			cellResult
					.setReviewCycleNodeResults(new HashMap<>());
		}
		// The cell result's map is keyed by the id of the saved node result, so the save has to
		// come before the put. The cell result is then updated to persist the new entry.
		nodeResult = (ReviewCycleNodeResultImpl) reviewCycleNodeResultDAO
				.save(nodeResult);
		cellResult.getReviewCycleNodeResults().put(nodeResult.getId(),
				nodeResult);
		reviewCycleCellResultDAO.update(cellResult);

		// The released node instance is resolved only after both results are stored, so the
		// pre-listeners are fired for a result that already exists.
		ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(
				objectList.getId(), version.getDocument().getObjectPlanner()
						.getId());

		ReviewCycleNodeInstanceRelease nodeInstanceReleased = reviewCycleNodeInstanceDAO
				.getReleased(rop.getReviewCycleInstance().getId(), node.getId());
		firePreListenersEvent(version, nodeInstanceReleased,
				(ReleasedObjectList) objectList);
		return nodeResult;
	}

	/**
	 * A new cell result starts unfinished with no result option. The arrival date is the current
	 * time.
	 */
	public ReviewCycleCellResult insertReviewCycleCellResult(
			DocumentVersion version, ReviewCycleCell cell) {

		ReviewCycleCellResultImpl cellResult = new ReviewCycleCellResultImpl();
		cellResult.setDocumentArrivalDate(new Date(System.currentTimeMillis()));
		cellResult.setDocumentVersion(version);
		cellResult.setFinished(false);
		cellResult.setReviewCycleCell(cell);
		cellResult.setReviewCycleResultOption(null);

		return reviewCycleCellResultDAO.save(cellResult);
	}

	/*******************************************************************************************************************
	 * ProjectParticipant *
	 ******************************************************************************************************************/
	@Override
	public ProjectParticipant getSigner(Integer organisationPersonId,
			Integer projectId, String actionName) {
		// Missing ids yield null instead of an exception, so callers must handle a null signer.
		if (organisationPersonId == null) {
			return null;
		}
		if (projectId == null) {
			return null;
		}
		OrganisationPerson op = organisationPersonDAO.get(organisationPersonId);
		Project pr = projectDAO.get(projectId);
		List<ProjectParticipant> pps = projectParticipantDAO.getAll(op, pr,
				true);
		if (pps == null || pps.isEmpty()) {
			return null;
		}
		// The first participant in DAO order that is not inactive wins. With an action name, that
		// participant's role must also have the action. If every candidate is inactive or lacks
		// the action, the result is null.
		if (actionName != null) {
			for (int i = 0; i < pps.size(); i++) {
				ProjectParticipant part = pps.get(i);
				if (part.getParticipation().getRole().hasAction(actionName)
						&& !part.isInactive()) {
					return part;
				}
			}
		} else {
			for (ProjectParticipant pp : pps) {
				if (!pp.isInactive()) {
					return pp;
				}
			}
		}
		return null;
	}

	@Override
	public ProjectParticipant getSignerByParticipation(
			Integer organisationPersonId, Integer projectParticipationId) {
		// Either id being null yields null without a lookup.
		if (projectParticipationId == null || organisationPersonId == null) {
			return null;
		}
		return projectParticipantDAO.get(projectParticipationId,
				organisationPersonId);
	}

	@Override
	public ProjectParticipant getSignerByPositionAndTaskId(
			Integer orgPersonId, Integer reviewCyclePositionId,
			Integer taskId) {
		// A missing task or one that is not a ReviewableTask ends in an ActionException.
		Task task = taskOperations.getTask(taskId);
		if (task instanceof ReviewableTask) {
			return getSignerByTask(orgPersonId, reviewCyclePositionId,
					(ReviewableTask) task);
		} else
			throw new ActionException(
					"There was no ReviewableTask found for the given id ["
							+ taskId + "].");
	}

	@Override
	public ProjectParticipant getSignerByTask(Integer organisationPersonId,
			Integer reviewCyclePositionId, ReviewableTask task) {

		ReviewCyclePosition pos = null;
		// A null task is handled like a ReviewTask and looks up a released position. An attached
		// task looks up an attached position. Any other ReviewableTask leaves the position null
		// and ends in the exception below.
		if (task == null || task instanceof ReviewTask) {
			pos = reviewCyclePositionDAO.getReleased(reviewCyclePositionId);
		} else if (task instanceof AttachedReviewTask) {
			pos = reviewCyclePositionDAO.getAttached(reviewCyclePositionId);
		}

		if (pos == null) {
			String msg = "There was no ReviewCyclePosition found to the given id ["
					+ reviewCyclePositionId + "].";
			log.error(msg);
			throw new ActionException(msg);
		}
		// The person is loaded only to check that it exists. The participant lookup below uses the
		// id, not the loaded entity.
		OrganisationPerson organisationPerson = organisationPersonDAO
				.get(organisationPersonId);
		if (organisationPerson == null) {
			String msg = "There was no OrganisationPerson found to the given id ["
					+ organisationPersonId + "].";
			log.error(msg);
			throw new ActionException(msg);
		}

		// The participant is found through the position's participation, so the result depends on
		// the position, not on the project.
		return projectParticipantDAO.get(pos.getProjectParticipation().getId(),
				organisationPersonId);
	}

	/*******************************************************************************************************************
	 * DocumentList and Document-related *
	 ******************************************************************************************************************/
	@Override
	public List getPossibleUploads(Integer id, int filter) {
		return documentDAO.getUploadPossibilties(id, filter);
	}

	@Override
	public List getDocumentVersionsByFilter(Integer id, int filter) {
		// a released object is resolved to its object and then filtered as object
		if (filter == 3) {
			id = objectDAO.getReleasedCDESObject(id).getObject().getId();
			filter = 1;
		}
		return documentVersionDAO.getDocumentVersions(id, filter);
	}

	@Override
	public List<ReviewCyclePosition> getReviewRelevantPositions(
			ReviewCycleNodeInstance nodeInstance, DocumentVersion documentVersion) {
		return reviewCycleNodeInstanceDAO
				.getRelevantReviewCyclePositions(nodeInstance,
						documentVersion);
	}

	@Override
	public List<AttachedReviewCyclePositionImpl> getAttachedPositions(
			ReviewCycleNodeInstance nodeInstance, DocumentVersion documentVersion) {
		return reviewCycleNodeInstanceDAO
				.getAttachedReviewCyclePositions(nodeInstance, documentVersion);
	}

	@Override
	public List<AttachedReviewCyclePositionImpl> getAttachedPositionsByPP(
			ReviewCycleNodeInstance nodeInstance, ProjectParticipation pp) {
		return reviewCycleNodeInstanceDAO
				.getAttachedReviewCyclePositionsByPP(nodeInstance, pp);
	}

	@Override
	public ReviewCycleResultOption getReviewCycleResultOption(Integer id) {
		return reviewCycleResultOptionDAO.get(id);
	}

	@Override
	public DocumentImpl getDocument(Integer id) {
		return documentDAO.get(id);
	}

	public void setSignatureCalculatorFactory(
			SignatureCalculatorFactory signatureCalculatorFactory) {
		this.signatureCalculatorFactory = signatureCalculatorFactory;
	}

	public void setDocumentVersionDAO(DocumentVersionDAO documentVersionDAO) {
		this.documentVersionDAO = documentVersionDAO;
	}

	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	public void setDigestCalculatorDAO(DigestCalculatorDAO digestCalculatorDAO) {
		this.digestCalculatorDAO = digestCalculatorDAO;
	}

	public void setOrganisationPersonDAO(
			OrganisationPersonDAO organisationPersonDAO) {
		this.organisationPersonDAO = organisationPersonDAO;
	}

	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	public void setProjectParticipantDAO(
			ProjectParticipantDAO projectParticipantDAO) {
		this.projectParticipantDAO = projectParticipantDAO;
	}

	public void setSignatureDAO(SignatureDAO signatureDAO) {
		this.signatureDAO = signatureDAO;
	}

	public void setObjectPlannerDAO(ObjectPlannerDAO objectPlannerDAO) {
		this.objectPlannerDAO = objectPlannerDAO;
	}

	public void setReviewCyclePositionDAO(
			ReviewCyclePositionDAO reviewCyclePositionDAO) {
		this.reviewCyclePositionDAO = reviewCyclePositionDAO;
	}

	public void setReviewCycleNodeInstanceDAO(
			ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO) {
		this.reviewCycleNodeInstanceDAO = reviewCycleNodeInstanceDAO;
	}

	public void setReviewCycleResultOptionDAO(
			ReviewCycleResultOptionDAO reviewCycleResultOptionDAO) {
		this.reviewCycleResultOptionDAO = reviewCycleResultOptionDAO;
	}

	public void setRealmDAO(RealmDAO realmDAO) {
		this.realmDAO = realmDAO;
	}

	public void setReviewCycleCellResultDAO(
			ReviewCycleCellResultDAO reviewCycleCellResultDAO) {
		this.reviewCycleCellResultDAO = reviewCycleCellResultDAO;
	}

	public void setReviewCycleNodeResultDAO(
			ReviewCycleNodeResultDAO reviewCycleNodeResultDAO) {
		this.reviewCycleNodeResultDAO = reviewCycleNodeResultDAO;
	}

	public void setReviewCyclePositionResultDAO(
			ReviewCyclePositionResultDAO reviewCyclePositionResultDAO) {
		this.reviewCyclePositionResultDAO = reviewCyclePositionResultDAO;
	}

	@Override
	public TemporaryDocumentVersion generateDocumentVersionNumber(
			Document document, ReviewCycleCell destination,
			TemporaryDocumentVersion tdv, Locale locale) {
		try {
			NumberCalculator ncalc = ognlNumberCalculator;
			// The as-built reference can come from a DocumentImpl directly or from the document
			// wrapped by a ReleasedDocument. In both cases the temporary version gets the last
			// version of the referenced document. For any other document, or when no reference is
			// set, it is left untouched.
			if (document instanceof DocumentImpl
					&& ((DocumentImpl) document).getAsBuiltReference() != null) {
				Document asBuiltDocRef = documentDAO
						.get(((DocumentImpl) document).getAsBuiltReference()
								.getId());
				DocumentVersion asBuiltDVRef = asBuiltDocRef
						.getLastDocumentVersion();
				tdv.setAsBuiltReference(asBuiltDVRef);
			} else if (document instanceof ReleasedDocument
					&& ((ReleasedDocument) document).getDocument()
							.getAsBuiltReference() != null) {
				Document asBuiltDocRef = documentDAO
						.get(((ReleasedDocument) document).getDocument()
								.getAsBuiltReference().getId());
				DocumentVersion asBuiltDVRef = asBuiltDocRef
						.getLastDocumentVersion();
				tdv.setAsBuiltReference(asBuiltDVRef);
			}

			// The as-built reference is set before the number is computed, because the temporary
			// version itself is passed to the calculator. Both the name and the last separator are
			// derived from the project of the document list's sub project.
			tdv.setName(ncalc.getNumber(document, document.getDocumentList()
					.getSubProject().getProject(), destination, tdv));
			tdv.setLastSeperator(ncalc.getLastSeperator(document, document
					.getDocumentList().getSubProject().getProject()));
			return tdv;
		} catch (NumberCalculatorException e) {
			I18n i18n = I18nFactory.getI18n(locale);
			throw new ActionException(
					"Das Nummerpattern konnte nicht durchgef\u00fchrt werden"
					, e);
		}
	}

	@Override
	public void updateDocumentVersionNames(Integer activeSubProjectId,
			ReviewCycleStatusSearch search, Locale locale) {
		SubProject sp = subProjectDAO.get(activeSubProjectId);
		I18n i18n = I18nFactory.getI18n(locale);

		// When the sub project has no active document list, -1 is passed instead of a list id.
		List<Map> mappedResults = documentDAO.getCompactReviewStatus(sp
				.getActiveObjectList().getId(),
				sp.getActiveDocumentList() != null ? sp.getActiveDocumentList()
						.getId().intValue() : -1, search, i18n,
				hibernateDialect, activeSubProjectId);

		// Only rows that carry a document id are renamed. Rows without one are skipped.
		for (Map result : mappedResults) {
			Integer documentId = (Integer) result.get("documentId");
			if (documentId != null) {
				updateDocumentVersionNamesOfDocument(documentId);
			}
		}
	}

}
