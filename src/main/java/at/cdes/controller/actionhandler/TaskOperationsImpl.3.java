package at.cdes.controller.actionhandler;

import at.cdes.bo.cycle.EvaluationException;
import at.cdes.bo.cycle.ReviewCycleCellConnectionEvaluator;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ReleasedCDESObject;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.orig.OriginalDocumentOrder;
import at.cdes.bo.data.order.plott.PlottOrder;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.data.task.PlotOrderAcceptanceTask;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.service.ReviewCycleNodeInstanceHelper;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.TaskDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.MailOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ReviewException;
import at.cdes.util.TapestryI18nHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.clazzes.util.lang.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xnap.commons.i18n.I18n;

/**
 * Creates, checks and removes the workflow tasks of a document version: review, cell selection,
 * plot, original document and review cycle entry tasks. Each created task gets its name translated
 * into the assignee's locale.
 */
public class TaskOperationsImpl implements TaskOperations {
	private TaskDAO taskDAO;
	private ObjectPlannerDAO objectPlannerDAO;
	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	private ReviewCycleInstanceDAO reviewCycleInstanceDAO;

	private ReviewCycleCellConnectionEvaluator reviewCycleCellConnectionEvaluator;
	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
	private DocumentVersionDAO documentVersionDAO;
	private ReviewCycleOperations reviewCycleOperations;

	private ReviewOperations reviewOperations;

	private MailOperations mailOperations;

	private static Logger log = LoggerFactory.getLogger(TaskOperationsImpl.class);


    @Override
    public int generateReviewTasks(DocumentVersion documentVersion, ReviewCycleNodeInstanceRelease nodeInstanceRel,
			Integer nodeResultId, boolean fixMissingTasks, boolean checkAndRestore) {
		int counter = 0;

		List<ReviewCyclePosition> reviewCyclePositions = ReviewCycleNodeInstanceHelper
				.getReviewCyclePositionsSortedByParticipation(nodeInstanceRel);
        Iterator<ReviewCyclePosition> it = reviewCyclePositions.iterator();
        // Every position in the sorted list must be a ReviewCyclePositionRelease, otherwise the
        // cast fails. An empty list yields zero tasks.
        ReviewCyclePositionRelease reviewCyclePosition = it.hasNext()?(ReviewCyclePositionRelease)it.next():null;
        while(null != reviewCyclePosition) {
            ProjectParticipation lastParticipation = reviewCyclePosition.getProjectParticipation();

		    /* collect all consecutive positions of this participation from the
		     * sorted list, keyed by position id
		     */
            Map<Integer,ReviewCyclePositionRelease> reviewCyclePositionReleases = new HashMap<Integer, ReviewCyclePositionRelease>();
            // Grouping relies on the list being sorted by participation, so each participation's
            // positions are consecutive and the participation gets exactly one generateReviewTask
            // call. Unsorted input would give one participation several calls. Ids are compared
            // with equals, not ==.
            while(null != reviewCyclePosition && reviewCyclePosition.getProjectParticipation().getId().equals(lastParticipation.getId())) {
                reviewCyclePositionReleases.put(reviewCyclePosition.getId(),reviewCyclePosition);
                reviewCyclePosition = it.hasNext()?(ReviewCyclePositionRelease)it.next():null;
            }
            log.info("trying to generate reviewTask for documentVersion=["+documentVersion.getName()+"] docVerId=["+documentVersion.getId()+"] participationId=["+lastParticipation.getId()+"]");
            boolean generated = generateReviewTask(documentVersion, lastParticipation, nodeInstanceRel,
					reviewCyclePositionReleases, nodeResultId, fixMissingTasks, checkAndRestore);
			// Only tasks actually generated are counted, not participations visited.
			if (generated)
				counter++;
		}

		return counter;

	}

