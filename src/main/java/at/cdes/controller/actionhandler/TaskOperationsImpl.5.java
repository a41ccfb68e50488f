package at.cdes.controller.actionhandler;

import at.cdes.bo.cycle.ReviewCycleCellConnectionEvaluator;
import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCycleEntryTaskDone;
import at.cdes.bo.data.task.ReviewCycleNodeInstanceTaskQuery;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.bo.data.task.ReviewCyclePlottTaskDone;
import at.cdes.bo.data.task.ReviewCycleTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.data.task.TaskMonitoringResult;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.EMailDAO;
import at.cdes.db.dao.ObjectListDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.ReviewCycleCellInstanceDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.db.dao.TaskDAO;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.util.ReverseIntegerComparator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.clazzes.util.lang.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskOperationsImpl implements TaskOperations {

	private TaskDAO taskDAO;
	private ObjectPlannerDAO objectPlannerDAO;
	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	private ReviewCycleInstanceDAO reviewCycleInstanceDAO;
	private ReviewCycleCellConnectionEvaluator reviewCycleCellConnectionEvaluator;
	private ReviewCycleCellInstanceDAO reviewCycleCellInstanceDAO;
	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
	private DocumentDAO documentDAO;
	private DocumentVersionDAO documentVersionDAO;
	private ObjectListDAO objectListDAO;
	private EMailDAO mailDAO;
	private ReviewCycleOperations reviewCycleOperations;
	private HolidayCalculatorFactory holidayCalculatorFactory;
	private ProjectParticipationDAO projectParticipationDAO;
	private ReviewOperations reviewOperations;
	private ObjectOperations objectOperations;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private ReviewCyclePositionDAO reviewCyclePositionDAO;
	private static Logger log = LoggerFactory.getLogger(TaskOperationsImpl.class);
	private int tabViewmode;
	private ProjectDAO projectDAO;

	/**
	 * Pairs the node instances of the old and the new cell by node position and updates the review tasks of each pair
	 * 
	 * @param oldReviewCycleCellInstance old cell
	 * @param newReviewCycleCellInstance new cell
	 * @param newObjectList
	 */
	@SuppressWarnings("unchecked")
	private void updateReviewTasksOfCell(ReviewCycleCellInstanceRelease oldReviewCycleCellInstance,
			ReviewCycleCellInstanceRelease newReviewCycleCellInstance, ReleasedObjectList newObjectList)
	{
		Map newReviewCycleNodeInstances = newReviewCycleCellInstance.getReviewCycleNodeInstances();
		// Node pairs are kept in descending position order, so the loop below updates the highest
		// node position first.
		Map<Integer, Pair<ReviewCycleNodeInstanceRelease, ReviewCycleNodeInstanceRelease>> reviewCycleNodeInstancePairsByNodePos = new TreeMap<Integer, Pair<ReviewCycleNodeInstanceRelease, ReviewCycleNodeInstanceRelease>>(
				new ReverseIntegerComparator());
		Iterator it = null;

		it = newReviewCycleNodeInstances.values().iterator();
		while (it != null && it.hasNext()) {
			ReviewCycleNodeInstanceRelease newReviewCycleNodeInstance = (ReviewCycleNodeInstanceRelease) it.next();
			Integer pos = newReviewCycleNodeInstance.getReviewCycleNode().getPosition();
			// Keyed by node position only; if two new node instances share a position, the later
			// one replaces the earlier one.
			reviewCycleNodeInstancePairsByNodePos.put(pos,
					new Pair<ReviewCycleNodeInstanceRelease, ReviewCycleNodeInstanceRelease>(null,
							newReviewCycleNodeInstance));
		}

		if (oldReviewCycleCellInstance != null
				&& oldReviewCycleCellInstance.getReviewCycleNodeInstances() != null) {
			Map oldReviewCycleNodeInstances = oldReviewCycleCellInstance.getReviewCycleNodeInstances();
			it = oldReviewCycleNodeInstances.values().iterator();
			while (it.hasNext()) {
				ReviewCycleNodeInstanceRelease oldReviewCycleNodeInstance = (ReviewCycleNodeInstanceRelease) it
						.next();
				Integer pos = oldReviewCycleNodeInstance.getReviewCycleNode().getPosition();
				// Every position in the old cell is expected to also exist in the new cell. The
				// pair is used without a null check.
				Pair<ReviewCycleNodeInstanceRelease, ReviewCycleNodeInstanceRelease> reviewCycleNodeInstancePair = reviewCycleNodeInstancePairsByNodePos
						.get(pos);
				// Old nodes only fill the first slot of pairs already created from the new cell. A
				// pair whose first slot stays null stands for a node that exists only in the new
				// cell.
				reviewCycleNodeInstancePair.setFirst(oldReviewCycleNodeInstance);
			}
		}
		// Each pair is passed as (old, new). The old side may be null, the new side never is.
		for (Integer pos : reviewCycleNodeInstancePairsByNodePos.keySet()) {
			Pair<ReviewCycleNodeInstanceRelease, ReviewCycleNodeInstanceRelease> reviewCycleNodeInstancePair = reviewCycleNodeInstancePairsByNodePos
					.get(pos);
			updateReviewTasksOfNode((ReviewCycleNodeInstanceRelease) (reviewCycleNodeInstancePair.getFirst()),
					(ReviewCycleNodeInstanceRelease) (reviewCycleNodeInstancePair.getSecond()), newObjectList);
		}
	}

	/**
	 * Pairs the cell instances of the old and the new cycle by cell id and updates the review tasks of each cell.
	 * Cells are only processed if an old cycle is given.
	 * 
	 * @param oldReviewCycle old cycle
	 * @param newReviewCycle new cycle
	 * @param newObjectList
	 */
	@SuppressWarnings("unchecked")
	private void updateReviewTasksOfCycle(ReviewCycleInstanceRelease oldReviewCycle,
			ReviewCycleInstanceRelease newReviewCycle, ReleasedObjectList newObjectList)
	{
		Map newReviewCycleCellInstances = newReviewCycle.getReviewCycleCellInstances();
		// Old cells are matched to new cells by the id of their review cycle cell, not by instance
		// id.
		Map oldReviewCycleCellInstancesByCellId = new HashMap();
		Iterator it = null;

		// Without an old cycle the iterator stays null, so the loop below does nothing and no
		// review tasks are updated.
		if (oldReviewCycle != null) {
			Map oldReviewCycleCellInstances = oldReviewCycle.getReviewCycleCellInstances();
			it = oldReviewCycleCellInstances.values().iterator();
			while (it.hasNext()) {
				ReviewCycleCellInstanceRelease oldReviewCycleCellInstance = (ReviewCycleCellInstanceRelease) it
						.next();
				oldReviewCycleCellInstancesByCellId.put(oldReviewCycleCellInstance.getReviewCycleCell().getId(),
						oldReviewCycleCellInstance);
			}
			it = newReviewCycleCellInstances.values().iterator();
		}
		while (it != null && it.hasNext()) {
			ReviewCycleCellInstanceRelease newReviewCycleCellInstance = (ReviewCycleCellInstanceRelease) it.next();
			// A new cell with no old counterpart gets a null old cell. In that case
			// updateReviewTasksOfCell pairs all of its nodes with null.
			ReviewCycleCellInstanceRelease oldReviewCycleCellInstance = (ReviewCycleCellInstanceRelease) oldReviewCycleCellInstancesByCellId
					.get(newReviewCycleCellInstance.getReviewCycleCell().getId());
			updateReviewTasksOfCell(oldReviewCycleCellInstance, newReviewCycleCellInstance, newObjectList);
		}
	}

	/**
	 * Removes every task of the same document version that refers to the same review cycle node
	 * instance as the given task. The given task itself is included if the DAO lists it. Other
	 * task types, and tasks without a node instance id, are ignored.
	 */
	private void removeNodeTasks(DocumentVersionTask task) {
		if (!(task instanceof ReviewCycleNodeInstanceTaskQuery)) {
			return;
		}
		@SuppressWarnings("unchecked")
		List<Task> tasks = taskDAO.getAll(task.getDocumentVersion());
		Integer rid = ((ReviewCycleNodeInstanceTaskQuery) task).getReviewCycleNodeInstanceId();
		if (rid == null) {
			return;
		}
		for (Task delTask : tasks) {
			// Matching uses equals on the boxed ids, so tasks with a null node instance id never
			// match.
			if (delTask instanceof ReviewCycleNodeInstanceTaskQuery && rid.equals(((ReviewCycleNodeInstanceTaskQuery) delTask).getReviewCycleNodeInstanceId())) {
				removeTask(delTask.getId());
			}
		}
	}
	public void setProjectDAO(ProjectDAO dao) {
		this.projectDAO = dao;
	}
	public void setTaskDAO(TaskDAO dao) {
		this.taskDAO = dao;
	}

	public void setObjectPlannerDAO(ObjectPlannerDAO objectPlannerDAO) {
		this.objectPlannerDAO = objectPlannerDAO;
	}

	public void setReviewCycleNodeInstanceDAO(ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO) {
		this.reviewCycleNodeInstanceDAO = reviewCycleNodeInstanceDAO;
	}

	public void setReviewCycleCellConnectionEvaluator(ReviewCycleCellConnectionEvaluator eval) {
		this.reviewCycleCellConnectionEvaluator = eval;
	}

	public void setReviewCycleCellResultDAO(ReviewCycleCellResultDAO reviewCycleCellResultDAO) {
		this.reviewCycleCellResultDAO = reviewCycleCellResultDAO;
	}

	public void setReviewCycleOperations(ReviewCycleOperations reviewCycleOperations) {
		this.reviewCycleOperations = reviewCycleOperations;
	}

	public void setHolidayCalculatorFactory(HolidayCalculatorFactory holidayCalculatorFactory)
	{
		this.holidayCalculatorFactory = holidayCalculatorFactory;
	}


	public void setDocumentDAO(DocumentDAO documentDAO) {
		this.documentDAO = documentDAO;
	}
	
	public void setMailDAO(EMailDAO mailDAO) {
		this.mailDAO = mailDAO;
	}
	
	public void setProjectParticipationDAO(ProjectParticipationDAO projectParticipationDAO) {
		this.projectParticipationDAO = projectParticipationDAO;
	}
	public void setReviewCycleInstanceDAO(ReviewCycleInstanceDAO reviewCycleInstanceDAO) {
		this.reviewCycleInstanceDAO = reviewCycleInstanceDAO;
	}

	public void setReviewOperations(ReviewOperations reviewOperations) {
		this.reviewOperations = reviewOperations;
	}
	
	public void setObjectOperations(ObjectOperations objectOperations) {
		this.objectOperations = objectOperations;
	}
	
	public void setReviewCycleNodeResultDAO(ReviewCycleNodeResultDAO reviewCycleNodeResultDAO) {
		this.reviewCycleNodeResultDAO = reviewCycleNodeResultDAO;
	}
	
	public void setReviewCycleCellInstanceDAO(
			ReviewCycleCellInstanceDAO reviewCycleCellInstanceDAO) {
		this.reviewCycleCellInstanceDAO = reviewCycleCellInstanceDAO;
	}
	
	/**
	 * Groups consecutive attached review positions by project participation and generates one attached review task per group.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public int generateAttachedReviewTasks(DocumentVersion documentVersion, ReviewCycleNodeInstanceRelease nodeInstance, Collection<AttachedReviewCyclePositionImpl> attachedReviewPositions, Integer nodeResultId, boolean fixMissingTasks, boolean checkAndRestore) {
		int count = 0;

		Collection<AttachedReviewCyclePositionImpl> rps = null;
		if (attachedReviewPositions != null) {
			rps = attachedReviewPositions;
		} else {
			// When no positions are passed in, they are loaded for the node instance, so
			// nodeInstance must not be null in that case.
			rps = reviewCyclePositionDAO.get(null, nodeInstance.getReviewCycleNodeInstance(), documentVersion, null);
		}
		// An empty position collection leaves r null, skips the loop and returns 0.
		Iterator<AttachedReviewCyclePositionImpl> it = rps.iterator();
		AttachedReviewCyclePositionImpl r = it.hasNext() ? it.next() : null;
		
		while (r != null) {
			ProjectParticipation lastParticipation = r.getProjectParticipation();
			Map<Integer, AttachedReviewCyclePositionImpl> reviewCyclePositionReleases = new HashMap<Integer, AttachedReviewCyclePositionImpl>();
			// Only adjacent positions with the same participation id form one group. If one
			// participation appears in two separate runs, it gets two groups and two generate
			// calls, so the caller's order matters.
			while (r != null && r.getProjectParticipation().getId().equals(lastParticipation.getId())) {
				// Positions are keyed by their own id within a group, so a repeated position id is
				// kept once.
				reviewCyclePositionReleases.put(r.getId(), r);
				r = it.hasNext() ? it.next() : null;
			}
			boolean generated = generateAttachedReviewTask(documentVersion, lastParticipation, nodeInstance, reviewCyclePositionReleases, nodeResultId, fixMissingTasks, checkAndRestore);
			// The count covers only groups for which a task was actually generated, not the number
			// of groups.
			if (generated) {
				++count;
			}
		}
		
		return count;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Collection<ReviewTask> getAllReviewTasks() {
		return taskDAO.getAllReviewTasks();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Collection<AttachedReviewTask> getAllAttachedReviewTasks() {
		return taskDAO.getAllAttachedReviewTasks();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Collection<SelectCellConnectionTask> getAllSelectCellConnectionTasks() {
		return taskDAO.getAllSelectCellConnectionTasks();
	}
	
	@Override
	public SelectCellConnectionTask getSelectCellConnectionTask(Integer id) {
		return (SelectCellConnectionTask) taskDAO.get(id);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<SelectCellConnectionTask> getSelectCellConnectionTasks(Integer documentVersionId) {
		// Copied into a new list so the caller gets a modifiable List whatever collection type the
		// DAO returns.
		List tasks = new ArrayList();
		tasks.addAll(taskDAO.getAllSelectCellConnectionTasks(documentVersionId));
		return tasks;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<DocumentVersionTask> getTasksOfDocumentVersion(Integer documentVersionId) {
		// The result is ordered as attached review tasks, then review tasks, then select cell
		// connection tasks.
		List tasks = new ArrayList();
		tasks.addAll(taskDAO.getAllAttachedReviewTasksByDocumentVersion(documentVersionId));
		tasks.addAll(taskDAO.getAllReviewTasksByDocumentVersion(documentVersionId));
		tasks.addAll(taskDAO.getAllSelectCellConnectionTasks(documentVersionId));
		return tasks;
	}
	
	/**
	 * Returns the first review task of the document version, else the first attached review task, else the first
	 * select cell connection task, or null if there is none.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ReviewCycleTask getFirstTaskOfDocumentVersion(Integer documentVersionId) {
		List tasks = new ArrayList();
		tasks.addAll(taskDAO.getAllReviewTasksByDocumentVersion(documentVersionId));
		if(tasks.isEmpty()) {
			tasks.addAll(taskDAO.getAllAttachedReviewTasksByDocumentVersion(documentVersionId));
		}
		if(tasks.isEmpty()) {
			tasks.addAll(taskDAO.getAllSelectCellConnectionTasks(documentVersionId));
		}
		if (!tasks.isEmpty()) {
			return (ReviewCycleTask)tasks.get(0);
		}
		return null;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public ReviewCycleEntryTask getReviewCycleEntryTask(Integer documentId) {
		return taskDAO.getReviewCycleEntryTaskByDocument(documentId);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void deleteDocumentTasks(Integer documentId) {
		// Only the review cycle entry task of the document is removed here. Document version tasks
		// are not touched.
		Task t = taskDAO.getReviewCycleEntryTaskByDocument(documentId);
		if (t != null) {
			removeTask(t.getId());
		}
	}
	
	@Override
	public HolidayCalculatorFactory getHolidayCalculatorFactory() {
		return this.holidayCalculatorFactory;
	}

	@Override
	public Collection<TaskMonitoringResult> getTaskMonitoringResults() {
		return taskDAO.getTaskMonitoringResults();
	}

	@Override
	public void deleteAllTaskMonitoringResults() {
		taskDAO.deleteAllTaskMonitoringResults();
	}

	@Override
	public TaskMonitoringResult saveTaskMonitoringResult(TaskMonitoringResult res) {
		return taskDAO.save(res);
	}

	public void setReviewCyclePositionResultDAO(ReviewCyclePositionResultDAO reviewCyclePositionResultDAO) {
		this.reviewCyclePositionResultDAO = reviewCyclePositionResultDAO;
	}
	@Override
	public ReviewCyclePlottTask getReviewCyclePlottTask(Integer orderStepId) {
		
		return taskDAO.getReviewCyclePlottTask(orderStepId);
	}

	@Override
	public ReviewCyclePlottTaskDone getReviewCyclePlottTaskDone(
			Integer orderStepId) {
		return taskDAO.getReviewCyclePlottTaskDone(orderStepId);
	}
	@Override
	public Collection getPlottAcceptanceTasks(Integer plotOrderId) {
		return taskDAO.getPlotOrderAcceptanceTasksByPlotOrder(plotOrderId);
	}

	@Override
	public Collection getPlottAcceptanceTasksDone(Integer plotOrderId) {
		return taskDAO.getPlotOrderAcceptanceTasksDoneByPlotOrder(plotOrderId);
	}
	@Override
	public OriginalDocumentTask getOriginalDocumentTask(Integer orderStepId) {
		return taskDAO.getOriginalDocumentTask(orderStepId);
	}
	@Override
	public int getTabViewmode() {
		return tabViewmode;
	}

	public void setTabViewmode(int tabViewmode) {
		this.tabViewmode = tabViewmode;
	}
	@Override
	public Collection getReviewTasksOfDocumentVersion(Integer documentVersionId) {
		return taskDAO.getReviewTasksOfDocumentVersion(documentVersionId);
	}

	public void setDocumentVersionDAO(DocumentVersionDAO documentVersionDAO) {
		this.documentVersionDAO = documentVersionDAO;
	}
	public void setObjectListDAO(ObjectListDAO objectListDAO) {
		this.objectListDAO = objectListDAO;
	}
	

	/**
	 * <p>
	 * Checks the documents of the active document list of the sub project for missing or outdated
	 * plannerEntryTasks; generates or updates them if checkAndRestore is set.
	 * </p>	 
	 * 
	 * @return number of missing plannerEntryTasks
	 */
	@Override
	public int checkAndRestorePlannerEntryTasks(SubProject subProject, boolean checkAndRestore) {
		int countEt = 0;	
		ReleasedObjectList objectListRel = null;
		ReleasedDocumentList documentListRel = null;
			
		objectListRel = subProject.getActiveObjectList();
		// Without an active object list nothing is checked, even if a document list exists.
		if(objectListRel==null){			
			return 0;
		}		
		
		documentListRel = subProject.getActiveDocumentList();
		
		// no document list found
		if (documentListRel != null) {
			Collection<ReleasedDocument> documents = documentListRel.getDocuments().values();			
			for (ReleasedDocument document : documents) {

				// Invalidated documents are skipped before any of their planner data is read.
				if(document.getDocument().isInvalidated()) {
					continue;
				}
				ReleasedObjectPlanner objectPlannerRel = objectOperations.getReleasedObjectPlannerFromList(document.getObjectPlanner().getId(),objectListRel.getId());
				// These strings are only used for logging, but they are built for every
				// non-invalidated document. The object planner, its object, planner, organisation
				// and main participant person must therefore all be set.
				String object = document.getObjectPlanner().getObject().getCode() + " ["+ document.getObjectPlanner().getCode() + "]";
				String planner = document.getObjectPlanner().getPlanner().getOrganisation().getName() + " (" + document.getObjectPlanner().getPlanner().getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName() + ")"; 
				List docVersions = document.getDocumentVersionsSortedByVersion();	
								
				if( (objectPlannerRel != null) && (objectPlannerRel.getPlanner() != null) && (objectPlannerRel.getPlanner().getId()!=null)) { 
					
					// An entry task is only expected while the document has a start date and no
					// versions yet. Once a version exists, the document is neither counted nor
					// updated.
					if((document.getStartDate() != null)  && (docVersions.isEmpty()) ) {
						Calendar docsStartDate = Calendar.getInstance();
						docsStartDate.setTime(document.getStartDate());
						
						ReviewCycleEntryTask task = getReviewCycleEntryTask(document.getDocument().getId());
						if (task == null) {
							// Missing tasks are counted in check-only mode too, so the return
							// value is the same whether or not checkAndRestore is set.
							++countEt;
							log.info("++++++++ " + (checkAndRestore ? "generating " : "generating (only checkmode) ") + "missing plannerEntryTask for planner " + planner + " in object " + object + " to document " + document.getDocument().getName() + " (id="+document.getId()+")" + " documentListId="+ documentListRel.getId());
							if (checkAndRestore) {								
								generateReviewCycleEntryTask(objectPlannerRel, document.getDocument());
							}
						}
						else if (docsStartDate != null && !task.getEndDate().equals(docsStartDate)) {
							Date ddocsStartDate = docsStartDate.getTime();
							Date dtaskEndDate = task.getEndDate().getTime();	
							log.info((checkAndRestore ? "updating " : "updating (only checkmode) ") + "different dates of plannerEntryTask for planner " + planner + " in object " + object + " to document " + document.getDocument().getName() + " (id="+document.getId()+")" + " documentListId="+ documentListRel.getId() + ") docsStartDate="+ ddocsStartDate + ") taskEndDate="+dtaskEndDate);
							if (checkAndRestore) {
								// Date mismatches are fixed by updating all document tasks of the
								// document against the active object list, not just the entry
								// task.
								updateDocumentTasksOfDocument(document, objectListRel, subProject.getProject());
							}
						}
					}
				}							
			}	
		}		
		
		// Even with checkAndRestore false, this reports only the count of missing tasks, without
		// the word "restored".
		if (countEt>0) {
			log.info(countEt + " missing plannerEntryTask "+ (checkAndRestore ? "restored!" : "!"));
		}
		else {
			log.info("no missing plannerTasks found");
		}
		return countEt;
	}

	@Override
	public Task updateTask(Task task) {
			
		return taskDAO.update(task);
	}

	@Override
	public List getDocumentVersionTasksOfDocumentVersion(
			DocumentVersion version) {
		return taskDAO.getAll(version);
	}

	@Override
	public List getSelectCellConnectionTasksDoneByConnectionResult(
			Integer cellConnectionResultId) {
		return taskDAO.getSelectCellConnectionTasksDoneByConnectionResult(cellConnectionResultId);
	}

	@Override
	public ReviewCycleEntryTaskDone getReviewCycleEntryTaskDoneByEntryResult(
			Integer entryResultId) {
		return taskDAO.getReviewCycleEntryTaskDoneByEntryResult(entryResultId);
	}

	public void setReviewCyclePositionDAO(ReviewCyclePositionDAO reviewCyclePositionDAO) {
		this.reviewCyclePositionDAO = reviewCyclePositionDAO;
	}

}
