package at.cdes.controller.actionhandler;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.task.DocumentTask;
import at.cdes.bo.data.task.DocumentVersionTaskBase;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.service.ReviewCycleNodeInstanceHelper;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.TaskDAO;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps tasks consistent with released object lists, object planners and review cycle nodes: it
 * recalculates deadlines and e-mail texts, removes tasks that no longer fit and generates
 * replacement tasks.
 */
public class TaskOperationsImpl implements TaskOperations {

	private TaskDAO taskDAO;
	private ObjectPlannerDAO objectPlannerDAO;
	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	private ReviewCycleInstanceDAO reviewCycleInstanceDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
	private ProjectParticipationDAO projectParticipationDAO;
	private ReviewOperations reviewOperations;

	private static Logger log = LoggerFactory
			.getLogger(TaskOperationsImpl.class);

	// ####################################################################################
	// ########################### >>> OBJECT PLANNER HANDLING BEGIN
	// #################################################################

	public void updateTasksOfObjectPlanner(
			ReleasedObjectPlanner oldObjectPlanner,
			ReleasedObjectPlanner newObjectPlanner, ReleasedObjectList newObjectList) {
		// get Collection of SelectCellConnectionTasks of the old planner for
		// the given objectPlanner
		Collection<SelectCellConnectionTask> tasks = taskDAO
				.getObjectPlannerPlannerSelectCellConnectionTodos(
						oldObjectPlanner.getPlanner().getId(),
						oldObjectPlanner.getObjectPlanner().getId());
		// Only tasks of the old planner for the old object planner are loaded; oldObjectPlanner
		// and its planner must not be null, while newObjectPlanner may be null.
		for (SelectCellConnectionTask task : (Collection<SelectCellConnectionTask>)tasks) {

			// && binds tighter than ||, so a task is kept either when a new planner exists and is
			// the task's own participation, or when the task belongs to another object planner;
			// every other task is replaced.
			if (newObjectPlanner != null && newObjectPlanner.getPlanner() != null
					&& task.getProjectParticipationId().equals(
							newObjectPlanner.getPlanner().getId())
					|| (!task.getObjectPlanner().getId()
							.equals(oldObjectPlanner.getObjectPlanner().getId()))) {
				
				// planner unchanged or task belongs to another object planner,
				// adjust deadlines of task
				updateRecalculatedTaskDeadlines(task.getId(), false);
				continue;

			} else {
				// in this case, the planner has changed
				DocumentVersion documentVersion = task.getDocumentVersion();
				// delete old task, remember documentVersion for calculating
				// new one
				task.getReviewCycleNodeInstanceId();
				removeTask(task.getId());

				log.info("SelectCellConnectionTask id="
						+ task.getId().toString() + " was removed");

				// without a new planner there is nothing to regenerate
				if (newObjectPlanner != null
						&& newObjectPlanner.getPlanner() != null) {
					// The new planner's review cycle instance is cast to
					// ReviewCycleInstanceRelease, so it must be a released instance.
					ReviewCycleInstanceRelease reviewCycleInstanceRel = (ReviewCycleInstanceRelease) newObjectPlanner.getReviewCycleInstance();
					ReviewCycleNodeInstance actualNodeInstance = documentVersion
							.getActualReviewCycleNodeInstance();
					// Finds the released node instance of the version's current node within the
					// new release, so the new task starts at the node the version is already in.
					ReviewCycleNodeInstanceRelease actualNodeInstanceRel = reviewCycleNodeInstanceDAO
							.getReleased(reviewCycleInstanceRel.getId(), actualNodeInstance
									.getReviewCycleNode().getId());
					generateSelectCellTask(newObjectList, documentVersion,
						actualNodeInstanceRel, false, false, true);
					// The removed task object is still in memory, so its id can still be logged.
					log.info("New SelectCellConnectionTask for deleted task_id="
						+ task.getId().toString() + " was generated");
				}
			}
		}

		// update/delete/add ReviewCycleEntryTask
		Collection<ReviewCycleEntryTask> entryTasks = taskDAO.getObjectPlannerPlannerReviewCycleEntryTodos(
				oldObjectPlanner.getPlanner().getId(),
				oldObjectPlanner.getObjectPlanner().getId());
		for (ReviewCycleEntryTask task : entryTasks) {
			// Unlike select-cell tasks, entry tasks are kept only when the participation matches;
			// the object planner is not compared.
			if (newObjectPlanner != null && newObjectPlanner.getPlanner() != null
					&& task.getProjectParticipationId().equals(
							newObjectPlanner.getPlanner().getId())) {
				// nothing to do anymore
				continue;

			} else {
				// delete old task, remember document for calculating
				// new one
				removeTask(task.getId());

				log.info("ReviewCycleEntryTask id="
						+ task.getId().toString() + " was removed");

				// without a new planner there is nothing to regenerate
				if (newObjectPlanner != null
						&& newObjectPlanner.getPlanner() != null) {
					// The replacement entry task is built from the removed task's document.
					Document doc = task.getDocument();
					generateReviewCycleEntryTask(newObjectPlanner, doc);
				}
			}

		}

	}
	// ####################################################################################
	// ########################### <<< OBJECT PLANNER HANDLING END
	// #################################################################

