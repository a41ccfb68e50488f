/*
 * Declares the query and persistence surface for Task records and their subtypes: review, attached
 * review, cell-connection selection, review-cycle entry, plot, original-document and
 * plot-order-acceptance tasks, plus TaskMonitoringResult rows. Most queries are keyed by a project
 * participation, document, document version, sub-project or project id. They return either the
 * to-dos of one participation or every task in a scope. Return types mix raw List and Collection
 * with typed lists, so callers of the raw variants cast the elements themselves.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.data.task.OriginalDocumentTaskDone;
import at.cdes.bo.data.task.PlotOrderAcceptanceTask;
import at.cdes.bo.data.task.PlotOrderAcceptanceTaskDone;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCycleEntryTaskDone;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.bo.data.task.ReviewCyclePlottTaskDone;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.data.task.TaskMonitoringResult;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface TaskDAO {

    public Task get(Integer id);

    /**
     * The declared result is the base Task even when a subtype is passed in, so callers who need
     * the subtype must cast.
     */
    public Task save(Task task);

    public Task update(Task task);

    /**
     * Removes by id rather than by a Task instance, unlike save and update, which take the entity.
     */
    public void delete(Integer id);

    /**
     * Raw List with no declared element type, so each entry must be cast by the caller.
     */
    public List getAllProjectParticipationSelectCellConnectionTodos(Integer participationId);

    public List<ReviewCycleEntryTask> getAllProjectParticipationReviewCycleEntryTodos(Integer participationId);

    /**
     * Takes two ids, the planner's participation and the object planner, so the to-dos are
     * narrowed to that pairing rather than to the whole participation.
     */
    public List getObjectPlannerPlannerReviewCycleEntryTodos(Integer plannerParticipationId, Integer objectPlannerId);

    public List getAllProjectParticipationReviewTodos(Integer participationId);

    /**
     * Narrows the review to-dos of one participation to a single node instance and document
     * version.
     */
    List getProjectParticipationReviewTodos(Integer participationId, Integer nodeInstanceId, Integer documentVersionId);

    public List getAllPlotOrderAcceptanceTodos(Integer id);

    /**
     * Takes a DocumentVersion object rather than its id, unlike the other per-version queries in
     * this interface.
     */
    public List getAll(DocumentVersion version);

    public List getAllReviewTasksByDocument(Integer id);

    public Collection<AttachedReviewTask> getAllAttachedReviewTasksByDocument(Integer id);

    List<AttachedReviewTask> getAllProjectParticipationAttachedReviewTodos(Integer id);
    /**
     * Applies the same node-instance and document-version narrowing to attached review to-dos that
     * getProjectParticipationReviewTodos applies to review to-dos.
     */
    List<AttachedReviewTask> getProjectParticipationAttachedReviewTodos(Integer participationId, Integer nodeInstanceId, Integer documentVersionId);

    /**
     * Takes no argument, so it returns every review task with no scope filter. The same holds for
     * the next two methods.
     */
    public Collection<ReviewTask> getAllReviewTasks();

    public Collection<AttachedReviewTask> getAllAttachedReviewTasks();

    public Collection<SelectCellConnectionTask> getAllSelectCellConnectionTasks();

    /**
     * Wildcard result: the elements are known only to extend Task.
     */
    public Collection<? extends Task> getAllAttachedReviewTasksByDocumentVersion(Integer documentVersionId);

    public Collection<? extends Task> getAllReviewTasksByDocumentVersion(Integer documentVersionId);

    /**
     * Overloads the argument-free getAllSelectCellConnectionTasks, narrowing it to one document
     * version id.
     */
    public Collection<? extends Task> getAllSelectCellConnectionTasks(Integer documentVersionId);

    /**
     * Returns a single task for a document, not a collection.
     */
    public ReviewCycleEntryTask getReviewCycleEntryTaskByDocument(Integer documentId);

    public Collection<TaskMonitoringResult> getTaskMonitoringResults();

    /**
     * Clears every stored monitoring result in one call, without any filter.
     */
    public void deleteAllTaskMonitoringResults();

    /**
     * An argument whose static type is TaskMonitoringResult binds to this overload rather than to
     * save(Task).
     */
    public TaskMonitoringResult save(TaskMonitoringResult taskMonitoringResult);

    public Collection<ReviewCyclePlottTask> getAllProjectParticipationReviewCyclePlottTodos(Integer participationId);

    /**
     * Keyed by an order step id. The open task and its done counterpart are separate types,
     * fetched by separate methods.
     */
    public ReviewCyclePlottTask getReviewCyclePlottTask(Integer orderStepId);

    public ReviewCyclePlottTaskDone getReviewCyclePlottTaskDone(Integer orderStepId);

    public Collection<OriginalDocumentTask> getAllProjectParticipationOriginalDocumentTodos(Integer participationId);

    public OriginalDocumentTask getOriginalDocumentTask(Integer orderStepId);

    public OriginalDocumentTaskDone getOriginalDocumentTaskDone(Integer orderStepId);

    /**
     * Raw Collection counterpart of the planner-pair review-cycle query, for cell-connection
     * selection to-dos.
     */
    public Collection getObjectPlannerPlannerSelectCellConnectionTodos(Integer plannerId, Integer objectPlannerId);

    public Collection getReviewTasksOfDocumentVersion(Integer documentVersionId);

    /**
     * Narrows getReviewTasksOfDocumentVersion to one node instance.
     */
    public Collection getReviewTasksOfDocumentVersionAndNodeInstance(Integer documentVersionId, Integer nodeInstanceId);

    /**
     * Fetch all SelectCellConnectionTasksDone associated with a ConnectionResult
     */
    public List getSelectCellConnectionTasksDoneByConnectionResult(Integer cellConnectionResultId);

    /**
     * Fetch ReviewCycleEntryTaskDone associated with ReviewCycleEntryResult
     */
    public ReviewCycleEntryTaskDone getReviewCycleEntryTaskDoneByEntryResult(Integer entryResultId);

    /**
     * Get PlotOrder acceptance tasks for a PlotOrder
     */
    public List<PlotOrderAcceptanceTask> getPlotOrderAcceptanceTasksByPlotOrder(Integer plotOrderId);

    /**
     * Get PlotOrder acceptance tasks done for a PlotOrder
     */
    public List<PlotOrderAcceptanceTaskDone> getPlotOrderAcceptanceTasksDoneByPlotOrder(Integer plotOrderId);

    /**
     * Get Plot Order Acceptance task for a PlotOrder and participation
     */
    public PlotOrderAcceptanceTask getPlotOrderAcceptanceTaskByPlotOrderAndParticipation(Integer plotOrderId, Integer participationId);

    /**
     * The reference date is passed in as a Calendar, so the caller decides what counts as now. The
     * project id sets the scope. The same applies to getAllLateUploadTasks.
     */
    public List getAllLateReviewTasks(Calendar currentDate, Integer projectId);

    public List getAllLateUploadTasks(Calendar currentDate, Integer projectId);

    /**
     * Takes a ReviewCycleInstance object rather than an id.
     */
    public List getAttachedReviewTasksOfReviewCycleInstance(ReviewCycleInstance instance);

    public List<SelectCellConnectionTask> getSelectCellConnectionTasksForDocument(Integer documentId);

    public List<Task> getAllTasksOfProject(Integer projectId);

    /**
     * Returns only whether the participation has plot tasks, not the tasks.
     */
    public boolean hasPlotTasks(Integer participationId);

    List getAllPlottTasksOfProject(Integer projectId);

    List<AttachedReviewTask> getAllAttachedReviewTasksByParticipation(Integer participationId);

    /**
     * Restricts the sub-project's tasks to those that are deletable, as opposed to
     * getAllTasksBySubProject.
     */
    List<Task> getAllDeletableTasksOfSubProject(Integer subProjectId);

    /**
     * Answers with a boolean for a position result id.
     */
    boolean isAttachedPositionResult(Integer positionResultId);

    List<Task> getAllTasksBySubProject(Integer subProjectId);

    /**
     * Covers one participation between two Date bounds, whereas getAllDoneTasksBetweenDates takes
     * a list of participations.
     */
    List<Task> getAllDoneTasksBetween(Integer projectParticipationId, Date startDate, Date endDate);

    List<ReviewTask> getAllSignatureFolderReviewTasksForSubProject(Integer subProjectId);

    /**
     * status is a primitive int and cannot be null, and participationIds covers several project
     * participations in one call.
     */
    List<Task> getAllTasksBetweenDates(List<Integer> participationIds, Date startDate, Date endDate, int status);

    /**
     * List-of-participations counterpart of getAllDoneTasksBetween, with no status argument,
     * unlike getAllTasksBetweenDates.
     */
    List<Task> getAllDoneTasksBetweenDates(List<Integer> participationIds, Date startDate, Date endDate);

    /**
     * taskType is a raw Class; projectParticipationId and status are passed as two separate
     * Integer arguments.
     */
    List<Task> getTasksBetween(Class taskType, Integer projectParticipationId, Date startDate, Date endDate, Integer status);
}