	@Override
	public void checkForObsoleteReviewTasks(DocumentVersion documentVersion,
			ReviewCycleNodeInstanceRelease nodeInstanceRel, Integer nodeResultId, boolean checkAndRestore) {
		List<ReviewCyclePosition> reviewCyclePositions = ReviewCycleNodeInstanceHelper
				.getReviewCyclePositionsSortedByParticipation(nodeInstanceRel);
		ArrayList<Integer> projectParticipationIds = new ArrayList<Integer>();
		for (ReviewCyclePosition reviewCyclePosition : reviewCyclePositions) {
			projectParticipationIds.add(reviewCyclePosition.getProjectParticipation().getId());
		}

		// check for obsolete reviewTasks of documentVersion (participation no longer in reviewCyclePos-list)
		Collection<ReviewTask> reviewTasks = taskDAO.getReviewTasksOfDocumentVersionAndNodeInstance(documentVersion.getId(),
				nodeInstanceRel.getReviewCycleNodeInstance().getId());
		for (ReviewTask task : reviewTasks) {
			// An empty position list removes nothing, so a node without positions never loses its
			// review tasks here. Without checkAndRestore, obsolete tasks are only logged.
			if (!projectParticipationIds.isEmpty() && !projectParticipationIds.contains(task.getProjectParticipationId())) {
				if (checkAndRestore) {
					removeTask(task.getId());
				}
				log.info("-+-+-+- Obsolete reviewTask id= " + task.getId().toString() + " of documentVersionId= "
						+ task.getDocumentVersion().getId().toString()
						+ (checkAndRestore ? "was" : "should be") + " removed");
			}
		}
	}