	// ####################################################################################
	// ########################### >>> ObjectList HANDLING BEGIN
	// #################################################################

	/**
	 * updates the review tasks and document tasks of all given released
	 * documents
	 * 
	 * @param documents
	 *            ... all releasedDocuments
	 * @param objectList
	 *            ... the released object list
	 */
	@Override
	public void updateReviewTasks(Collection documents, ReleasedObjectList objectList) {
		// A null collection does nothing, but objectList must never be null: its sub project is
		// read even when debug logging is off.
		if (documents == null) {
			if (log.isDebugEnabled()) {
				log.debug("updateReviewTask: Called with documents == null.");
			}
			return;
		}
		
		if(log.isDebugEnabled()) {
			log.debug("updateReviewTask: Called with " + documents.size() + " documents; ReleasedObjectList-Id = [" 
					+ objectList.getId() +"]");
		}
		
		Iterator it = documents.iterator();
		Project project = objectList.getSubProject().getProject();
		while (it.hasNext()) {
			// Every element must be a ReleasedDocument, otherwise the cast throws. Review-cycle
			// tasks are updated before the document's entry task.
			ReleasedDocument rd = (ReleasedDocument) it.next();
			
			if(log.isDebugEnabled()) {
				log.debug(".. Processing ReleasedDocument [" + rd.getId() + "]");
			}
			
			// update tasks calculated from review cycle
			updateReviewTasksOfDocument(rd, objectList, project);
			
			// update tasks calculated from document entry in object list - DocumentTask
			updateDocumentTasksOfDocument(rd, objectList, project);
		}
	}

	/**
	 * updateReviewTasks of ReviewCycle
	 * update tasks (DocumentVersionTaskBase) of given document
	 * 
	 * @param document
	 * @param objectList
	 * @param project
	 */
	private void updateReviewTasksOfDocument(ReleasedDocument document, ReleasedObjectList objectList,
			Project project) {
				
		// get tasks, that have to be updated
		List tasks = taskDAO.getAllReviewTasksByDocument(document.getDocument().getId());
		// get attached tasks (task2Group connection), that have to be updated
		tasks.addAll(taskDAO.getAllAttachedReviewTasksByDocument(document.getDocument().getId()));
		
		if (log.isDebugEnabled()) {
			log.debug(".... Called updateReviewTasksOfDocument for " + tasks.size() + " tasks.");
		}

		// recalculate deadlines of task
		Iterator it = tasks.iterator();
		// Read once per document and combined below with per-task conditions.
		boolean usePDCStartDateForTasks = project.isUsePDCStartDateForTasks();
		while (it.hasNext()) {
			
			DocumentVersionTaskBase task = (DocumentVersionTaskBase) it.next();
			// Every task's version must have a current node instance, and released cycle and node
			// instances must exist for the object list, otherwise the lookups below end in a
			// NullPointerException.
			ReviewCycleNodeInstance nodeInstance = task.getDocumentVersion()
					.getActualReviewCycleNodeInstance();
			// The released cycle instance is looked up by object list id and by the id of the
			// cycle instance the node belongs to.
			ReviewCycleInstanceRelease relCycleInstance = reviewCycleInstanceDAO.getReleased(
					objectList.getId(), nodeInstance.getReviewCycleCellInstance()
					.getReviewCycleInstance().getId()); 
			ReviewCycleNodeInstanceRelease relNodeInstance = reviewCycleNodeInstanceDAO
					.getReleased(relCycleInstance.getId(), nodeInstance
							.getReviewCycleNode().getId());
			
			if (log.isDebugEnabled()) {
				log.debug("...... Processing task [" + task.getId() + "]; ReviewCycleNodeInstance [" 
						+ nodeInstance.getId() + "]; ReviewCycleInstanceRelease [" + relCycleInstance.getId()
						+ "]; ReviewCycleNodeInstanceRelease [" + relNodeInstance.getId() + "]");
			}
			
			// A version counts as the first only when the document has exactly one version; a null
			// version list counts as not first.
			boolean isFirstDocumentVersion = false;
			if (task.getDocumentVersion().getDocument().getDocumentVersions() != null
					&& task.getDocumentVersion().getDocument().getDocumentVersions().size() == 1)
				isFirstDocumentVersion = true;
			// The PDC start date is used only when the project enables it, the version is the
			// first, and the node has position 1. A null position throws here.
			boolean usePDCStartDate = usePDCStartDateForTasks
					&& isFirstDocumentVersion
					&& relNodeInstance.getReviewCycleNode().getPosition().equals(1);

			
			// update deadlines of task
			generateTaskDeadlines(task, project.getId(), document.getDocument().getId(),
							relNodeInstance, usePDCStartDate);
			
			// update EMail snippets based on new deadline
			ProjectParticipation projectParticipation = projectParticipationDAO.get(task.getProjectParticipationId());
			generateTaskEMailSnippets(task, projectParticipation, 2);
			// The late/future e-mail uses the project of the task's participation, not the project
			// passed in.
			generateTaskLateFutureEMail(task, projectParticipation.getProject());
		}
	}
	
