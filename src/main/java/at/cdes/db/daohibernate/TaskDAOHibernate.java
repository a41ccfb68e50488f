/*
 * Reads, saves, updates and deletes persisted task entities through the current Hibernate session,
 * and builds the queries behind task lists, late-task checks and date-range reports. Most lookups
 * build a Criteria on one concrete task class, filter it on projectParticipationId or on an id
 * reached through a chain of associations, and return the list; several finders run one query per
 * task class and concatenate the lists in a fixed order. Open tasks are filtered on "endDate" and
 * done tasks on "doneDate". Each method works on the session returned by getSession(), so callers
 * control the transaction around a series of calls.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.AttachedReviewTaskDone;
import at.cdes.bo.data.task.DocumentTask;
import at.cdes.bo.data.task.DocumentVersionTaskBase;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.data.task.OriginalDocumentTaskDone;
import at.cdes.bo.data.task.PlotOrderAcceptanceTask;
import at.cdes.bo.data.task.PlotOrderAcceptanceTaskDone;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCycleEntryTaskDone;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.bo.data.task.ReviewCyclePlottTaskDone;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.ReviewTaskDone;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.SelectCellConnectionTaskDone;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.data.task.TaskBase;
import at.cdes.bo.data.task.TaskMonitoringResult;
import at.cdes.db.dao.TaskDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;

public class TaskDAOHibernate extends HibernateDaoSupport implements TaskDAO {
	
	static Logger logger =Logger.getLogger(TaskDAOHibernate.class);
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#get(java.lang.Integer)
	 */
	public Task get(Integer id){
		// Loads through the TaskBase mapping, so any task subclass with this id is found;
		// Hibernate's get returns null when no row exists rather than throwing.
		return (Task) getSession().get(TaskBase.class,id);
	}
	

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#save(at.cdes.bo.data.task.Task)
	 */
	public Task save(Task cons){
		// save returns the generated identifier, which is used to fetch the task again through
		// get, so the caller receives the instance held by the session under that id.
		return get((Integer) getSession().save(cons));
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#update(at.cdes.bo.data.task.Task)
	 */
	public Task update(Task cons){
		// Reviewable tasks need extra handling so that the position releases held in the caller's
		// map end up in the map of the instance that is actually persisted.
		if (cons instanceof ReviewableTask) {
			// The release values are copied into a separate list before merging, because cons is
			// reassigned to the merged instance below and the loop then writes into that
			// instance's map.
			ArrayList<ReviewCyclePositionRelease> rcprs = new ArrayList<ReviewCyclePositionRelease>(((ReviewableTask)cons).getReviewCyclePositionReleases().values());			
			// merge copies the detached state onto a persistent instance and returns that
			// instance, which may be a different object from the argument.
			cons = (Task) getSession().merge(cons);
			// Each release is put back under its own id, so a release with an id already in the
			// map replaces the entry and the map never holds two entries for one id.
			for (ReviewCyclePositionRelease rcpr:rcprs) {
				((ReviewableTask)cons).getReviewCyclePositionReleases().put(rcpr.getId(), rcpr);
			}
			// The re-filled merged instance is then attached for update so the restored releases
			// are written with it.
			getSession().update(cons);
			return cons;
		}
		// Non-reviewable tasks are merged as they are; callers must keep using the returned
		// instance, not their argument.
		return (Task) getSession().merge(cons);
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#delete(java.lang.Integer)
	 */
	public void delete(Integer taskId){
		// The task is first loaded through the TaskBase mapping so the delete acts on the
		// persistent instance of whatever subclass carries this id.
		Task task = (Task) getSession().get(TaskBase.class,taskId);
		getSession().delete(task);
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllProjectParticipationSelectCellConnectionTodos(java.lang.Integer)
	 */
	public List getAllProjectParticipationSelectCellConnectionTodos(Integer ppid) {
		// Equality on projectParticipationId only; setCacheable lets Hibernate serve repeated
		// calls with the same id from the query cache where one is configured.
		return getSession().createCriteria(SelectCellConnectionTask.class).
			add(Restrictions.eq("projectParticipationId",ppid)).setCacheable(true).list();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllProjectParticipationReviewTodos(java.lang.Integer)
	 */
	public List getAllProjectParticipationReviewTodos(Integer ppid) {
		return getSession().createCriteria(ReviewTask.class).
			add(Restrictions.eq("projectParticipationId",ppid)).setCacheable(true).list();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getProjectParticipationReviewTodos(java.lang.Integer, java.lang.Integer, java.lang.Integer)
	 */
	public List getProjectParticipationReviewTodos(Integer ppid, Integer nodeInstanceId, Integer documentVersionId) {
		// All three filters are combined with AND: participation, review cycle node instance, and
		// the id of the joined documentVersion association.
		Criteria crit = getSession().createCriteria(ReviewTask.class);
		crit.add(Restrictions.eq("projectParticipationId",ppid));
		crit.add(Restrictions.eq("reviewCycleNodeInstanceId", nodeInstanceId));
		// createCriteria opens a join on the association, and idEq on that sub-criteria compares
		// the primary key of the joined document version.
		crit.createCriteria("documentVersion").add(Restrictions.idEq(documentVersionId));
		return crit.setCacheable(true).list();
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAll(at.cdes.bo.data.document.DocumentVersion)
	 */
	public List getAll(DocumentVersion version) {
		// Queries the DocumentVersionTaskBase mapping, so every task subclass tied to a document
		// version is returned; version must not be null because its id is read directly.
		return getSession().
			createCriteria(DocumentVersionTaskBase.class).
			createCriteria("documentVersion").
			add(Restrictions.idEq(version.getId())).list();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllReviewTasksByDocument(java.lang.Integer)
	 */
	public List getAllReviewTasksByDocument(Integer documentId){
		// Walks ReviewTask to documentVersion to document and matches on the document's id, so
		// review tasks of every version of that document are returned.
		return getSession().
			createCriteria(ReviewTask.class).
			createCriteria("documentVersion").
			createCriteria("document").
			add(Restrictions.idEq(documentId)).list();
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllAttachedReviewTasksByDocument(java.lang.Integer)
	 */
	public Collection<AttachedReviewTask> getAllAttachedReviewTasksByDocument(Integer documentId){
		// The same two-level join as the review-task lookup, applied to attached review tasks.
		return getSession().
			createCriteria(AttachedReviewTask.class).
			createCriteria("documentVersion").
			createCriteria("document").
			add(Restrictions.idEq(documentId)).list();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllProjectParticipationAttachedReviewTodos(java.lang.Integer)
	 */
	public List<AttachedReviewTask> getAllProjectParticipationAttachedReviewTodos(Integer ppId){
		// Returned from the query cache where available, like the other participation to-do
		// lookups.
		return getSession().createCriteria(AttachedReviewTask.class)
				.add(Restrictions.eq("projectParticipationId", ppId)).setCacheable(true).list();
	}
	
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getProjectParticipationAttachedReviewTodos(java.lang.Integer, java.lang.Integer, java.lang.Integer)
	 */
	public List<AttachedReviewTask> getProjectParticipationAttachedReviewTodos(Integer ppid, Integer nodeInstanceId, Integer documentVersionId) {
		// Matches on participation, node instance and document version together, mirroring the
		// query for plain review tasks.
		Criteria crit = getSession().createCriteria(AttachedReviewTask.class);
		crit.add(Restrictions.eq("projectParticipationId",ppid));
		crit.add(Restrictions.eq("reviewCycleNodeInstanceId", nodeInstanceId));
		crit.createCriteria("documentVersion").add(Restrictions.idEq(documentVersionId));
		return crit.setCacheable(true).list();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllReviewTasks()
	 */
	public Collection<ReviewTask> getAllReviewTasks() {
		// Loads every row of the mapped class with no filter.
		return loadAllHibernate(ReviewTask.class);
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllAttachedReviewTasks()
	 */
	public Collection<AttachedReviewTask> getAllAttachedReviewTasks() {
		return loadAllHibernate(AttachedReviewTask.class);
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllSelectCellConnectionTasks()
	 */
	public Collection<SelectCellConnectionTask> getAllSelectCellConnectionTasks() {
		return loadAllHibernate(SelectCellConnectionTask.class);
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllAttachedReviewTasksByDocumentVersion(java.lang.Integer)
	 */
	public Collection<? extends Task> getAllAttachedReviewTasksByDocumentVersion(Integer docVersionId) {
		// HQL with one positional parameter bound to the document version id; the path
		// documentVersion.id compares the foreign key of the association.
		List<? extends Task> res = findHibernate("from AttachedReviewTask where documentVersion.id = ?", docVersionId);
		return res;
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllReviewTasksByDocumentVersion(java.lang.Integer)
	 */
	public Collection<? extends Task> getAllReviewTasksByDocumentVersion(Integer docVersionId) {
		List<? extends Task> res = findHibernate("from ReviewTask where documentVersion.id = ?", docVersionId);
		return res;
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllSelectCellConnectionTasks(java.lang.Integer)
	 */
	public Collection<? extends Task> getAllSelectCellConnectionTasks(Integer docVersionId) {
		List<? extends Task> res = findHibernate("from SelectCellConnectionTask where documentVersion.id = ?", docVersionId);
		return res;
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getReviewCycleEntryTaskByDocument(java.lang.Integer)
	 */
	public ReviewCycleEntryTask getReviewCycleEntryTaskByDocument(Integer documentId) {
		// uniqueResult returns null when no entry task belongs to the document and throws when
		// more than one does, so one entry task per document is assumed.
		return (ReviewCycleEntryTask) getSession().createCriteria(ReviewCycleEntryTask.class)
				.createCriteria("document")
				.add(Restrictions.idEq(documentId)).uniqueResult();
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllProjectParticipationReviewCycleEntryTodos(java.lang.Integer)
	 */
	public List<ReviewCycleEntryTask> getAllProjectParticipationReviewCycleEntryTodos(Integer ppId){
		return getSession().createCriteria(ReviewCycleEntryTask.class)
			.add(Restrictions.eq("projectParticipationId", ppId)).setCacheable(true).list();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getObjectPlannerPlannerReviewCycleEntryTodos(java.lang.Integer, java.lang.Integer)
	 */
	public List getObjectPlannerPlannerReviewCycleEntryTodos(Integer ppid, Integer objectPlannerId) {
		// Restricts by participation and by the primary key of the joined objectPlanner
		// association.
		Criteria crit = getSession().createCriteria(ReviewCycleEntryTask.class);
		crit.add(Restrictions.eq("projectParticipationId",ppid));
		crit.createCriteria("objectPlanner").add(Restrictions.idEq(objectPlannerId));
		return crit.setCacheable(true).list();
	}

	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getTaskMonitoringResults()
	 */
	public Collection<TaskMonitoringResult> getTaskMonitoringResults() {
		return loadAllHibernate(TaskMonitoringResult.class);
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#deleteAllTaskMonitoringResults()
	 */
	public void deleteAllTaskMonitoringResults() {
		// Loads the whole monitoring-result table first and hands the collection to the bulk
		// delete helper, so every row is read into memory before removal.
		deleteAllHibernate(getTaskMonitoringResults());
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#save(at.cdes.bo.data.task.TaskMonitoringResult)
	 */
	public TaskMonitoringResult save(TaskMonitoringResult res) {
		// Saves the result and loads it again by the generated id, like save(Task).
		Integer id = (Integer) getSession().save(res);
		return (TaskMonitoringResult) getSession().get(TaskMonitoringResult.class, id);
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllProjectParticipationReviewCyclePlottTodos(java.lang.Integer)
	 */
	public Collection<ReviewCyclePlottTask> getAllProjectParticipationReviewCyclePlottTodos(Integer projectParticipationId) {
		// Participation filter with the query cache enabled; the raw list is cast to the typed
		// collection.
		return (Collection<ReviewCyclePlottTask>) getSession().createCriteria(ReviewCyclePlottTask.class)
				.add(Restrictions.eq("projectParticipationId", projectParticipationId))
				.setCacheable(true).list();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getReviewCyclePlottTask(java.lang.Integer)
	 */
	public ReviewCyclePlottTask getReviewCyclePlottTask(Integer orderStepId) {
		// The plot task is located through its orderStep association; uniqueResult assumes at most
		// one such task per order step and returns null when none exists.
		Criteria crit = getSession().createCriteria(ReviewCyclePlottTask.class);
		crit.createCriteria("orderStep").add(Restrictions.idEq(orderStepId));
		return (ReviewCyclePlottTask) crit.uniqueResult();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getReviewCyclePlottTaskDone(java.lang.Integer)
	 */
	public ReviewCyclePlottTaskDone getReviewCyclePlottTaskDone(Integer orderStepId) {
		// Same lookup as for the open plot task, but on the done class, so it finds the record
		// left after the task was completed.
		Criteria crit = getSession().createCriteria(ReviewCyclePlottTaskDone.class);
		crit.createCriteria("orderStep").add(Restrictions.idEq(orderStepId));
		return (ReviewCyclePlottTaskDone) crit.uniqueResult();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllProjectParticipationOriginalDocumentTodos(java.lang.Integer)
	 */
	public Collection<OriginalDocumentTask> getAllProjectParticipationOriginalDocumentTodos(Integer projectParticipationId){
		// Participation filter on original-document tasks, cached like the other to-do lists.
		return (Collection<OriginalDocumentTask>) getSession().createCriteria(OriginalDocumentTask.class)
			.add(Restrictions.eq("projectParticipationId", projectParticipationId)).setCacheable(true).list();
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getOriginalDocumentTask(java.lang.Integer)
	 */
	public OriginalDocumentTask getOriginalDocumentTask(Integer orderStepId) {
		// Found through orderStep; null when the step has no open original-document task.
		Criteria crit = getSession().createCriteria(OriginalDocumentTask.class);
		crit.createCriteria("orderStep").add(Restrictions.idEq(orderStepId));
		return (OriginalDocumentTask) crit.uniqueResult();
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getOriginalDocumentTaskDone(java.lang.Integer)
	 */
	public OriginalDocumentTaskDone getOriginalDocumentTaskDone(Integer orderStepId) {
		// Done counterpart of the original-document lookup, also keyed by order step.
		Criteria crit = getSession().createCriteria(OriginalDocumentTaskDone.class);
		crit.createCriteria("orderStep").add(Restrictions.idEq(orderStepId));
		return (OriginalDocumentTaskDone) crit.uniqueResult();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getObjectPlannerPlannerSelectCellConnectionTodos(java.lang.Integer, java.lang.Integer)
	 */
	public Collection getObjectPlannerPlannerSelectCellConnectionTodos(Integer plannerId, Integer objectPlannerId) {
		// Same shape as the entry-task lookup for an object planner, here for cell connection
		// tasks; plannerId is compared against projectParticipationId.
		Criteria crit = getSession().createCriteria(SelectCellConnectionTask.class);
		crit.add(Restrictions.eq("projectParticipationId",plannerId));
		crit.createCriteria("objectPlanner").add(Restrictions.idEq(objectPlannerId));
		return crit.setCacheable(true).list();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getReviewTasksOfDocumentVersion(java.lang.Integer)
	 */
	public Collection getReviewTasksOfDocumentVersion(Integer docVersionId) {
		// No query cache here, unlike the participation to-do lists, so every call hits the
		// database.
		Criteria crit = getSession().createCriteria(ReviewTask.class);
		crit.createCriteria("documentVersion").add(Restrictions.idEq(docVersionId));
		return crit.list();
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getReviewTasksOfDocumentVersionAndNodeInstance(java.lang.Integer, java.lang.Integer)
	 */
	public Collection getReviewTasksOfDocumentVersionAndNodeInstance(Integer docVersionId, Integer nodeInstanceId) {
		// Narrows the document-version lookup to one review cycle node instance.
		Criteria crit = getSession().createCriteria(ReviewTask.class);
		crit.createCriteria("documentVersion").add(Restrictions.idEq(docVersionId));
		crit.add(Restrictions.eq("reviewCycleNodeInstanceId", nodeInstanceId));
		return crit.list();
	}	

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getSelectCellConnectionTasksDoneByConnectionResult(java.lang.Integer)
	 */
	public List getSelectCellConnectionTasksDoneByConnectionResult(Integer cellConnectionResultId) {
		// Joins the done task's reviewCycleCellConnectionResult and matches its primary key; the
		// result can hold several done tasks.
		Criteria crit = getSession().createCriteria(SelectCellConnectionTaskDone.class);
		crit.createCriteria("reviewCycleCellConnectionResult").add(Restrictions.idEq(cellConnectionResultId));
		return crit.setCacheable(true).list();
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getReviewCycleEntryTaskDoneByEntryResult(java.lang.Integer)
	 */
	public ReviewCycleEntryTaskDone getReviewCycleEntryTaskDoneByEntryResult(Integer entryResultId) {
		// uniqueResult assumes a single done entry task per entry result and returns null when
		// there is none.
		Criteria crit = getSession().createCriteria(ReviewCycleEntryTaskDone.class);
		crit.createCriteria("reviewCycleEntryResult").add(Restrictions.idEq(entryResultId));
		return (ReviewCycleEntryTaskDone) crit.uniqueResult();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllPlotOrderAcceptanceTodos(java.lang.Integer)
	 */
	public List getAllPlotOrderAcceptanceTodos(Integer ppid) {	
		// Plot-order acceptance to-dos of one participation, cached.
		return getSession().createCriteria(PlotOrderAcceptanceTask.class)
				.add(Restrictions.eq("projectParticipationId",ppid)).setCacheable(true).list();
		
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getPlotOrderAcceptanceTasksByPlotOrder(java.lang.Integer)
	 */
	public List<PlotOrderAcceptanceTask> getPlotOrderAcceptanceTasksByPlotOrder(Integer plotOrderId){
		// All acceptance tasks hanging off one plot order, across all participations.
		Criteria crit = getSession().createCriteria(PlotOrderAcceptanceTask.class);
		crit.createCriteria("order").add(Restrictions.idEq(plotOrderId));
		return crit.list();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getPlotOrderAcceptanceTasksDoneByPlotOrder(java.lang.Integer)
	 */
	public List<PlotOrderAcceptanceTaskDone> getPlotOrderAcceptanceTasksDoneByPlotOrder(Integer plotOrderId){
		// Done acceptance tasks of one plot order, found through the same order association.
		Criteria crit = getSession().createCriteria(PlotOrderAcceptanceTaskDone.class);
		crit.createCriteria("order").add(Restrictions.idEq(plotOrderId));
		return crit.list();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getPlotOrderAcceptanceTaskByPlotOrderAndParticipation(java.lang.Integer, java.lang.Integer)
	 */
	public PlotOrderAcceptanceTask getPlotOrderAcceptanceTaskByPlotOrderAndParticipation(Integer plotOrderId, Integer projectParticipationId){
		// Combines plot order and participation; uniqueResult assumes one open acceptance task per
		// participation and order.
		Criteria crit = getSession().createCriteria(PlotOrderAcceptanceTask.class);
		crit.createCriteria("order").add(Restrictions.idEq(plotOrderId));
		crit.add(Restrictions.eq("projectParticipationId",projectParticipationId));
		return (PlotOrderAcceptanceTask) crit.uniqueResult();
	}
	
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllLateReviewTasks(java.util.Calendar, java.lang.Integer)
	 */
	@SuppressWarnings("unchecked")
	public List getAllLateReviewTasks(Calendar deadline, Integer projectId) {
		// Review tasks and attached review tasks live in separate mappings, so two queries are
		// built and their results concatenated below.
		Criteria critReviewTask = getSession().createCriteria(ReviewTask.class);
		// With a null projectId no project join is added and late tasks of all projects are
		// returned.
		if (projectId != null) {
			// The project is reached through documentVersion, document, documentList, subProject
			// and project, each step an inner join.
			critReviewTask.createCriteria("documentVersion").createCriteria("document").createCriteria("documentList")
				.createCriteria("subProject").createCriteria("project").add(Restrictions.idEq(projectId));
		}
		// Strictly earlier than the deadline: a task whose endDate equals the deadline is not
		// late.
		critReviewTask.add(Restrictions.lt("endDate", deadline));
		
		// The attached review task query repeats the same join chain and deadline filter.
		Criteria critAttachedReviewTask = getSession().createCriteria(AttachedReviewTask.class);
		if (projectId != null) {
			critAttachedReviewTask.createCriteria("documentVersion").createCriteria("document").createCriteria("documentList")
				.createCriteria("subProject").createCriteria("project").add(Restrictions.idEq(projectId));
		}
		critAttachedReviewTask.add(Restrictions.lt("endDate", deadline));
		
		// Review tasks come first in the result, then attached review tasks; nothing is
		// de-duplicated or sorted.
		List<Task> results = new ArrayList<Task>();
		results.addAll(critReviewTask.list());
		results.addAll(critAttachedReviewTask.list());
		return results;
	}		
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllLateUploadTasks(java.util.Calendar, java.lang.Integer)
	 */
	@SuppressWarnings("unchecked")
	public List getAllLateUploadTasks(Calendar deadline, Integer projectId) {
		
		// Entry tasks hang directly on a document, so their project chain starts at document
		// instead of documentVersion.
		Criteria ReviewCycleEntryTask1 = getSession().createCriteria(ReviewCycleEntryTask.class);
		if (projectId != null) {
			ReviewCycleEntryTask1.createCriteria("document").createCriteria("documentList")
				.createCriteria("subProject").createCriteria("project").add(Restrictions.idEq(projectId));
		}
		ReviewCycleEntryTask1.add(Restrictions.lt("endDate", deadline));

		// Cell connection tasks belong to a document version, so their chain starts one level
		// higher than for entry tasks.
		Criteria SelectCellConnectionTask1 = getSession().createCriteria(SelectCellConnectionTask.class);
		if (projectId != null) {
			SelectCellConnectionTask1.createCriteria("documentVersion").createCriteria("document").createCriteria("documentList")
				.createCriteria("subProject").createCriteria("project").add(Restrictions.idEq(projectId));
		}
		// Same strict deadline comparison on endDate as for review tasks.
		SelectCellConnectionTask1.add(Restrictions.lt("endDate", deadline));
		
		// Entry tasks are listed before cell connection tasks.
		List<Task> results = new ArrayList<Task>();
		results.addAll(ReviewCycleEntryTask1.list());
		results.addAll(SelectCellConnectionTask1.list());
		return results;
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAttachedReviewTasksOfReviewCycleInstance(at.cdes.bo.data.cycle.ReviewCycleInstance)
	 */
	public List getAttachedReviewTasksOfReviewCycleInstance(ReviewCycleInstance rci){
		// Collects attached review tasks by walking the cycle's cell instances and each cell's
		// node instances held in memory.
		List tasks = new ArrayList();
		
		Collection<ReviewCycleCellInstance> rccis = rci.getReviewCycleCellInstances().values();
		for (ReviewCycleCellInstance rcci:rccis){
			Collection<ReviewCycleNodeInstance> rcnis = rcci.getReviewCycleNodeInstances().values();
			for (ReviewCycleNodeInstance rcni:rcnis){
				// One query runs per node instance, so a cycle with 3 cells of 4 nodes each issues
				// 12 queries; results are appended in map iteration order.
				Criteria crit = getSession().createCriteria(AttachedReviewTask.class);
				crit.add(Restrictions.eq("reviewCycleNodeInstanceId", rcni.getId()));
				tasks.addAll(crit.list());
			}
		}
		
		return tasks;
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getSelectCellConnectionTasksForDocument(java.lang.Integer)
	 */
	public List<SelectCellConnectionTask> getSelectCellConnectionTasksForDocument(Integer documentImplId) {

		// Reaches the document through documentVersion, so tasks on every version of the document
		// are included.
		Criteria crit = getSession().createCriteria(SelectCellConnectionTask.class);
		crit.createCriteria("documentVersion").createCriteria("document").add(Restrictions.idEq(documentImplId));
		return crit.list();
		
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllTasksOfProject(java.lang.Integer)
	 */
	@SuppressWarnings("unchecked")
	public List<Task> getAllTasksOfProject(Integer projectId){
		// Tasks tied to a document and tasks tied to a document version are separate hierarchies,
		// each reaching the project through its own join chain.
		Criteria critDocumentTask = getSession().createCriteria(DocumentTask.class);
		critDocumentTask.createCriteria("document").createCriteria("documentList")
			.createCriteria("subProject").createCriteria("project").add(Restrictions.idEq(projectId));
		
		Criteria critDocumentVersionTask = getSession().createCriteria(DocumentVersionTaskBase.class);
		critDocumentVersionTask.createCriteria("documentVersion").createCriteria("document").createCriteria("documentList")
			.createCriteria("subProject").createCriteria("project").add(Restrictions.idEq(projectId));
		
		// Document tasks are listed first, then document-version tasks, without sorting.
		List<Task> results = new ArrayList<Task>();
		results.addAll(critDocumentTask.list());
		results.addAll(critDocumentVersionTask.list());
		
		return results;
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#hasPlotTasks(java.lang.Integer)
	 */
	public boolean hasPlotTasks(Integer projectParticipationId){
		// Plot tasks are checked first and the method returns as soon as one query finds a row;
		// the acceptance query runs only when there are no plot tasks.
		Criteria crit1 = getSession().createCriteria(ReviewCyclePlottTask.class);
		crit1.add(Restrictions.like("projectParticipationId", projectParticipationId));
		// The full result list is loaded just to test whether it is empty.
		if (!crit1.list().isEmpty()) return true;
		
		Criteria crit2 = getSession().createCriteria(PlotOrderAcceptanceTask.class);
		crit2.add(Restrictions.like("projectParticipationId", projectParticipationId));
		if (!crit2.list().isEmpty()) return true;
		
		// Reached only when neither task class has a matching row.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllPlottTasksOfProject(java.lang.Integer)
	 */
	public List getAllPlottTasksOfProject(Integer projectId){
		// Plot tasks are tied to a project through their order, not through a document.
		Criteria crit = getSession().createCriteria(ReviewCyclePlottTask.class);
		crit.createCriteria("order").createCriteria("project").add(Restrictions.idEq(projectId));
		return crit.list();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllAttachedReviewTasksByParticipation(java.lang.Integer)
	 */
	public List<AttachedReviewTask> getAllAttachedReviewTasksByParticipation(Integer projectParticipationId){
		// Not cached, unlike getAllProjectParticipationAttachedReviewTodos, so it always reads
		// current rows.
		Criteria crit = getSession().createCriteria(AttachedReviewTask.class);
		crit.add(Restrictions.like("projectParticipationId", projectParticipationId));
		return crit.list();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllDeletableTasksOfSubProject(java.lang.Integer)
	 */
	@SuppressWarnings("unchecked")
	public List<Task> getAllDeletableTasksOfSubProject(Integer subProjectId){
		// Tasks are gathered through the object planner chain objectPlanner, object, objectList,
		// subProject rather than through documents.
		List<Task> allTasks = new ArrayList<Task>();
		Criteria crit1 = getSession().createCriteria(DocumentTask.class);
		crit1.createCriteria("objectPlanner").createCriteria("object").createCriteria("objectList")
			.createCriteria("subProject").add(Restrictions.idEq(subProjectId));
		allTasks.addAll(crit1.list());
		Criteria crit2 = getSession().createCriteria(DocumentVersionTaskBase.class);
		crit2.createCriteria("objectPlanner").createCriteria("object").createCriteria("objectList")
		.createCriteria("subProject").add(Restrictions.idEq(subProjectId));
		allTasks.addAll(crit2.list());		
		
		List<Task> allOpenTasks = new ArrayList<Task>();
		
		// Only tasks of the six listed open task classes are kept; a task of any class outside
		// this list, including any done class found by the queries, is dropped.
		for (Task task : allTasks) {
			if (task instanceof ReviewCycleEntryTask || 
					task instanceof SelectCellConnectionTask ||
					task instanceof ReviewTask ||
					task instanceof AttachedReviewTask ||
					task instanceof OriginalDocumentTask ||
					task instanceof PlotOrderAcceptanceTask) {
				allOpenTasks.add(task);
			}
		}
		return allOpenTasks;
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#isAttachedPositionResult(java.lang.Integer)
	 */
	public boolean isAttachedPositionResult(Integer reviewCyclePositionResultId) {
		// Joins the collection reviewCyclePositionResults of done attached review tasks; a match
		// on the position result id means some done task holds it.
		Criteria crit = getSession().createCriteria(AttachedReviewTaskDone.class);
		crit.createCriteria("reviewCyclePositionResults").add(Restrictions.idEq(reviewCyclePositionResultId));
		return !crit.list().isEmpty();
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllTasksBySubProject(java.lang.Integer)
	 */
	@SuppressWarnings("unchecked")
	public List<Task> getAllTasksBySubProject(Integer subProjectId){
		// Same two queries as the deletable-task lookup, but every task found is returned without
		// filtering by type.
		List<Task> allTasks = new ArrayList<Task>();
		Criteria crit1 = getSession().createCriteria(DocumentTask.class);
		crit1.createCriteria("objectPlanner").createCriteria("object").createCriteria("objectList")
			.createCriteria("subProject").add(Restrictions.idEq(subProjectId));
		allTasks.addAll(crit1.list());
		Criteria crit2 = getSession().createCriteria(DocumentVersionTaskBase.class);
		crit2.createCriteria("objectPlanner").createCriteria("object").createCriteria("objectList")
		.createCriteria("subProject").add(Restrictions.idEq(subProjectId));
		allTasks.addAll(crit2.list());		
		return allTasks;
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllDoneTasksBetween(java.lang.Integer, java.util.Date, java.util.Date)
	 */
	public List<Task> getAllDoneTasksBetween(Integer projectParticipationId, Date fromDate, Date untilDate) {
		// The Date bounds are converted to Calendar because the done tasks' doneDate is compared
		// with Calendar values; a null bound stays null.
		Calendar from = null;
		Calendar until = null;
		
		if (fromDate != null) {
		    from = Calendar.getInstance();
			from.setTime(fromDate);
		}
		
		if (untilDate != null) {
			until = Calendar.getInstance();
			until.setTime(untilDate);
		}
		
		List<Task> doneTasks = new ArrayList<Task>();
		
		// ReviewTaskDone
		Criteria critReviewTasks = getSession().createCriteria(ReviewTaskDone.class);	
		critReviewTasks.add(Restrictions.eq("projectParticipationId", projectParticipationId));
		// With both bounds BETWEEN is used, which includes both ends; with one bound the
		// comparison is strict, so a task done exactly at fromDate is included when untilDate is
		// also given but excluded when it is not.
		if (from != null && until != null) {
			critReviewTasks.add(Restrictions.between("doneDate", from, until));
		} else if (from != null) {
			// No date restriction is added when both bounds are null, so every done task of the
			// participation is returned.
			critReviewTasks.add(Restrictions.gt("doneDate", from));
		} else if (until != null) {
			critReviewTasks.add(Restrictions.lt("doneDate", until));
		}
		doneTasks.addAll(critReviewTasks.list());
		
		// AttachedReviewTaskDone
		Criteria critAttachedReviewTasks = getSession().createCriteria(AttachedReviewTaskDone.class);	
		critAttachedReviewTasks.add(Restrictions.eq("projectParticipationId", projectParticipationId));
		if (from != null && until != null) {
			critAttachedReviewTasks.add(Restrictions.between("doneDate", from, until));
		} else if (from != null) {
			critAttachedReviewTasks.add(Restrictions.gt("doneDate", from));
		} else if (until != null) {
			critAttachedReviewTasks.add(Restrictions.lt("doneDate", until));
		}
		doneTasks.addAll(critAttachedReviewTasks.list());		

		// ReviewCycleEntryTaskDone
		Criteria critEntryTasks = getSession().createCriteria(ReviewCycleEntryTaskDone.class);	
		critEntryTasks.add(Restrictions.eq("projectParticipationId", projectParticipationId));
		if (from != null && until != null) {
			critEntryTasks.add(Restrictions.between("doneDate", from, until));
		} else if (from != null) {
			critEntryTasks.add(Restrictions.gt("doneDate", from));
		} else if (until != null) {
			critEntryTasks.add(Restrictions.lt("doneDate", until));
		}
		doneTasks.addAll(critEntryTasks.list());

		// SelectCellConnectionTaskDone
		Criteria critCellConnectionTasks = getSession().createCriteria(SelectCellConnectionTaskDone.class);
		critCellConnectionTasks.add(Restrictions.eq("projectParticipationId", projectParticipationId));
		if (from != null && until != null) {
			critCellConnectionTasks.add(Restrictions.between("doneDate", from, until));
		} else if (from != null) {
			critCellConnectionTasks.add(Restrictions.gt("doneDate", from));
		} else if (until != null) {
			critCellConnectionTasks.add(Restrictions.lt("doneDate", until));
		}
		doneTasks.addAll(critCellConnectionTasks.list());
		
		// OriginalDocumentTaskDone
		Criteria critOriginalDocumentTasks = getSession().createCriteria(OriginalDocumentTaskDone.class);	
		critOriginalDocumentTasks.add(Restrictions.eq("projectParticipationId", projectParticipationId));
		if (from != null && until != null) {
			critOriginalDocumentTasks.add(Restrictions.between("doneDate", from, until));
		} else if (from != null) {
			critOriginalDocumentTasks.add(Restrictions.gt("doneDate", from));
		} else if (until != null) {
			critOriginalDocumentTasks.add(Restrictions.lt("doneDate", until));
		}
		doneTasks.addAll(critOriginalDocumentTasks.list());
		
		// PlotOrderAcceptanceTaskDone
		Criteria critPlotOrderAcceptanceTasks = getSession().createCriteria(PlotOrderAcceptanceTaskDone.class);	
		critPlotOrderAcceptanceTasks.add(Restrictions.eq("projectParticipationId", projectParticipationId));
		if (from != null && until != null) {
			critPlotOrderAcceptanceTasks.add(Restrictions.between("doneDate", from, until));
		} else if (from != null) {
			critPlotOrderAcceptanceTasks.add(Restrictions.gt("doneDate", from));
		} else if (until != null) {
			critPlotOrderAcceptanceTasks.add(Restrictions.lt("doneDate", until));
		}
		doneTasks.addAll(critPlotOrderAcceptanceTasks.list());
		
		// ReviewCyclePlottTaskDone
		Criteria critPlotTasks = getSession().createCriteria(ReviewCyclePlottTaskDone.class);	
		critPlotTasks.add(Restrictions.eq("projectParticipationId", projectParticipationId));
		if (from != null && until != null) {
			critPlotTasks.add(Restrictions.between("doneDate", from, until));
		} else if (from != null) {
			critPlotTasks.add(Restrictions.gt("doneDate", from));
		} else if (until != null) {
			critPlotTasks.add(Restrictions.lt("doneDate", until));
		}
		doneTasks.addAll(critPlotTasks.list());	
		
		return doneTasks;
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllSignatureFolderReviewTasksForSubProject(java.lang.Integer)
	 */
	@SuppressWarnings("unchecked")
	public List<ReviewTask> getAllSignatureFolderReviewTasksForSubProject(Integer subProjectId) {
		// Review tasks of one subproject whose taskStatus equals the signature-folder constant.
		Criteria crit = getSession().createCriteria(ReviewTask.class);
		crit.createCriteria("documentVersion").createCriteria("document").createCriteria("documentList")
			.createCriteria("subProject").add(Restrictions.idEq(subProjectId));
		// Only ReviewTask is queried; attached review tasks are not part of this result.
		crit.add(Restrictions.eq("taskStatus", ReviewableTask.TASK_IN_SIGNATURE_FOLDER));
		return crit.list();
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllTasksBetweenDates(java.util.List, java.util.Date, java.util.Date, int)
	 */
	public List<Task> getAllTasksBetweenDates(List<Integer> participationIds, Date fromDate, Date untilDate, int status) {
		// A null Date leaves the matching bound open in the internal query.
		Calendar from = null;
		Calendar until = null;
	
		if (fromDate != null) {
			from = Calendar.getInstance();
			from.setTime(fromDate);
		}
	
		if (untilDate != null) {
			until = Calendar.getInstance();
			until.setTime(untilDate);
		}
	
		List<Task> ret = new ArrayList();
	
		// status is a primitive int, so it is boxed and never null here: the two review task
		// classes are always filtered on taskStatus.
		ret.addAll(getTasksBetweenDatesInternal(ReviewTask.class, participationIds, from, until, status));
		ret.addAll(getTasksBetweenDatesInternal(AttachedReviewTask.class, participationIds, from, until, status));
	
		// When the caller asks for the signature-folder status, only the two review task classes
		// can match, so the other classes are not queried.
		if (status != ReviewableTask.TASK_IN_SIGNATURE_FOLDER) { 
			// Entry and cell connection tasks get the date bounds but null status, so no status
			// filter is applied to them.
			ret.addAll(getTasksBetweenDatesInternal(ReviewCycleEntryTask.class, participationIds, from, until, null));
			ret.addAll(getTasksBetweenDatesInternal(SelectCellConnectionTask.class, participationIds, from, until, null));

			// Original-document, plot-order acceptance and plot tasks are added only when no date
			// bound was given, and then with no date or status filter.
			if (fromDate == null && untilDate == null) {
				ret.addAll(getTasksBetweenDatesInternal(OriginalDocumentTask.class, participationIds, null, null, null)); 
				ret.addAll(getTasksBetweenDatesInternal(PlotOrderAcceptanceTask.class, participationIds, null, null, null));
				ret.addAll(getTasksBetweenDatesInternal(ReviewCyclePlottTask.class, participationIds, null, null, null));
			}

		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getAllDoneTasksBetweenDates(java.util.List, java.util.Date, java.util.Date)
	 */
	public List<Task> getAllDoneTasksBetweenDates(List<Integer> participationIds, Date fromDate, Date untilDate) {
		// Converts the optional bounds like the other date-range methods.
		Calendar from = null;
		Calendar until = null;
	
		if (fromDate != null) {
			from = Calendar.getInstance();
			from.setTime(fromDate);
		}
	
		if (untilDate != null) {
			until = Calendar.getInstance();
			until.setTime(untilDate);
		}
	
		List<Task> ret = new ArrayList();
	
		// Seven done classes are queried in turn with the same participations and strict doneDate
		// bounds; the results are concatenated in this order.
		ret.addAll(getDoneTasksBetweenDatesInternal(ReviewTaskDone.class, participationIds, from, until));
		ret.addAll(getDoneTasksBetweenDatesInternal(AttachedReviewTaskDone.class, participationIds, from, until));
		ret.addAll(getDoneTasksBetweenDatesInternal(ReviewCycleEntryTaskDone.class, participationIds, from, until));
		ret.addAll(getDoneTasksBetweenDatesInternal(SelectCellConnectionTaskDone.class, participationIds, from, until));
		ret.addAll(getDoneTasksBetweenDatesInternal(OriginalDocumentTaskDone.class, participationIds, from, until)); 
		ret.addAll(getDoneTasksBetweenDatesInternal(PlotOrderAcceptanceTaskDone.class, participationIds, from, until));
		ret.addAll(getDoneTasksBetweenDatesInternal(ReviewCyclePlottTaskDone.class, participationIds, from, until));

		return ret;
	}

	/**
	 * Tasks die zum Ende hin abgeschlossen werden oder schon abgeschlossen wurden (DoneTasks) unterscheiden sich durch das Feld "doneDate".
	 * Bei Tasks die zum Ende hin abgeschlossen werden beziehen wir uns auf "endDate".
	 * </br>
	 * </br>
	 * Es werden nur Tasks zurückgeliefert wo die "projectParticipationId" mit irgendeiner aus
	 * <code>participationIds</code>-liste übereinstimmt und die zeitlich in den angegebenen Zeitraum passen.
	 * Ist <code>from</code> oder <code>until</code> null, entfällt die jeweilige Zeitgrenze.
	 * <br>
	 * Wenn <code>status</code> nicht null ist, werden nur Tasks gesucht deren Status <code>status</code> entspricht.
	 * wenn <code>status</code> null ist werden alle Tasks durchsucht die einem Status entsprechen.
	 * <br>
	 * 
	 * @param clazz Diese Klasse soll durchsucht werden
	 * @param participationIds Liste der jeweiligen ProjectParticipationIds
	 * @param from Anfangszeiteinstellung
	 * @param until Endzeiteinstellung
	 * @param status Ob Tasks nach dem Status durchsucht werden sollen. Status null bedeutet: kein Status.
	 * @return Passende Tasks
	 */
	@SuppressWarnings("unchecked")
	private List<Task> getTasksBetweenDatesInternal(Class clazz, List<Integer> participationIds, Calendar from,
			Calendar until, Integer status) {

		// An empty or null participation list returns a new empty list without running a query.
		if (participationIds == null || participationIds.isEmpty()) return new ArrayList<Task>();

		Criteria crit = getSession().createCriteria(clazz);

		if (from != null) {
			// Both bounds are strict: a task ending exactly at from or at until is excluded.
			crit.add(Restrictions.gt("endDate", from));
		}

		if (until != null) {
			crit.add(Restrictions.lt("endDate", until));
		}

		// A null status adds no status restriction.
		if (status != null) {
			crit.add(Restrictions.eq("taskStatus",status));
		}

		// The participations are OR-ed inside a disjunction, so ids 4 and 9 give
		// projectParticipationId = 4 or projectParticipationId = 9; this group is AND-ed with the
		// date and status filters.
		Disjunction disjunction = Restrictions.disjunction();
		for( Integer ppId:participationIds ) {
			disjunction.add(Restrictions.eq("projectParticipationId", ppId));
		}

		crit.add(disjunction);
		return crit.list();
	}

	/**
	 * Die "DoneTasks" haben ein "doneDate" wo man nach filtern kann.
	 * </br>
	 * </br>
	 * Es werden nur Tasks zurückgeliefert wo die "projectParticipationId" mit irgendeiner aus
	 * <code>participationIds</code>-liste übereinstimmt und die zeitlich in den angegebenen Zeitraum passen.
	 * Ist <code>from</code> oder <code>until</code> null, entfällt die jeweilige Zeitgrenze.
	 * <br>
	 * 
	 * @param clazz Diese Klasse soll durchsucht werden
	 * @param participationIds Liste der jeweiligen ProjectParticipationIds
	 * @param from Anfangszeiteinstellung
	 * @param until Endzeiteinstellung
	 * @return Passende Tasks
	 */	
	@SuppressWarnings("unchecked")
	private List<Task> getDoneTasksBetweenDatesInternal(Class clazz, List<Integer> participationIds, Calendar from,
			Calendar until) {

		// Returns a new empty list without querying when there are no participations.
		if (participationIds == null || participationIds.isEmpty()) return new ArrayList<Task>();

		Criteria crit = getSession().createCriteria(clazz);

		if (from != null) {
			// Strict bounds on doneDate, unlike getAllDoneTasksBetween which uses an inclusive
			// BETWEEN when both bounds are set.
			crit.add(Restrictions.gt("doneDate", from));
		}

		if (until != null) {
			crit.add(Restrictions.lt("doneDate", until));
		}

		// One equality term per participation id, combined with OR and then AND-ed with the date
		// bounds.
		Disjunction disjunction = Restrictions.disjunction();
		for( Integer ppId:participationIds ) {
			disjunction.add(Restrictions.eq("projectParticipationId", ppId));
		}

		crit.add(disjunction);
		return crit.list();
	}


	/* (non-Javadoc)
	 * @see at.cdes.db.dao.TaskDAO#getTasksBetween(java.lang.Class, java.lang.Integer, java.util.Date, java.util.Date, java.lang.Integer)
	 */
	public List<Task> getTasksBetween(Class clazz, Integer projectParticipationId,
			Date fromDate, Date untilDate, Integer status) {
			
			// Single-participation version of the internal open-task query; null dates leave the
			// matching bound open.
			Calendar from = null;
			Calendar until = null;
		
			if (fromDate != null) {
				from = Calendar.getInstance();
				from.setTime(fromDate);
			}
		
			if (untilDate != null) {
				until = Calendar.getInstance();
				until.setTime(untilDate);
			}
	
			// clazz picks the mapping to query; it must map endDate, taskStatus when a status is
			// given, and projectParticipationId.
			Criteria crit = getSession().createCriteria(clazz);

			// Strict comparisons, so a task ending exactly at fromDate or untilDate is excluded.
			if (from != null) {
				crit.add(Restrictions.gt("endDate", from));
			}

			if (until != null) {
				crit.add(Restrictions.lt("endDate", until));
			}

			if (status != null) {
				crit.add(Restrictions.eq("taskStatus",status));
			}

		
			// Unlike the list variants, the participation is matched with a single equality and is
			// applied even when it is null.
			crit.add(Restrictions.eq("projectParticipationId", projectParticipationId));

			return crit.list();
						
		}

	}