	/**
	 * Method generates SelectCellConnectionTask 
	 * 
	 * @param objectList
	 * @param documentVersion
	 * @param nodeInstanceRelease
	 * @param fixMissingTasks
	 * @param evaluateCellConnections
	 * @param checkAndRestore
	 * @return true if SelectCellConnectionTask was generated
	 */
	@Override
	public boolean generateSelectCellTask(final ReleasedObjectList objectList,
			final DocumentVersion documentVersion,
			final ReviewCycleNodeInstanceRelease nodeInstanceRelease,
			boolean fixMissingTasks, boolean evaluateCellConnections, boolean checkAndRestore) {
		ReviewCycleCellInstance cellInstance = nodeInstanceRelease
				.getReviewCycleCellInstance();
		// get connections coming from actualNode
		Collection connections = cellInstance.getReviewCycleCell()
				.getLeavingConnections().values();
		Iterator connIt = connections.iterator();
		Map<Integer, ReviewCycleCellConnection> destinationConnections = new HashMap<Integer, ReviewCycleCellConnection>();
		Collection<ReviewCycleCellInstance> cellInstances = cellInstance
				.getReviewCycleInstance().getReviewCycleCellInstances()
				.values();
		while (connIt.hasNext()) {
			ReviewCycleCellConnection connection = (ReviewCycleCellConnection) connIt
					.next();
			// A connection is offered only if its rule evaluates to true and its destination cell
			// has an instance in this review cycle instance. The map is keyed by connection id, so
			// each connection appears once.
			if (evaluateConnection(documentVersion, connection)) {
				for (ReviewCycleCellInstance instance : cellInstances) {
					if (instance
							.getReviewCycleCell()
							.getId()
							.equals(connection.getDestinationCell().getId())) {
						destinationConnections.put(connection.getId(),
								connection);
						break;
					}
				}
			}
		}
		/*
		 * couldn't find any destinationCell for a valid connection; the
		 * connection rules may be wrong.
		 */
		if (destinationConnections.isEmpty()) {
			// With evaluateCellConnections an empty result is an error (ReviewException 12).
			// Otherwise the caller only gets false and no task is created.
			if (evaluateCellConnections) {
				log.error("generateSelectCellTask: no valid cellConnections found. Check the connection rules!");
				throw new ReviewException(12);
			}
			log.warn("generateSelectCellTask: no valid cellConnections found. "
					+ "Check the connection rules!");
			return false;
		}

		// check selectCellConnectionTask
		ReleasedObjectPlanner op = objectPlannerDAO
				.getReleasedObjectPlanner(objectList.getId(),
						documentVersion.getDocument().getObjectPlanner().getId());
		ProjectParticipation projectParticipation = op.getPlanner();
		ReviewCycleInstance inst = op.getReviewCycleInstance();
		ReviewCycleNodeInstanceRelease nodeInstance = reviewCycleNodeInstanceDAO
				.getReleased(inst.getId(), documentVersion
						.getActualReviewCycleNode().getId());
		List<SelectCellConnectionTask> tasks = getSelectCellConnectionTasks(documentVersion
				.getId());
		boolean taskFound = false;
		if (!tasks.isEmpty()) {
			if (tasks.size() > 1) {
				log.warn("There are more than 1 SelectCellConnectionTasks for documentVersionId= "
						+ documentVersion.getId());
			}
			// Only the planner's own SelectCellConnectionTask is kept. Tasks of any other
			// participation for this version are removed.
			for (SelectCellConnectionTask task : tasks) {
				// keep the planner's task, remove all others
				if (task.getProjectParticipationId().equals(projectParticipation.getId())) {
					taskFound = true;
				} else {
					removeTask(task.getId());
					log.warn("selectCellConnectionTask (id= " + task.getId()
							+ ") for documentVersionId= "
							+ documentVersion.getId() + " was removed");
				}
			}
		}
		// An existing planner task means nothing new is created, and false is returned as for the
		// no-connection case.
		if (taskFound) {
			log.warn("No selectCellConnectionTask generated for documentVersionId= "
					+ documentVersion.getId() + ", because already exists");
			return false;
		}
		log.info("+++++++ generating "
				+ (fixMissingTasks ? "missing " : "") + (checkAndRestore ? "" : "(only checkmode) ") + "selectCellConnectionTask for documentVersion=["+documentVersion.getName()+"] nodeName=["+TapestryI18nHelper.getLocalizedString(documentVersion.getActualReviewCycleNode().getName())+"]" + (checkAndRestore ? "" : " --> just a ceck!!"));

		// In check mode true means a task would be generated. Nothing is saved and no mail is
		// created.
		if (!checkAndRestore) {
			// just check
			return true;
		}

		SelectCellConnectionTask task = new SelectCellConnectionTask();
		Calendar calBegin = Calendar.getInstance();
		ReviewCycleNodeResult nodeResult = reviewOperations
				.getReviewCycleNodeResult(
						documentVersion.getActualReviewCycleNode(),
						documentVersion);
		// The begin date is backdated to the document arrival date only when repairing missing
		// tasks and that date is known. Otherwise setBeginDate is not called here.
		if (fixMissingTasks && nodeResult != null
				&& nodeResult.getDocumentArrivalDate() != null) {
			calBegin.setTime(nodeResult.getDocumentArrivalDate());
			task.setBeginDate(calBegin);
		}

		// The task name is translated into the planner's own locale, taken from the main
		// participant's user locale.
		Locale locale = new Locale(projectParticipation.getMainParticipant()
				.getOrganisationPerson().getPerson().getPersonVariables(false)
				.getUserLocale());

		task.setName(I18nFactory.getI18n(locale).tr("Planupload"));
		task.setProjectParticipationId(projectParticipation.getId());
		task.setObjectPlanner(documentVersion.getDocument().getObjectPlanner());
		task.setDocumentVersion(documentVersion);

		// The task references the node instance release passed in. Deadlines are computed from the
		// released node instance of the planner's review cycle instance for the version's actual
		// node, which may be a different object.
		task.setReviewCycleNodeInstanceId(nodeInstanceRelease.getId());

        generateTaskDeadlines(task,
				projectParticipation.getProject().getId(), documentVersion
						.getDocument().getId(), nodeInstance, false);
		task.setReviewCycleCellConnections(destinationConnections);
		// Mails are generated only after the task is saved, so a failing save creates no mail.
		taskDAO.save(task);
		generateTaskEMailSnippets(task, projectParticipation, 1);
		generateTaskLateFutureEMail(task, projectParticipation.getProject());
		mailOperations.createAttachmentMailForProjectParticipation(documentVersion, projectParticipation);
		return true;
	}
    @Override
    public void generateReviewCyclePlottTask(DocumentVersion version, PlottOrder order, OrderStep step,
			ProjectParticipation participation, boolean generateMail) {
		// Plot and original document tasks start now with urgency 0 and get no deadlines. Mail is
		// created only when requested.
		ReviewCyclePlottTask task = new ReviewCyclePlottTask();
		Locale locale = new Locale(participation.getMainParticipant()
				.getOrganisationPerson().getPerson().getPersonVariables(false)
				.getUserLocale());
		I18n i18n = I18nFactory.getI18n(locale);
		task.setName(i18n.tr("Plotauftrag annehmen"));
		task.setProjectParticipationId(participation.getId());
		task.setObjectPlanner(version.getDocument().getObjectPlanner());
		task.setDocumentVersion(version);
		task.setBeginDate(Calendar.getInstance());
		task.setLocalisation(participation.getProject().getLocalisation());
		task.setOrder(order);
		task.setOrderStep(step);
		task.setUrgency(0);
		taskDAO.save(task);
		if (generateMail)
			generateTaskEMailSnippets(task, participation, 1);

	}
	@Override
	public void generateOriginalDocumentTask(DocumentVersion version,
			OriginalDocumentOrder order, OrderStep step, ProjectParticipation participation,
			boolean generateMail) {
		OriginalDocumentTask task = new OriginalDocumentTask();
		Locale locale = new Locale(participation.getMainParticipant()
				.getOrganisationPerson().getPerson().getPersonVariables(false)
				.getUserLocale());
		I18n i18n = I18nFactory.getI18n(locale);
		task.setName(i18n.tr("Anforderung Originaldatei"));
		task.setProjectParticipationId(participation.getId());
		task.setObjectPlanner(version.getDocument().getObjectPlanner());
		task.setDocumentVersion(version);
		task.setBeginDate(Calendar.getInstance());
		task.setLocalisation(participation.getProject().getLocalisation());
		task.setOrder(order);
		task.setOrderStep(step);
		task.setUrgency(0);
		taskDAO.save(task);
		// The attachment mail goes out together with the task mail, only when generateMail is set.
		if (generateMail) {
			generateTaskEMailSnippets(task, participation, 1);
			mailOperations.createAttachmentMailForProjectParticipation(version, participation);
		}
    }