	/**
	 * updateDocumentTasks of document list entry feature
	 * generate or update tasks (DocumentTask) of given document
	 * 
	 * @param document
	 * @param objectList
	 * @param project
	 */
	private void updateDocumentTasksOfDocument(ReleasedDocument document, ReleasedObjectList objectList,
			Project project) {
			
		if(log.isDebugEnabled()) {
			log.debug(".... Called updateDocumentTasksOfDocument for document " + document.getId()
						+ "; ReleasedObjectList " + objectList.getId() + "; project " + project.getId());
		}
		
		// The DAO returns at most one entry task per document, so this list holds zero or one
		// task.
		List<DocumentTask> tasks = new ArrayList<DocumentTask>();
		DocumentTask t = taskDAO.getReviewCycleEntryTaskByDocument(document.getDocument().getId());
		ReleasedObjectPlanner op = objectPlannerDAO.getReleasedObjectPlanner(objectList.getId(), document
				.getObjectPlanner().getId());
		
		if (log.isDebugEnabled()) {
			log.debug(".... Processing DocumentTask " 
					+ (t != null ? t.getId() : "null") 
					+ "; ReleasedObjectPlanner " + (op != null ? op.getId() : "null"));
		}

		boolean noOp = false;
		// noOp is set when there is no released planner, no planner or a planner without id; then
		// no entry task is generated or kept.
		if(op == null || op.getPlanner() == null
				|| op.getPlanner().getId() == null) {
			noOp = true;
			
			if(log.isDebugEnabled()) {
				log.debug(".... Setting noOp to true");
			}
		}
		
		if (t != null) {
			tasks.add(t);
		}

		// With a planner but no task, an entry task is generated only for a document with a start
		// date and no version set. The method returns either way. With noOp and no task, the loop
		// below runs over an empty list.
		if (!noOp && tasks.isEmpty()) {
			// no task found, generate one if the document has a start date
			// and no version set
			
			if(log.isDebugEnabled()) {
				log.debug(".... Considering to call generateReviewCycleEntryTask");
			}
			
			if (document.getStartDate() != null && !document.isVersionSet()) {
				
				if(log.isDebugEnabled()) {
					log.debug(".... document.getStartDate = " 
							+ dateToDebugString(document.getStartDate())
							+ "; versionSet = " + document.isVersionSet());
				}
				
				generateReviewCycleEntryTask(op, document.getDocument());
			}
			return;
		}

		// tasks exist
		// recalculate deadlines of task
		Iterator it = tasks.iterator();
		while (it.hasNext()) {
			DocumentTask task = (DocumentTask) it.next();
			
			if(log.isDebugEnabled()) {
				log.debug(".... Processing DocumentTask " + task.getId());
			}
			
			// A task is kept only while the document has a start date and a released planner
			// exists. Its deadlines come from the cycle instance's duration and pre-duration.
			if (document.getStartDate() != null && op != null
					&& !noOp) {
				
				// update deadlines of task
				generateTaskDeadlines(task, project.getId(), document.getDocument().getId(),
						op.getReviewCycleInstance().getDuration(), op.getReviewCycleInstance().getPreDuration());
				
				// update task in DAO
				task = (DocumentTask) taskDAO.update(task);
				
				// TODO check: do we need the following block?
				ProjectParticipation projectParticipation = projectParticipationDAO.get(task.getProjectParticipationId());
				generateTaskEMailSnippets(task, projectParticipation, 2);
				generateTaskLateFutureEMail(task, projectParticipation.getProject());


			}
			else {
				// no start date or no released planner -> remove DocumentTask
				removeTask(task.getId());
				// The task is removed whether the start date or the planner is missing.
				log.error("No released objectPlanner found for taskId=" + task.getId()
						+ ". ProjectId:" + project.getId() + " -> task was removed!");
			}
		}
	}
	