    @Override
	public void generateReviewCycleEntryTask(ReleasedObjectPlanner op,
			Document document) {
		ProjectParticipation projectParticipation = op.getPlanner();
		// The entry task is bound to the document, not to a version. Its deadlines come from the
		// duration and pre-duration of the planner's review cycle instance.
		ReviewCycleEntryTask task = new ReviewCycleEntryTask();
		Locale locale = new Locale(projectParticipation.getMainParticipant()
				.getOrganisationPerson().getPerson().getPersonVariables(false)
				.getUserLocale());
		I18n i18n = I18nFactory.getI18n(locale);

		task.setName(i18n.tr("Planupload"));
		task.setObjectPlanner(op.getObjectPlanner());
		task.setProjectParticipationId(projectParticipation.getId());
		task.setLocalisation(projectParticipation.getProject()
				.getLocalisation());
		task.setDocument(document);
        generateTaskDeadlines(task, projectParticipation
				.getProject().getId(), document.getId(), op
				.getReviewCycleInstance().getDuration(), op
				.getReviewCycleInstance().getPreDuration());
		taskDAO.save(task);
		generateTaskEMailSnippets(task, projectParticipation, 1);
		generateTaskLateFutureEMail(task, projectParticipation.getProject());
	}

	@Override
	public void removeTasks(DocumentVersion version) {
		List tasks = taskDAO.getAll(version);
		// A null list from the DAO means there is nothing to remove.
		if (tasks == null)
			return;
		Iterator it = tasks.iterator();

		while (it.hasNext()) {
			Task task = (Task) it.next();
			// Plot tasks survive removal of a version's tasks. Reviewable tasks are invalidated
			// instead of deleted, and all other tasks are deleted.
			if (task instanceof ReviewCyclePlottTask
					|| task instanceof PlotOrderAcceptanceTask)
				continue; // do not remove plot tasks	
			if (task instanceof ReviewableTask) {
				invalidateReviewableTask((ReviewableTask) task);
			} else {
				removeTask(task.getId());
			}
		}
	}

	public boolean evaluateConnection(DocumentVersion version,
			ReviewCycleCellConnection connection) {
		// The evaluator always gets the cell result of the version's actual node, whichever
		// connection is being tested.
		ReviewCycleCellResult res = reviewCycleCellResultDAO.get(version
				.getActualReviewCycleNode().getReviewCycleCell().getId(),
				version.getId());
		boolean connectionValid;
		try {
			connectionValid = reviewCycleCellConnectionEvaluator
					.evaluateConnection(res, connection);
		} catch (EvaluationException e) {
			return false;
		}
		return connectionValid;
	}
	