	// ####################################################################################
	// ########################### >>> ObjectList HANDLING END
	// #################################################################

	// ####################################################################################
	// ########################### >>> ReviewCycle HANDLING BEGIN
	// #################################################################

	/**
	 * update ReviewTasks of given node instance: positions of old and new node
	 * instance are compared per project participation; tasks of kept realms
	 * are moved to the new positions, tasks for added positions are generated
	 * for the pending document versions and removed positions are taken from
	 * their tasks. If positions were removed, pending document versions are
	 * moved to the next node when the node is finished.
	 */
	private void updateReviewTasksOfNode(
			ReviewCycleNodeInstanceRelease oldReviewCycleNodeInstance,
			ReviewCycleNodeInstanceRelease newReviewCycleNodeInstance,
			ReleasedObjectList newObjectList) {

		// Merge walk over two position lists sorted by participation id. Each pass of the outer
		// loop handles all positions of one participation.
		Iterator newIt = null;
		ReviewCyclePositionRelease newPos = null;
		Iterator oldIt = null;
		ReviewCyclePositionRelease oldPos = null;

		List newReviewCycleNodePositionReleases = ReviewCycleNodeInstanceHelper
				.getReviewCyclePositionsSortedByParticipation(newReviewCycleNodeInstance);

		newIt = newReviewCycleNodePositionReleases.iterator();

		newPos = newIt.hasNext() ? (ReviewCyclePositionRelease) newIt.next() : null;

		List oldReviewCycleNodePositionReleases = null;
		if (oldReviewCycleNodeInstance != null) {
			oldReviewCycleNodePositionReleases = ReviewCycleNodeInstanceHelper
					.getReviewCyclePositionsSortedByParticipation(oldReviewCycleNodeInstance);
		}

		if (oldReviewCycleNodePositionReleases != null) {

			oldIt = oldReviewCycleNodePositionReleases.iterator();

			oldPos = oldIt.hasNext() ? (ReviewCyclePositionRelease) oldIt.next() : null;

		}

		boolean must_check_document_version_move = false;

		// Runs until both lists are exhausted; each branch advances at least one iterator past the
		// current participation.
		while (oldPos != null || newPos != null) {
			ProjectParticipation pp = null;
			Map insert_positions = null;
			Map remove_positions = null;

			// Participation only in the new node: all of its positions are new.
			if (newPos != null
					&& (oldPos == null || (newPos.getProjectParticipation()
							.getId().intValue() < oldPos
							.getProjectParticipation().getId().intValue()))) {
				pp = newPos.getProjectParticipation();
				insert_positions = new HashMap();
				while (newPos != null
						&& newPos.getProjectParticipation().getId()
								.equals(pp.getId())) {
					insert_positions.put(newPos.getId(), newPos);
					newPos = ((newIt != null && newIt.hasNext()) ? (ReviewCyclePositionRelease) newIt
							.next() : null);
				}

			} else if (oldPos != null
					&& (newPos == null || (oldPos.getProjectParticipation()
							.getId().intValue() < newPos
							.getProjectParticipation().getId().intValue()))) {
				pp = oldPos.getProjectParticipation();
				remove_positions = new HashMap();
				while (oldPos != null
						&& oldPos.getProjectParticipation().getId()
								.equals(pp.getId())) {
					remove_positions.put(oldPos.getId(), oldPos);
					oldPos = ((oldIt != null && oldIt.hasNext()) ? (ReviewCyclePositionRelease) oldIt
							.next() : null);
				}

			} else if (oldPos != null
					&& newPos != null
					&& (oldPos.getProjectParticipation().getId().intValue() == newPos
							.getProjectParticipation().getId().intValue())) {
				pp = oldPos.getProjectParticipation();
				insert_positions = new HashMap();
				remove_positions = new HashMap();
				Map insert_positions_by_realmid = new HashMap();
				while (newPos != null
						&& newPos.getProjectParticipation().getId()
								.equals(pp.getId())) {
					insert_positions.put(newPos.getId(), newPos);
					// If two new positions share a realm, only the last one is matched; the other
					// stays inserted.
					insert_positions_by_realmid.put(newPos.getRealm().getId(),
							newPos);
					newPos = ((newIt != null && newIt.hasNext()) ? (ReviewCyclePositionRelease) newIt
							.next() : null);
				}
				while (oldPos != null
						&& oldPos.getProjectParticipation().getId()
								.equals(pp.getId())) {
					if (insert_positions_by_realmid.containsKey(oldPos
							.getRealm().getId())) {
						ReviewCyclePositionRelease np = (ReviewCyclePositionRelease) insert_positions_by_realmid
								.get(oldPos.getRealm().getId());
						// The loop walks a snapshot of the old position's tasks, not the
						// position's own map.
						List reviewTasks = new ArrayList();
						reviewTasks.addAll(oldPos.getReviewTasks().values());
						Iterator it = reviewTasks.iterator();
						while (it.hasNext()) {
							ReviewTask task = (ReviewTask) it.next();
							// Only tasks of the same review cycle instance as the new node's
							// released instance are touched. It is compared through the unreleased
							// instance behind it.
							if (!task
									.getObjectPlanner()
									.getReviewCycleInstance()
									.getId()
									.equals(((ReviewCycleInstanceRelease) newReviewCycleNodeInstance
											.getReviewCycleCellInstance()
											.getReviewCycleInstance())
											.getReviewCycleInstance().getId()))
								continue;
							Map pr = task.getReviewCyclePositionReleases();
							if (pr != null && pr.containsKey(oldPos.getId())) {
								pr.remove(oldPos.getId());
								pr.put(np.getId(), np);
								task.makeRealmDescription();
								task.setReviewCycleNodeInstanceId(newReviewCycleNodeInstance
										.getReviewCycleNodeInstance().getId());
								// Deadlines and e-mail texts are recomputed only when the node
								// duration changed; the position move itself is always saved.
								if (oldReviewCycleNodeInstance.getDuration() != newReviewCycleNodeInstance
										.getDuration()) {
									generateTaskDeadlines(task, newObjectList
											.getSubProject().getProject()
											.getId(), task.getDocumentVersion()
											.getDocument().getId(),
											newReviewCycleNodeInstance, false);
									ProjectParticipation projectParticipation = projectParticipationDAO
									.get(task.getProjectParticipationId());
									generateTaskEMailSnippets(task, projectParticipation, 2);
									generateTaskLateFutureEMail(task, newObjectList
											.getSubProject().getProject());
								}
								taskDAO.update(task);
							}
						}
						insert_positions.remove(np.getId());
					} else
						remove_positions.put(oldPos.getId(), oldPos);
					oldPos = ((oldIt != null && oldIt.hasNext()) ? (ReviewCyclePositionRelease) oldIt
							.next() : null);
				}
			}
			// New positions get tasks for the old node's pending document versions of this cycle
			// instance. Without an old node nothing is generated.
			if (insert_positions != null && !insert_positions.isEmpty()
					&& oldReviewCycleNodeInstance != null) {
				Map documentVersions = oldReviewCycleNodeInstance
						.getPendingDocumentVersions();
				Iterator docIt = documentVersions.values().iterator();
				while (docIt.hasNext()) {
					DocumentVersion documentVersion = (DocumentVersion) docIt
							.next();
					if (!documentVersion.getDocument().getObjectPlanner()
							.getReviewCycleInstance().getId()
							.equals(((ReviewCycleInstanceRelease) newReviewCycleNodeInstance
									.getReviewCycleCellInstance()
									.getReviewCycleInstance())
									.getReviewCycleInstance().getId()))
						continue;
					generateReviewTask(documentVersion, pp,
							newReviewCycleNodeInstance, insert_positions, null,
							false, true);
				}
			}
			// Any removed position makes the pending versions be checked after the loop, because
			// fewer positions can finish a node.
			if (remove_positions != null) {
				if (remove_positions.size() > 0)
					must_check_document_version_move = true;
				Iterator it = remove_positions.values().iterator();
				while (it.hasNext()) {
					ReviewCyclePositionRelease pos = (ReviewCyclePositionRelease) it
							.next();
					List reviewTasks = new ArrayList();
					reviewTasks.addAll(pos.getReviewTasks().values());
					Iterator tit = reviewTasks.iterator();
					while (tit.hasNext()) {
						ReviewTask task = (ReviewTask) tit.next();
						Integer taskId = task.getId();
						// The task is reloaded by id; a task no longer found is logged and
						// skipped.
						task = (ReviewTask) taskDAO.get(task.getId());
						if(task == null) {
							log.error("task is NULL for taskId=" + taskId);
							continue;
						}
						if (!task
								.getObjectPlanner()
								.getReviewCycleInstance()
								.getId()
								.equals(((ReviewCycleInstanceRelease) newReviewCycleNodeInstance
										.getReviewCycleCellInstance()
										.getReviewCycleInstance())
										.getReviewCycleInstance().getId()))
							continue;
						Map pr = task.getReviewCyclePositionReleases();
						if (pr != null && pr.containsKey(pos.getId())) {
							pr.remove(pos.getId());
							// A task left without positions is made obsolete; otherwise its realm
							// description is rebuilt from the remaining positions.
							if (pr.isEmpty()) {
								log.warn(
										"deleting taskId= [" + task.getId() 
										+ "] for ProjectParticipationId= [" +  task.getProjectParticipationId()  
										+ "], task= [" + task.getName()
										+ " realm: " + task.getRealmDescription()
										+ "], documentVersion= [" + task.getDocumentVersion().getName()
										+ "], documentVersionId= [" + task.getDocumentVersion().getId()
										+ "] during objectList release");								
								obsoleteReviewableTask(task);
							} else {
								task.makeRealmDescription();
								if (oldReviewCycleNodeInstance.getDuration() != newReviewCycleNodeInstance
										.getDuration()) {
									generateTaskDeadlines(task, newObjectList
											.getSubProject().getProject()
											.getId(), task.getDocumentVersion()
											.getDocument().getId(),
											newReviewCycleNodeInstance, false);
									ProjectParticipation projectParticipation = projectParticipationDAO
									.get(task.getProjectParticipationId());
									generateTaskEMailSnippets(task, projectParticipation, 2);
									generateTaskLateFutureEMail(task, newObjectList
											.getSubProject().getProject());
								}
								taskDAO.update(task);
							}
						}
					}
				}
			}
		}

		// Runs once after all participations are processed. Pending versions of this cycle
		// instance move on only if the new node is now finished; end nodes are never left.
		if (oldReviewCycleNodeInstance != null && must_check_document_version_move) {
			Map documentVersions = oldReviewCycleNodeInstance
					.getPendingDocumentVersions();
			Iterator docIt = documentVersions.values().iterator();
			while (docIt.hasNext()) {
				DocumentVersion documentVersion = (DocumentVersion) docIt.next();
				if (!documentVersion.getDocument().getObjectPlanner()
						.getReviewCycleInstance().getId()
						.equals(((ReviewCycleInstanceRelease) newReviewCycleNodeInstance
								.getReviewCycleCellInstance()
								.getReviewCycleInstance())
								.getReviewCycleInstance().getId())
						|| newReviewCycleNodeInstance.getReviewCycleNode()
								.isEndNode())
					continue;
				ReviewCycleNodeResultImpl nodeResult = (ReviewCycleNodeResultImpl)reviewCycleNodeResultDAO
						.get(newReviewCycleNodeInstance.getReviewCycleNode(),
								documentVersion);
				if (reviewOperations.isNodeFinished(newReviewCycleNodeInstance, nodeResult,
						documentVersion)) {
					reviewOperations.moveDocumentVersionToNextNode(
							newReviewCycleNodeInstance, newObjectList,
							nodeResult, documentVersion, false);

				}
			}
		}
	}
}