	@Override
	public void updateReviewTasks2(ReleasedObjectList oldObjectList, ReleasedObjectList newObjectList, Map<Integer, Pair<Integer, Integer>> detachedReviewCycleInstances) {
		// Tasks attached to detached review cycle instances are updated before the per-cycle and
		// per-planner updates run.
		updateAttachedReviewTasksOfDetachedReviewCycleInstances(detachedReviewCycleInstances);
		Map reviewCycleInstances = oldObjectList.getSubProject().getReviewCycleInstances();
		Iterator it = reviewCycleInstances.values().iterator();
		while(it.hasNext()) {
			ReviewCycleInstanceImpl reviewCycleInstance = (ReviewCycleInstanceImpl)it.next();
			Integer reviewCycleInstanceId = null;
			// For a detached review cycle instance, the old release is looked up by the second id
			// of its pair. The new release is always looked up by the instance's own id.
			if (detachedReviewCycleInstances.get(reviewCycleInstance.getId()) != null) {
				reviewCycleInstanceId = detachedReviewCycleInstances.get(reviewCycleInstance.getId()).getSecond();
			} else {
				reviewCycleInstanceId = reviewCycleInstance.getId();
			}
			ReviewCycleInstanceRelease oldReviewCycleInstRel = reviewCycleOperations.getReleased(oldObjectList.getId(), reviewCycleInstanceId);
			ReviewCycleInstanceRelease newReviewCycleInstRel = reviewCycleOperations.getReleased(newObjectList.getId(), reviewCycleInstance.getId());
			updateReviewTasksOfCycle(oldReviewCycleInstRel, newReviewCycleInstRel, newObjectList);
		}
		Collection<ReleasedCDESObject> oldObjects = oldObjectList.getObjects().values();
		for (ReleasedCDESObject oldObject : oldObjects) {
			if (oldObject.getObjectPlanners() != null && !oldObject.getObjectPlanners().isEmpty()) {
				Collection<ReleasedObjectPlanner> oldObjectPlanners = oldObject.getObjectPlanners().values();
				for (ReleasedObjectPlanner oldObjectPlanner : oldObjectPlanners) {
					ReleasedObjectPlanner newObjectPlanner = objectPlannerDAO.getReleasedObjectPlanner(newObjectList.getId(), oldObjectPlanner.getObjectPlanner().getId());
					// Only object planners that have a planner assigned get their tasks moved to
					// the new object list.
					if (oldObjectPlanner != null && oldObjectPlanner.getPlanner() != null) {
						updateTasksOfObjectPlanner(oldObjectPlanner, newObjectPlanner, newObjectList);
					}
				}
			}
		}
		// set detached DocumentVersions actualNodeInstance to unreleased
		Iterator<Pair<Integer, Integer>> rciIdPairs = detachedReviewCycleInstances.values().iterator();
		// Detached document versions are moved to the unreleased node instance of their current
		// node in the review cycle instance given by the pair's first id. If no such node instance
		// exists, the version is left unchanged.
		while (rciIdPairs.hasNext()) {
			Pair<Integer, Integer> rciIdPair = rciIdPairs.next();
			List<DocumentVersion> detachedDocVersions = documentVersionDAO.getAllDetached(rciIdPair.getSecond(), rciIdPair.getFirst());
			for (DocumentVersion detachedDocVersion : detachedDocVersions) {
				ReviewCycleInstanceImpl newReviewCycleInstance = reviewCycleInstanceDAO.get(rciIdPair.getFirst());
				ReviewCycleNodeInstanceImpl newNodeInstance = reviewCycleNodeInstanceDAO.getUnreleased(newReviewCycleInstance, detachedDocVersion.getActualReviewCycleNode());
				if (newNodeInstance != null) {
					detachedDocVersion.setActualReviewCycleNodeInstance(newNodeInstance);
					documentVersionDAO.update(detachedDocVersion);
				}
			}
		}
		// update SignatureFolder-reviewTasks
		List<ReviewTask> signatureFolderTasks = taskDAO.getAllSignatureFolderReviewTasksForSubProject(oldObjectList.getSubProject().getId());
		for (ReviewTask task : signatureFolderTasks) {
			Iterator<ReviewCyclePositionRelease> posIt = task.getReviewCyclePositionReleases().values().iterator();
			DocumentVersion dv = task.getDocumentVersion();
			ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(dv.getActualReviewCycleNode(), dv);
			// A position with a result option and a signature sets neither flag.
			boolean hasEmptyOrNullResult = false;
			boolean hasValidResult = false;
			while (posIt.hasNext()) {
				ReviewCyclePositionRelease posRel = posIt.next();
				ReviewCyclePositionResult posRes = reviewOperations.getReviewCyclePositionResult2(posRel, dv, nodeResult.getId());
				if (posRes == null || posRes.getReviewCycleResultOption() == null) {
					hasEmptyOrNullResult = true;
				} else {
					if(posRes.getSignature() == null) {
						hasValidResult = true;
					}
				}
			}
			// A signature folder task is reset to status 0 only when at least one position has no
			// result or no result option, and no position has an option without a signature. For
			// example, with one unanswered position and one signed answer the task is reset. With
			// one unanswered position and one unsigned answer it is left unchanged.
			if (!hasValidResult && hasEmptyOrNullResult) {
				task.setTaskStatus(0);
				taskDAO.update(task);
			}
		}
	}

}
