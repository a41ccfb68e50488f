/*
 * Creates, completes, removes and re-times the workflow tasks of documents, document versions,
 * review cycles and plot or original-document orders, and builds task overview transfer objects
 * and counters for one organisation person. Task creation computes working-day deadlines through
 * generateTaskDeadlinesInner, saves the task, and then queues mail snippets, reminder mails and
 * late future mails. Every removal routed through removeTask deletes those mails first. After an
 * object list release, updateReviewTasks2 descends from cycle to cell to node, pairing the old and
 * new released structures and then moving, creating or obsoleting tasks. All collaborators arrive
 * through setters and must be injected before any call.
 */
package at.cdes.controller.actionhandler;
import at.cdes.bo.cycle.EvaluationException;
import at.cdes.bo.cycle.ReviewCycleCellConnectionEvaluator;
import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionReleaseImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.mail.StatusEMailSnippet;
import at.cdes.bo.data.mail.TaskEMailSnippet;
import at.cdes.bo.data.mail.TaskFutureEMail;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedCDESObject;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.OrderStepImpl;
import at.cdes.bo.data.order.ProjectParticipationOrderStep;
import at.cdes.bo.data.order.orig.OriginalDocumentOrder;
import at.cdes.bo.data.order.orig.OriginalDocumentOrderItem;
import at.cdes.bo.data.order.plott.PlottOrder;
import at.cdes.bo.data.order.plott.PlottOrderItem;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.AttachedReviewTaskDone;
import at.cdes.bo.data.task.DocumentTask;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.data.task.DocumentVersionTaskBase;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.data.task.OriginalDocumentTaskDone;
import at.cdes.bo.data.task.PlotOrderAcceptanceTask;
import at.cdes.bo.data.task.PlotOrderAcceptanceTaskDone;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCycleEntryTaskDone;
import at.cdes.bo.data.task.ReviewCycleNodeInstanceTaskQuery;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.bo.data.task.ReviewCyclePlottTaskDone;
import at.cdes.bo.data.task.ReviewCycleTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.ReviewTaskDone;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.task.ReviewableTaskDone;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.SelectCellConnectionTaskDone;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.data.task.TaskBase;
import at.cdes.bo.data.task.TaskMonitoringResult;
import at.cdes.bo.data.task.TaskTO;
import at.cdes.bo.data.task.TaskTOContainer;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.bo.service.ReviewCycleNodeInstanceHelper;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;
import at.cdes.controller.helper.TaskOverviewTaskTOGenerator;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.EMailDAO;
import at.cdes.db.dao.ObjectListDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.OrderDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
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
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.MailOperations;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ReviewException;
import at.cdes.util.ReverseIntegerComparator;
import at.cdes.util.TapestryI18nHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import org.clazzes.util.datetime.CalendarHelper;
import org.clazzes.util.lang.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xnap.commons.i18n.I18n;

/**
 * Holds no per-call state in fields. Besides the injected collaborators, it stores only the two
 * configuration flags tabViewmode and reversePreduration, and nothing here changes them except
 * their setters.
 */
public class TaskOperationsImpl implements TaskOperations {

    /**
     * Main persistence for open tasks, done records and monitoring results; nearly every method
     * reads or writes through it.
     */
    private TaskDAO taskDAO;

    private ObjectPlannerDAO objectPlannerDAO;

    /**
     * Resolves released and unreleased node instances. It maps a version's actual node to its
     * released counterpart for deadline work, and to the unreleased counterpart when cycle
     * instances are detached.
     */
    private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;

    /**
     * Resolves the released form of a review cycle instance within a given object list. Deadline
     * calculations need this before they can find the released node instance.
     */
    private ReviewCycleInstanceDAO reviewCycleInstanceDAO;

    /**
     * Decides whether a leaving cell connection applies to a cell result. It is only used through
     * evaluateConnection, which turns its EvaluationException into false.
     */
    private ReviewCycleCellConnectionEvaluator reviewCycleCellConnectionEvaluator;

    private ReviewCycleCellInstanceDAO reviewCycleCellInstanceDAO;

    /**
     * Supplies the cell result of a version's actual cell, which evaluateConnection passes to the
     * connection evaluator.
     */
    private ReviewCycleCellResultDAO reviewCycleCellResultDAO;

    /**
     * Supplies node results. Their document arrival dates act as begin dates, and their finished
     * flags and options feed the empty-node check in generateReviewTask.
     */
    private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;

    private DocumentDAO documentDAO;

    /**
     * Loads document versions for deadline previews, copies and detached-version updates.
     */
    private DocumentVersionDAO documentVersionDAO;

    private ObjectListDAO objectListDAO;

    /**
     * Stores task and status mail snippets and task future mails. removeTask and the mail helpers
     * below keep these rows in step with the tasks they refer to.
     */
    private EMailDAO mailDAO;

    /**
     * Provides the remaining normal and minimum cycle durations used for deadlines, and released
     * cycle instance lookups during object list updates.
     */
    private ReviewCycleOperations reviewCycleOperations;

    /**
     * Supplies one HolidayCalculator per project. All working-day arithmetic for begin, end,
     * reminder and overview dates goes through the calculators it returns.
     */
    private HolidayCalculatorFactory holidayCalculatorFactory;

    /**
     * Loads project participations by id, mainly to queue mails for a task's participation and to
     * decide whether a person is its main participant.
     */
    private ProjectParticipationDAO projectParticipationDAO;

    /**
     * Reads node and position results and moves a document version to the next node once a node
     * counts as finished.
     */
    private ReviewOperations reviewOperations;

    private ObjectOperations objectOperations;

    /**
     * Finds the signed position result of a position, which decides whether that position still
     * needs a review task.
     */
    private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;

    /**
     * Loads released and attached positions, used when copying tasks and when moving attached
     * positions to new node instances.
     */
    private ReviewCyclePositionDAO reviewCyclePositionDAO;

    /**
     * Creates late-task future mails and attachment mails for newly generated tasks.
     */
    private MailOperations mailOperations;

    /**
     * Reads plot orders, order items and order steps for the plot acceptance repair, the reference
     * check and task copies.
     */
    private OrderDAO orderDAO;

    private ProjectOperations projectOperations;

    private OrganisationPersonDAO organisationPersonDAO;

    /**
     * Turns tasks into TaskTO objects for the overview, and decides whether a signature folder
     * task belongs to the person or to a deputy.
     */
    private TaskOverviewTaskTOGenerator taskOverviewTaskTOGenerator;

    private static Logger log = LoggerFactory.getLogger(TaskOperationsImpl.class);

    /**
     * Only returned by getTabViewmode; no other code here reads it.
     */
    private int tabViewmode;
    /**
     * When true, document task end dates are not moved back by the cycle pre-duration. It is read
     * through isReversePreduration.
     */
    private boolean reversePreduration;
    /**
     * Loads projects for holiday calendars and localisation, and lists the projects in which a
     * person has a monitoring participation.
     */
    private ProjectDAO projectDAO;

    @Override
    public Task getTask(Integer id) {
        return taskDAO.get(id);
    }

    /**
     * Central removal path used by the completion methods (except doPlotOrderAcceptanceTask), the
     * obsolete and invalidate helpers, the repair code and the subproject deletion. The task row
     * is deleted only after its mails are gone, so no queued mail is left pointing at a missing
     * task. A null result from either mail lookup is treated as nothing to delete.
     */
    @Override
    public void removeTask(Integer taskId) {
        // remove all mail snippets and future mails associated with this task
        Collection<TaskEMailSnippet> snippets = mailDAO.getSnippetsOfTask(taskId);
        Collection<TaskFutureEMail> futureMails = mailDAO.getFutureMailsOfTask(taskId);
        if (snippets != null)
            for (TaskEMailSnippet snippet : snippets) {
                mailDAO.deleteSnippet(snippet);
            }
        if (futureMails != null) {
            for (TaskFutureEMail femail : futureMails) {
                mailDAO.deleteFutureEMail(femail);
            }
        }

        taskDAO.delete(taskId);
    }

    /**
     * Completion keeps a history: the open task becomes a done record, stamped with the current
     * time and the order step that finished it. The open task, with its mails, is removed before
     * the done record is saved. doOriginalDocumentTask, doSelectCellTask and
     * doReviewCycleEntryTask follow the same order, each storing its own result field.
     */
    @Override
    public void doReviewCyclePlottTask(ReviewCyclePlottTask plottTask, OrderStep step) {
        ReviewCyclePlottTaskDone taskDone = new ReviewCyclePlottTaskDone(plottTask);
        taskDone.setDoneDate(new GregorianCalendar());
        taskDone.setOrderStep(step);
        removeTask(plottTask.getId());
        taskDAO.save(taskDone);
    }

    /**
     * Same completion order as doReviewCyclePlottTask, for original-document requests; the
     * finishing order step goes onto the done record.
     */
    @Override
    public void doOriginalDocumentTask(OriginalDocumentTask task, OrderStep step) {
        OriginalDocumentTaskDone taskDone = new OriginalDocumentTaskDone(task);
        taskDone.setDoneDate(new GregorianCalendar());
        taskDone.setOrderStep(step);
        removeTask(task.getId());
        taskDAO.save(taskDone);
    }

    /**
     * Same completion order; the done record keeps the cell connection result the user selected,
     * so the choice stays traceable after the open task is gone.
     */
    @Override
    public void doSelectCellTask(SelectCellConnectionTask selectCellConnectionTask, ReviewCycleCellConnectionResult connectionResult) {
        SelectCellConnectionTaskDone taskDone = new SelectCellConnectionTaskDone(selectCellConnectionTask);
        taskDone.setDoneDate(new GregorianCalendar());
        taskDone.setReviewCycleCellConnectionResult(connectionResult);
        removeTask(selectCellConnectionTask.getId());
        taskDAO.save(taskDone);
    }

    /**
     * Same completion order; the done record keeps the entry result that completed the planner's
     * upload task.
     */
    @Override
    public void doReviewCycleEntryTask(ReviewCycleEntryTask task, ReviewCycleEntryResult result) {
        ReviewCycleEntryTaskDone taskDone = new ReviewCycleEntryTaskDone(task);
        taskDone.setDoneDate(new GregorianCalendar());
        taskDone.setReviewCycleEntryResult(result);
        removeTask(task.getId());
        taskDAO.save(taskDone);
    }

    /**
     * Records review results for some or all positions of a task. reviews holds the entered
     * ReviewCyclePositionResult objects, and donePositionIds the position ids now finished. Every
     * result goes into the done record keyed by result id. The open task then either ends the
     * whole node, shrinks, or disappears, and the done record is saved last in every branch. Raw
     * lists are cast element by element, so wrong element types fail with ClassCastException
     * before anything is removed.
     */
    @Override
    public void doReviewTask(ReviewTask reviewTask, List reviews, List donePositionIds) {
        ReviewTaskDone taskDone = new ReviewTaskDone(reviewTask);
        Iterator doneIt = donePositionIds.iterator();
        taskDone.setDoneDate(new GregorianCalendar());
        // A fresh map collects the results keyed by result id. The open task's own position map is
        // changed separately in the loop below.
        taskDone.setReviewCyclePositionResults(new HashMap<>());
        boolean breakingResult = false;
        for (int i = 0; i < reviews.size(); i++) {
            ReviewCyclePositionResult res = (ReviewCyclePositionResult) reviews.get(i);
            taskDone.getReviewCyclePositionResults().put(res.getId(), res);
            // A single result whose option finishes the cell is enough to end the whole node for
            // this version.
            if (res.getReviewCycleResultOption().isFinishCell())
                breakingResult = true;
        }
        while (doneIt.hasNext()) {
            Integer posId = (Integer) doneIt.next();

            // Map.remove ignores ids the task does not hold, so repeated or foreign ids are
            // harmless here.
            reviewTask.getReviewCyclePositionReleases().remove(posId);
        }
        if (breakingResult) {
            // A finishing result removes every open task of this version that carries the same
            // node instance id (see removeNodeTasks). The other participants of the node lose
            // their tasks as well, and the remaining positions are not looked at.
            removeNodeTasks(reviewTask);
        } else {
            // Without a finishing result the task survives while positions remain. For example,
            // positions {11, 12} with done ids [11] keep position 12, reset the status to
            // unreviewed and update the task; done ids [11, 12] remove it.
            if (reviewTask.getReviewCyclePositionReleases().isEmpty())
                removeTask(reviewTask.getId());
            else {
                reviewTask.setTaskStatus(ReviewableTask.TASK_UNREVIEWED);
                taskDAO.update(reviewTask);
            }
        }
        // Saved after the open task has been handled, whichever branch ran.
        taskDAO.save(taskDone);
    }

    /**
     * Attached-review counterpart of doReviewTask, with the same steps and the same
     * finishing-result rule. The done record is an AttachedReviewTaskDone, and the positions are
     * attached review positions.
     */
    @Override
    public void doAttachedReviewTask(AttachedReviewTask reviewTask, List reviews,
                                     List donePositionIds) {
        AttachedReviewTaskDone taskDone = new AttachedReviewTaskDone(reviewTask);
        Iterator doneIt = donePositionIds.iterator();
        taskDone.setDoneDate(new GregorianCalendar());
        taskDone.setReviewCyclePositionResults(new HashMap<>());
        boolean breakingResult = false;
        for (int i = 0; i < reviews.size(); i++) {
            ReviewCyclePositionResult res = (ReviewCyclePositionResult) reviews.get(i);
            taskDone.getReviewCyclePositionResults().put(res.getId(), res);
            if (res.getReviewCycleResultOption().isFinishCell())
                breakingResult = true;
        }
        while (doneIt.hasNext()) {
            Integer posId = (Integer) doneIt.next();

            reviewTask.getReviewCyclePositionReleases().remove(posId);
        }
        if (breakingResult) {
            removeNodeTasks(reviewTask);

        } else {
            if (reviewTask.getReviewCyclePositionReleases().isEmpty())
                removeTask(reviewTask.getId());
            else {
                reviewTask.setTaskStatus(ReviewableTask.TASK_UNREVIEWED);
                taskDAO.update(reviewTask);
            }
        }
        taskDAO.save(taskDone);
    }

    /**
     * Builds an unsaved ReviewTask whose deadlines preview the rest of the cycle after the
     * version's current node, measured against the given released object list. The returned task
     * has no version, positions or participation; only the date fields and urgency are filled.
     * Nothing is persisted.
     */
    @Override
    public Task preGenerateTaskDeadlines(Integer documentVersionId, Integer releasedObjectListId) {
        DocumentVersion version = documentVersionDAO.get(documentVersionId);
        Document unreleasedDocument = version.getDocument();
        Project project = unreleasedDocument.getDocumentList().getSubProject().getProject();
        ReleasedObjectList objectList = objectListDAO.getReleasedObjectList(releasedObjectListId);
        ReviewTask newTask = new ReviewTask();
        ReviewCycleNodeInstance nodeInstance = version.getActualReviewCycleNodeInstance();
        // Null means the cycle instance is not part of the given released list; the caller then
        // receives a task without any deadlines.
        ReviewCycleInstanceRelease rel = reviewCycleInstanceDAO.getReleased(
                objectList.getId(), nodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId());
        if (rel == null) {
            // not yet released
            return newTask;
        }
        // The released node instance of the current node supplies the durations that are taken off
        // the remaining cycle.
        ReviewCycleNodeInstanceRelease relNodeInstance = reviewCycleNodeInstanceDAO.getReleased(rel.getId(), nodeInstance.getReviewCycleNode().getId());
        int node_duration = relNodeInstance.getDuration();
        int node_duration_min = relNodeInstance.getDurationMin();
        // Example: remaining durations 20 and 12, with a current node of 5 and 3, leave 15 and 9
        // for the rest of the cycle after the subtraction below.
        Pair<Integer, Integer> remaining_cycle_durations = reviewCycleOperations.calculateReviewCycleInstanceRemainingDurations(relNodeInstance);
        int remaining_cycle_duration = remaining_cycle_durations.getFirst();
        int remaining_cycle_duration_min = remaining_cycle_durations.getSecond();
        remaining_cycle_duration -= node_duration;
        remaining_cycle_duration_min -= node_duration_min;

        boolean usePDCStartDate = false;
        // Node durations of 0 put the contractual, minimal and node deadlines on the begin date,
        // so the overall end date carries the useful value. Because the new task has neither
        // version nor begin date and the flag is false, begin is the current time.
        generateTaskDeadlinesInner(newTask, project.getId(), unreleasedDocument.getId(), 0, 0, remaining_cycle_duration, remaining_cycle_duration_min, usePDCStartDate);
        return newTask;
    }

    /**
     * Deadline entry point for review-cycle tasks. It takes the remaining normal and minimum cycle
     * durations for the released node instance and passes them, with that node's own normal and
     * minimum durations, to generateTaskDeadlinesInner.
     */
    private void generateTaskDeadlines(DocumentVersionTaskBase task, Integer projectId, Integer unreleasedDocumentId, ReviewCycleNodeInstanceRelease nodeInstance, boolean usePDCStartDate) {
        Pair<Integer, Integer> remaining_cycle_durations = reviewCycleOperations.calculateReviewCycleInstanceRemainingDurations(nodeInstance);
        int remaining_cycle_duration = remaining_cycle_durations.getFirst();
        int remaining_cycle_duration_min = remaining_cycle_durations.getSecond();
        int node_duration = nodeInstance.getDuration();
        int node_duration_min = nodeInstance.getDurationMin();
        if (log.isDebugEnabled())
            log.debug("........ generateTaskDeadlines: remaining_cycle_duration [" + remaining_cycle_duration + "," + remaining_cycle_duration_min + "]; node_duration [" + node_duration + "," + node_duration_min + "]");
        generateTaskDeadlinesInner(task, projectId, unreleasedDocumentId, node_duration, node_duration_min, remaining_cycle_duration, remaining_cycle_duration_min, usePDCStartDate);
    }
    /**
     * Deadline entry point for document tasks. remainingCycleDuration and cyclePreDuration come
     * from the planner's review cycle instance, and the work is done in the DocumentTask overload
     * of generateTaskDeadlinesInner.
     */
    private void generateTaskDeadlines(DocumentTask task, Integer projectId, Integer unreleasedDocumentId, int remainingCycleDuration, int cyclePreDuration) {
        generateTaskDeadlinesInner(task, projectId, unreleasedDocumentId, remainingCycleDuration, cyclePreDuration);
    }


    /**
     * Formats a Date as day.month.year for log output. The deprecated getters count months from 0
     * and years from 1900, hence the +1 and +1900.
     */
    private String dateToDebugString(Date d) {
        if (d == null) {
            return "null";
        } else {
            return "" + d.getDate() + "." + (d.getMonth() + 1) + "." + (d.getYear() + 1900);
        }
    }

    /**
     * Calendar counterpart of dateToDebugString; Calendar.MONTH is zero-based as well, so 1 is
     * added. Null prints as the word null.
     */
    private String calendarToDebugString(Calendar c) {
        if (c == null) {
            return "null";
        } else {
            return "" + c.get(Calendar.DAY_OF_MONTH)
                    + "." + (c.get(Calendar.MONTH) + 1)
                    + "." + c.get(Calendar.YEAR);
        }
    }

    /**
     * Computes all deadlines and the urgency of a review-cycle task, in working days of the
     * project's holiday calendar. Begin is chosen first, and the overall, contractual, end and
     * minimal deadlines are derived from it. The released document's end date, when present, fixes
     * the required duration; comparing that with the remaining cycle picks one of three cases for
     * the optimal deadline and urgency. The task is only changed in memory, never saved here.
     */
    private void generateTaskDeadlinesInner(DocumentVersionTaskBase task, Integer projectId, Integer unreleasedDocumentId,
                                            int node_duration, int node_duration_min, int remaining_cycle_duration,
                                            int remaining_cycle_duration_min, boolean usePDCStartDate) {
        Project project = projectDAO.get(projectId);
        if (log.isDebugEnabled()) {
            log.debug(".......... generateTaskDeadlinesInner: project [" + projectId + "]; unreleasedDocId [" + unreleasedDocumentId + "]");
            log.debug(".......... remaining_cycle_duration [" + remaining_cycle_duration + "," + remaining_cycle_duration_min + "]; node_duration [" + node_duration + "," + node_duration_min + "]");
        }
        ReviewCycleNodeResult nodeResult = null;
        // The node result can only be found once the task knows its version; its arrival date is
        // then preferred over any stored begin date.
        if (task.getDocumentVersion() != null)
            nodeResult = reviewCycleNodeResultDAO.get(task.getDocumentVersion().getActualReviewCycleNode(), task.getDocumentVersion());
        // Falls back to the current time when neither an arrival date nor a begin date is known.
        Calendar nodeArrivalDate = new GregorianCalendar();
        if (nodeResult != null && nodeResult.getDocumentArrivalDate() != null)
            nodeArrivalDate.setTime(nodeResult.getDocumentArrivalDate());
        else if (task.getBeginDate() != null)
            nodeArrivalDate = task.getBeginDate();
        HolidayCalculator hcalc = holidayCalculatorFactory.getInstance(project);
        // The released document is looked up in the subproject's active document list. With no
        // active list there is neither a pdcStartDate nor a required end date.
        DocumentList releasedDocumentList = documentDAO.get(unreleasedDocumentId).getDocumentList().getSubProject().getActiveDocumentList();
        Document releasedDocument = null;
        Calendar pdcStartDate = null;
        if (releasedDocumentList != null) {
            releasedDocument = documentDAO.getReleased(unreleasedDocumentId, releasedDocumentList.getId());
            if (log.isDebugEnabled())
                log.debug("generateTaskDeadlinesInner: unreleasedDocumentId=" + unreleasedDocumentId + ", releasedDocumentList.getId()=" + releasedDocumentList.getId() + ", releasedDocumentStartDate=" + (releasedDocument != null ? (releasedDocument.getStartDate() != null ? releasedDocument.getStartDate().toString() : "releasedDocumentStartDate=null") : "releasedDocument=null"));
            if (releasedDocument != null && releasedDocument.getStartDate() != null) {
                pdcStartDate = new GregorianCalendar();
                pdcStartDate.setTime(releasedDocument.getStartDate());
            }
        }
        // Begin rule. A task without a begin date starts now, or at pdcStartDate when the flag is
        // set and that date lies in the future. A task with a begin date starts at the node
        // arrival date, or at a later pdcStartDate when flagged. Example: arrival on day 10,
        // pdcStartDate on day 14 and the flag set give a begin on day 14.
        Calendar begin = null;
        if (task.getBeginDate() == null) {
            // take todays date as begin date if task bear no begin date so far
            if (usePDCStartDate && pdcStartDate != null && pdcStartDate.after(Calendar.getInstance()))
                begin = pdcStartDate;
            else
                begin = Calendar.getInstance();
            if (log.isDebugEnabled())
                log.debug(".......... Using current time [" + calendarToDebugString(begin) + "] as begin since task.beginDate == null");
        } else {
            if (usePDCStartDate && pdcStartDate != null && pdcStartDate.after(nodeArrivalDate))
                begin = pdcStartDate;
            else
                begin = nodeArrivalDate;
            if (log.isDebugEnabled())
                log.debug(".......... Using task.begin = [" + calendarToDebugString(begin) + "] as begin.");
        }
        // The chosen begin overwrites any earlier begin date, so a recalculation can move a task's
        // start.
        task.setBeginDate(begin);

        // DeltaT holds the contractual node duration in working days.
        task.setDeltaT(node_duration);

        // overall deadline calculation
        task.setOverallEndDate(hcalc.addWorkingDays(begin, remaining_cycle_duration));

        // Construct initial contractual deadline
        task.setContractualDeadline(hcalc.addWorkingDays(begin, node_duration));
        // The end date shown to users is the contractual deadline, begin plus the node duration.
        // The overall end date set above is begin plus the remaining cycle, and the minimal
        // deadline set next is begin plus the minimum node duration.
        task.setEndDate(task.getContractualDeadline());
        task.setMinimalDeadline(hcalc.addWorkingDays(begin, node_duration_min));

        if (log.isDebugEnabled())
            log.debug(".......... overallEndDate = [" + calendarToDebugString(task.getOverallEndDate()) +
                    "]; contractualDeadline = [" + calendarToDebugString(task.getContractualDeadline()) +
                    "]; minimalDeadLine = [" + calendarToDebugString(task.getMinimalDeadline()) + "]");

        Calendar required_end_date = null;
        if (releasedDocument != null && releasedDocument.getEndDate() != null) {
            required_end_date = new GregorianCalendar();
            required_end_date.setTime(releasedDocument.getEndDate());
            if (log.isDebugEnabled())
                log.debug(".......... releasedDocList = [" + releasedDocumentList.getId() + "]; releasedDoc = [" + releasedDocument.getId() + "]; requiredEndDate = [" + calendarToDebugString(required_end_date) + "]");
        }

        // Without a required end date, the required duration equals the remaining cycle, so Case 1
        // below is always chosen.
        int required_duration = remaining_cycle_duration;
        if (required_end_date != null)
            required_duration = hcalc.getWorkingDaysBetween(begin, required_end_date);

        if (log.isDebugEnabled())
            log.debug(".......... required_duration [" + required_duration + "]");

        // Case 1 example: remaining cycle 20 working days, required 25. The cycle fits, so the
        // contractual deadline is also the node-optimal and optimal one, and minDeltaT is the full
        // node duration.
        if (remaining_cycle_duration <= required_duration) {
            // Case 1: Time until end is  <= time until project organization end
            task.setMinDeltaT(node_duration);
            task.setNodeOptimalDeadline(task.getContractualDeadline());
            task.setOptimalDeadline(task.getContractualDeadline());
            task.setUrgency(ReviewCycleTask.URGENCY_NORMAL);

            if (log.isDebugEnabled())
                log.debug(".......... Case 1: minDeltaT = " + task.getMinDeltaT() + "; optimalDeadLine = [" + calendarToDebugString(task.getOptimalDeadline()) + "]; urgency = [" + task.getUrgency() + "]");
        } else {
            // Case 2: It is possible to save time by postponing current task (still contractual deadline for current task).
            int my_duration = required_duration - (remaining_cycle_duration - node_duration);
            // Case 2 example: remaining 30 including a node of 10, required 25. The later nodes
            // need 20, so this node may use only 25 - 20 = 5 days, and the node-optimal deadline
            // is begin plus 5.
            task.setNodeOptimalDeadline(hcalc.addWorkingDays(begin, my_duration));

            // Check feasibility (saving time by reducing current contract): if less than deadline until organization end, set also urgency
            int remaining_cyle_duration_reduced_to_current_min_delta_t = remaining_cycle_duration - node_duration + node_duration_min;

            if (log.isDebugEnabled()) {
                log.debug(".......... Case 2/3: my_duration = " + my_duration + "; nodeOptimalDeadline = [" + calendarToDebugString(task.getNodeOptimalDeadline()) + "]; remaining_cycle_duration_reduced... = [" + remaining_cyle_duration_reduced_to_current_min_delta_t);
            }
            // Feasibility test: with this node cut to its minimum, the cycle needs remaining -
            // node + node_min. With a minimum of 4 that is 30 - 10 + 4 = 24 <= 25, so Case 2
            // applies; with a minimum of 8 the need is 28, and Case 3 follows.
            if (remaining_cyle_duration_reduced_to_current_min_delta_t <= required_duration) {
                // the task may save time by postponing it
                task.setMinDeltaT(my_duration);
                // In Case 2 the optimal deadline is the node-optimal one computed above.
                task.setOptimalDeadline(task.getNodeOptimalDeadline());
                task.setUrgency(ReviewCycleTask.URGENCY_DELAYED_NODE);
                if (log.isDebugEnabled())
                    log.debug(".......... Case 2: minDeltaT = " + task.getMinDeltaT() + "; optimalDeadLine = [" + calendarToDebugString(task.getNodeOptimalDeadline()) + "]; urgency = [" + task.getUrgency() + "]");
            } else {
                // Case 3: it is not feasible to save time anymore
                task.setMinDeltaT(node_duration_min);
                // Case 3: the node can do no better than its minimum. The urgency then records
                // whether the whole cycle at minimum durations still fits the required duration
                // (delayed cycle) or not (delayed hopeless); e.g. a minimum cycle of 22 against 25
                // required gives delayed cycle.
                task.setOptimalDeadline(hcalc.addWorkingDays(begin, node_duration_min));
                // Determine whether it is necessary (urgent) or not
                if (remaining_cycle_duration_min <= required_duration)
                    task.setUrgency(ReviewCycleTask.URGENCY_DELAYED_CYCLE);
                else
                    task.setUrgency(ReviewCycleTask.URGENCY_DELAYED_HOPELESS);
                if (log.isDebugEnabled())
                    log.debug(".......... Case 3: minDeltaT = " + task.getMinDeltaT() + "; optimalDeadLine = [" + calendarToDebugString(task.getNodeOptimalDeadline()) + "]; urgency = [" + task.getUrgency() + "]");
            }
        }
        // Localisation is copied from the project on every recalculation, so a changed project
        // localisation reaches tasks when they are next recalculated.
        task.setLocalisation(project.getLocalisation());
    }

	/**
	 * Deadlines for a document task come from the released document's start date, not from node
	 * durations. Begin is the stored begin date or now. End is the start date, moved back by the
	 * pre-duration unless that is switched off. The project's holiday calendar supplies the
	 * working-day shifts.
	 */
	private void generateTaskDeadlinesInner(DocumentTask task,Integer projectId,Integer unreleasedDocumentId,int remaining_cycle_duration, int cyclePreDuration) {
		DocumentList releasedDocumentList = documentDAO.get(unreleasedDocumentId).getDocumentList().getSubProject().getActiveDocumentList();
		Calendar begin = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		Project project = projectDAO.get(projectId);
		HolidayCalculator hcalc = holidayCalculatorFactory.getInstance(project);
		// With no active released list, or no released start date, the method returns and the task
		// keeps whatever dates it had.
		if (releasedDocumentList == null) {
			return;
		}
		Document releasedDocument = documentDAO.getReleased(unreleasedDocumentId,releasedDocumentList.getId());
		if (releasedDocument == null || releasedDocument.getStartDate() == null) {
			return;
		}
		
		// Begin is the stored begin date, or now for a task that has none yet.
		if (task.getBeginDate() == null) {
			begin.setTimeInMillis(System.currentTimeMillis());
		} else {
			begin = task.getBeginDate();
		}
		if (releasedDocument.getStartDate() != null) {
			end.setTime(releasedDocument.getStartDate());
		} else {
			if (task.getBeginDate() == null) {
				end = Calendar.getInstance();
			} else {
				end = task.getBeginDate();
			}
		}
		
		task.setBeginDate(begin);
		// The pre-duration moves the end date back from the start date in working days; e.g. a
		// pre-duration of 3 ends the task 3 working days before the start date. With
		// reversePreduration set, or a pre-duration of 0, the end date is the start date itself.
		if (cyclePreDuration != 0 && !isReversePreduration() ) {
			task.setEndDate(hcalc.addWorkingDays(end,-cyclePreDuration));
		} else {
			task.setEndDate(end);
		}
		// DeltaT here counts whole calendar days, not working days: the millisecond difference
		// between begin and end, divided down to days and truncated, so 36 hours give 1.
		long diff = end.getTimeInMillis() - begin.getTimeInMillis();
				
		task.setDeltaT((int) (diff / 1000 / 3600 / 24));
		
		// Only document tasks that are also ReviewCycleTask carry an overall end. It is the start
		// date when the released document has an end date, otherwise the start plus the cycle
		// duration in working days.
		if (task instanceof ReviewCycleTask) {
			if (releasedDocument.getEndDate() != null) {
				((ReviewCycleTask) task).setOverallEndDate(end);
			} else {
				((ReviewCycleTask) task).setOverallEndDate(hcalc.addWorkingDays(end,remaining_cycle_duration));
			}
		}
	}

	/**
	 * Queues a TaskEMailSnippet of the given type for each active participant of the
	 * participation, and refreshes the task reminder for that participation. Callers pass the
	 * new-task type on creation and the rescheduled type after deadlines change.
	 */
	private void generateTaskEMailSnippets(Task task,
			ProjectParticipation projectParticipation, int type) {
		if (log.isDebugEnabled()) {
			log.debug("........ Called generateTaskEmailSnippets: task ["+task.getId()+"]; Participation ["+projectParticipation.getId()+"]; type = "+type);
		}
		ProjectParticipant pp;
		TaskEMailSnippet ts;
		// A null participant map means no snippet and no reminder at all.
		Map participants = projectParticipation
				.getProjectParticipants();
		if (participants != null ) {
			Calendar now = new GregorianCalendar();
			for (Iterator iter = participants.values().iterator(); iter
					.hasNext();) {
				pp = (ProjectParticipant) iter.next();
				if (log.isDebugEnabled()) {
					log.debug(".......... Processing Participant ["+pp.getId()+"]");
				}
				// Inactive organisation persons get neither a snippet nor a reminder call.
				if (pp.getOrganisationPerson().isInActive()) {
					if (log.isDebugEnabled()) {
						log.debug(".......... Ignoring it since OrgPerson ["+pp.getOrganisationPerson().getId()+"] is inactive.");
					}
					continue;
				}
				ts = new TaskEMailSnippet();
				ts.setOrganisationPersonId(pp.getOrganisationPerson().getId());
				// The send time follows each person's mail settings relative to now. A null result
				// means this person gets no snippet, though the reminder below is still refreshed.
				ts.setSendTime(pp.getOrganisationPerson().getNextEMailSendTime(now));
				ts.setTask(task);
				ts.setType(type);

				if (log.isDebugEnabled()) {
					log.debug(".......... Filling TaskEmailSnippet: OrgPerson ["+pp.getOrganisationPerson().getId()+"]; sendTime ["+calendarToDebugString(now)+"]; task ["+task.getId()+"]; type ["+type+"]");
				}
				
				// Called once per participant, but reminders are keyed by participation. Each call
				// deletes the reminder the previous call created and inserts a new one, so one
				// reminder per task and participation remains.
				generateTaskReminderFutureEMail(task, pp);
				if (ts.getSendTime() != null) {
					if (log.isDebugEnabled()) {
						log.debug(".......... inserting snippet for task ["+ts.getId()+"]");
					}
					mailDAO.insertSnippet(ts);
				}
			}
		}
	}

	/**
	 * Queues a StatusEMailSnippet about the task's document version for every participant of the
	 * task's participation. Unlike generateTaskEMailSnippets, inactive persons are not filtered
	 * out here.
	 */
	private void generateStatusEMailSnippetsForReviewTask(
			DocumentVersionTask task, int type) {
		ProjectParticipation pp = projectParticipationDAO.get(task
				.getProjectParticipationId());
		ProjectParticipant pp1;
		StatusEMailSnippet st;

		Map participants = pp.getProjectParticipants();
		if (participants != null ) {
			Calendar now = new GregorianCalendar();
			for (Iterator iter = participants.values().iterator(); iter
					.hasNext();) {
				pp1 = (ProjectParticipant) iter.next();
				st = new StatusEMailSnippet();
				st.setOrganisationPersonId(pp1.getOrganisationPerson().getId());
				st.setSendTime(pp1.getOrganisationPerson()
						.getNextEMailSendTime(now));
				st.setDocumentVersion(task.getDocumentVersion());
				st.setType(type);

				// Invalidated and obsoleted notices come from callers that remove the task right
				// afterwards, so no reminder is scheduled for them.
				if (type != StatusEMailSnippet.STATUS_TASKS_INVALIDATED && type != StatusEMailSnippet.STATUS_TASKS_OBSOLETED) {
					generateTaskReminderFutureEMail(task, pp1);
				}
				
				// A null send time means the person has no mail slot, and no snippet is stored.
				if (st.getSendTime() != null) {
					mailDAO.insertSnippet(st);
				}
			}
		}
	}

	/**
	 * Notifies the receiver of an original-document order item. Only receivers of the
	 * organisation-person type are handled; any other type, a missing person or a null send time
	 * ends the call without a snippet.
	 */
	@Override
	public void generateStatusEMailSnippetForOriginalDocumentOrderItem(
			OriginalDocumentOrderItem item, int type) {
		OrganisationPerson orgPerson = null;
		
		if (item.getReceiverType() == OriginalDocumentOrderItem.ORGANISATIONPERSONRECEIVER) {
			orgPerson = organisationPersonDAO.get(item.getReceiverId());
		}
		if (orgPerson == null) {
			return;
		}
		
		Calendar now = new GregorianCalendar();
		StatusEMailSnippet st = new StatusEMailSnippet();
		st.setOrganisationPersonId(orgPerson.getId());
		st.setSendTime(orgPerson.getNextEMailSendTime(now));
		st.setDocumentVersion(item.getDocumentVersion());
		st.setType(type);
			
		if (st.getSendTime() != null) {
			mailDAO.insertSnippet(st);
		}
	}

	/**
	 * Keeps one reminder future mail per task and participation, sent a few working days before
	 * the task's end date. Tasks without an end date get no reminder, and their existing reminders
	 * stay untouched.
	 */
	private void generateTaskReminderFutureEMail(Task task, ProjectParticipant participant) {
		if (log.isDebugEnabled()) {
			log.debug("............ Called generateTaskReminderFutureEMail for task ["+task.getId()+"]; participant ["+participant.getId()+"]");
		}
		if (task.getEndDate() != null) {
			HolidayCalculator holidayCalc = getHolidayCalculatorFactory().getInstance(participant.getParticipation().getProject());
			int diffDays = holidayCalc.getWorkingDaysBetween(task.getBeginDate(), task.getEndDate());
			// Example: a task spanning 10 working days is reminded 3 working days before its end;
			// one spanning 3 or fewer, 1 working day before.
			int warnBefore = diffDays>3?3:1;
			if (log.isDebugEnabled()) {
				log.debug("............ task.endDate = ["+calendarToDebugString(task.getEndDate())+"]; diffDays = "+diffDays+"; warnBefore = "+warnBefore);
			}
			Calendar sendTime = holidayCalc.addWorkingDays(task.getEndDate(),-warnBefore);

			// Earlier reminders of the same participation are deleted first, so repeated calls
			// replace rather than pile up. Late-task mails and reminders of other participations
			// stay.
			Collection<TaskFutureEMail> futureMailsOfTask = mailDAO.getFutureMailsOfTask(task.getId());
			for (TaskFutureEMail femail: futureMailsOfTask) {
				if (log.isDebugEnabled()) {
					log.debug("............ Processing TaskFutureEMail ["+femail.getId()+"]");
				}
				if (femail.getType() == TaskEMailSnippet.TYPE_TASK_REMINDER && femail.getParticipationId().equals(participant.getParticipation().getId())) {
					if (log.isDebugEnabled()) {
						log.debug(".............. Deleting it since type = "+femail.getType()+"; participation ["+participant.getParticipation().getId()+"] matches.");
					}
					mailDAO.deleteFutureEMail(femail);
				}
			}
			
			if (log.isDebugEnabled()) {
				log.debug(".............. Considering to send it: "+calendarToDebugString(task.getBeginDate())+"; sendTime = "+calendarToDebugString(sendTime));
			}

			// A reminder is stored only when CalendarHelper counts a positive number of days from
			// begin to the send time, so tasks whose send time falls on or before their begin get
			// none.
			if (CalendarHelper.daysBetween(task.getBeginDate(), sendTime) > 0) {
				TaskFutureEMail ts = new TaskFutureEMail();
				ts.setType(TaskEMailSnippet.TYPE_TASK_REMINDER);
				ts.setParticipationId(participant.getParticipation().getId());
				ts.setTask(task);
				ts.setSendTime(sendTime);
				if (log.isDebugEnabled()) {
					log.debug("................ Sending it with type "+ts.getType()+"; Participation "+ts.getParticipationId()+"; task "+task.getId()+"; sendTime "+calendarToDebugString(sendTime));
				}
				mailDAO.insertFutureEMail(ts);
			}
		}
	}


	/**
	 * Schedules late-task future mails for the project's monitoring participations, through
	 * mailOperations, whenever a task is created or its deadlines are recomputed.
	 */
	private void generateTaskLateFutureEMail(Task task, Project project) {
		if (log.isDebugEnabled()) {
			log.debug("........ Called generateTaskLateFutureEmail with task ["+task.getId()+"]; Project ["+project.getId()+"]");
		}
		// Read once before the loop. Deletions below work on this snapshot, and mails created
		// inside the loop are not in it.
		Collection<TaskFutureEMail> futureMailsOfTask = mailDAO.getFutureMailsOfTask(task.getId());
		
		Collection<ProjectParticipation> projectParticipations = project.getProjectParticipations().values();
		for (ProjectParticipation pp: projectParticipations) {
			if (log.isDebugEnabled()) {
				log.debug("............ Processing Participation "+pp.getId());
			}
			// Only participations whose role type has the value 2 are considered; a role without a
			// type is skipped.
			if (pp.getRole().getType() == null || pp.getRole().getType().getType() != 2) {
				continue;
			}
			// Of those, only roles granting the monitorLateReviews action receive a late-task
			// mail.
			if (pp.getRole().hasAction("monitorLateReviews")) {
				if (log.isDebugEnabled()) {
					log.debug("............ Case Project_surveillant");
				}
				// Older late-task mails of this task for this participation are deleted before the
				// new one is created, leaving one per monitoring participation.
				for (TaskFutureEMail femail: futureMailsOfTask) {
					if (femail.getType() == TaskEMailSnippet.TYPE_LATE_TASK && femail.getParticipationId().equals(pp.getId())) {
						if (log.isDebugEnabled()) {
							log.debug("............ Deleting already existing futureEmail "+femail.getId());
						}
						mailDAO.deleteFutureEMail(femail);
					}
				}
				if (log.isDebugEnabled()) {
					log.debug("............ createLateTaskFutureEmail for Participation "+pp.getId()+" and task "+task.getId());
				}
				mailOperations.createLateTaskFutureEmail(pp,task);
			}
		}
	}
	
	/**
	 * Removal used when a task loses its last position during an object list release. Participants
	 * receive the tasks-obsoleted status notice, which schedules no reminder, and the task is then
	 * removed together with its mails.
	 */
	private void obsoleteReviewableTask(ReviewableTask task) {
		generateStatusEMailSnippetsForReviewTask(task, StatusEMailSnippet.STATUS_TASKS_OBSOLETED);

		removeTask(task.getId());
	}

	/**
	 * Same order as the obsolete case, but with the tasks-invalidated notice.
	 */
	private void invalidateReviewableTask(ReviewableTask task) {
		// Reached from removeTasks for every reviewable task of the version; the notice is queued
		// while the task still exists.
		generateStatusEMailSnippetsForReviewTask(task, StatusEMailSnippet.STATUS_TASKS_INVALIDATED);

		removeTask(task.getId());

	}

	/**
	 * Creates one ReviewTask for a participation, covering those of the given positions that have
	 * no signed result yet for this node, version and node result. It returns false without
	 * changes when an open task of the participation already holds any of these positions, or when
	 * every position is signed. With checkAndRestore false it only reports true for a task that
	 * would be created. Otherwise it computes deadlines, fills and saves the task, and queues
	 * snippets, late mails and an attachment mail.
	 */
	@Override
	public boolean generateReviewTask(DocumentVersion documentVersion, ProjectParticipation projectParticipation,
			ReviewCycleNodeInstanceRelease nextNodeInstance, Map reviewCyclePositionReleases, Integer nodeResultId, boolean fixMissingTasks, boolean checkAndRestore) {
		ReviewTask task = new ReviewTask();
		ReviewCyclePositionRelease pos;

		ReviewCycleNode node = nextNodeInstance.getReviewCycleNode();
		Collection<ReviewCyclePositionRelease> positions = reviewCyclePositionReleases.values();
		// Open review tasks of this participation for the same node instance and version; any
		// overlap with the given positions means the task already exists.
		List<ReviewTask> tasks = taskDAO.getProjectParticipationReviewTodos(projectParticipation.getId(), nextNodeInstance.getReviewCycleNodeInstance().getId(), documentVersion.getId());
		
		Iterator it = positions.iterator();
		
		boolean hasUnSignedPositionResult = false;

		Map reviewCyclePositionsForTask = new HashMap();
		while (it.hasNext()) {
			pos = (ReviewCyclePositionRelease) it.next();
			
			// The first overlapping position returns false for the whole group, even if other
			// positions in it would still be unsigned.
			for(ReviewTask reviewTask: tasks){
				if(reviewTask.getReviewCyclePositionReleases().containsKey(pos.getId())){
					log.info("task already exists for documentVersion=["+documentVersion.getName()+"] docVerId=["+documentVersion.getId()+"] participationId=["+projectParticipation.getId()+"]");
					return false;
				}
			}
			
			// A position stays open when no signed result exists for its realm, this node, this
			// version and its participation under the given node result id; a null id is passed
			// through unchanged.
			ReviewCyclePositionResult res = reviewCyclePositionResultDAO.getSigned(pos.getRealm().getId(), node.getId(), documentVersion.getId(),
					pos.getProjectParticipation().getId(),nodeResultId);
			if (res == null) {// no signed position result for this position yet
			   hasUnSignedPositionResult = true;
			   reviewCyclePositionsForTask.put(pos.getId(), pos);
			}
		}
		// Every position is already signed, so no task is needed.
		if(!hasUnSignedPositionResult){
			log.info("no unSignedPositionResult found for documentVersion=["+documentVersion.getName()+"] docVerId=["+documentVersion.getId()+"] participationId=["+projectParticipation.getId()+"]");
			return false;
		}
		
		log.info("++++++++ generating "+(fixMissingTasks?"missing ":"")+(checkAndRestore?"":"(only checkmode) ")+"reviewTask for documentVersion=["+documentVersion.getName()+"], nodeName=["+TapestryI18nHelper.getLocalizedString(node.getName())+"], projectParticipationId=["+projectParticipation.getId()+"]"+(checkAndRestore?"":" --> just a ceck!!"));
		// Check mode stops here and reports that a task would be created, without saving anything.
		if(!checkAndRestore){
			return true;
		}
		
		ReviewCycleNodeResult nodeResult=null;
		boolean allPreviousNodesAreNotEmpty = true; //this check is not needed if nodeResultId == null 

		//restore begin date and check the finished node results for empty ones
		if (nodeResultId != null) {
			// Loaded only when an id is given. Fixing missing tasks restores the begin date from
			// the node result's arrival date.
			nodeResult = reviewCycleNodeResultDAO.get(nodeResultId);
			if(fixMissingTasks && nodeResult.getDocumentArrivalDate()!=null){
				Calendar begin = Calendar.getInstance();
				begin.setTime(nodeResult.getDocumentArrivalDate());
				task.setBeginDate(begin);
			}
			
			ReviewCycleResultOption emptyNodeOption = nodeResult.getReviewCycleCellResult().getReviewCycleCell().getReviewCycle().getEmptyNodeOption();
			Map reviewCycleNodeResults = nodeResult.getReviewCycleCellResult().getReviewCycleNodeResults();
			Iterator reviewCycleNodeResultsIt = reviewCycleNodeResults.values().iterator();
			while (reviewCycleNodeResultsIt.hasNext()) {
				ReviewCycleNodeResult reviewCycleNodeResult = (ReviewCycleNodeResult) reviewCycleNodeResultsIt.next();
				if (!reviewCycleNodeResult.isFinished()) {
					continue;
				}
				// Finished node results of the same cell result are compared with the cycle's
				// empty-node option value; a single match turns the flag false.
				allPreviousNodesAreNotEmpty &= (reviewCycleNodeResult.getReviewCycleResultOption().getValue() != emptyNodeOption.getValue());
			}

		} 
		Project project = documentVersion.getDocument().getDocumentList().getSubProject().getProject();
		boolean usePDCStartDateForTasks = project.isUsePDCStartDateForTasks();
		
		// Example: a project with the flag set, the document's only version, and a node result
		// whose finished siblings include an empty one gives true; with all siblings non-empty, or
		// a second version, it gives false.
		boolean usePDCStart = usePDCStartDateForTasks && (nodeResultId == null || !allPreviousNodesAreNotEmpty) 
			&& documentVersion.getDocument().getDocumentVersions() != null && documentVersion.getDocument().getDocumentVersions().size() == 1; // case of new document
		
		// The version is set on the task only further down, so generateTaskDeadlinesInner skips
		// the node-result lookup here. Begin then comes from the begin date restored above, or
		// from now or pdcStartDate.
		generateTaskDeadlines(task, projectParticipation.getProject().getId(),documentVersion.getDocument().getId(), nextNodeInstance, usePDCStart);
		// Only the still unsigned positions become the task's positions.
		task.setReviewCyclePositionReleases(reviewCyclePositionsForTask);

		// The name is the node name localised into the project's language, not the participant's.
		task.setName(TapestryI18nHelper.getLocaleString(nextNodeInstance
				.getReviewCycleNode().getName(), project
				.getLocalisation().getLanguageCode()));
		task.setObjectPlanner(documentVersion.getDocument().getObjectPlanner());
		task.setDocumentVersion(documentVersion);
		task.setProjectParticipationId(projectParticipation.getId());
		task.makeRealmDescription();
		task.setReviewCycleNodeInstanceId(nextNodeInstance.getReviewCycleNodeInstance().getId());
		// A node whose position type has a sample-control position type makes this a
		// sample-control review.
		if (nextNodeInstance.getReviewCycleNode().getReviewCyclePositionType()
				.getSampleControlReviewCyclePositionType() != null) {
			task.setSampleControlReview(true);
		} else {
			task.setSampleControlReview(false);
		}

		// Saved before any mail is queued, so the task has an id; the mail helpers look up and
		// attach future mails by task id.
		taskDAO.save(task);
		generateTaskEMailSnippets(task, projectParticipation, TaskEMailSnippet.TYPE_NEW_TASK);
		generateTaskLateFutureEMail(task,projectParticipation.getProject());
		mailOperations.createAttachmentMailForProjectParticipation(documentVersion,projectParticipation);
		return true;
	}

	/**
	 * Attached-review counterpart of generateReviewTask, with the same overlap and signed-result
	 * checks. The begin date is restored from the node result whenever fixing missing tasks and an
	 * arrival date exists. There is no empty-node scan, and pdcStartDate is never used.
	 */
	public boolean generateAttachedReviewTask(DocumentVersion documentVersion, ProjectParticipation projectParticipation,
			ReviewCycleNodeInstanceRelease nextNodeInstance, Map reviewCyclePositionReleases, Integer nodeResultId, boolean fixMissingTasks, boolean checkAndRestore) {
		AttachedReviewTask task = new AttachedReviewTask();
		AttachedReviewCyclePositionImpl pos;
		
		ReviewCycleNode node = nextNodeInstance.getReviewCycleNode();
		
		ReviewCycleNodeResult nodeResult = null;
		
		Project project = documentVersion.getDocument().getDocumentList().getSubProject().getProject();

		if (nodeResultId != null) {
			nodeResult = reviewCycleNodeResultDAO.get(nodeResultId);
		}

		Collection<AttachedReviewCyclePositionImpl> positions = reviewCyclePositionReleases.values();
		// Overlap check against open attached review tasks, as in generateReviewTask; here a hit
		// returns false without logging.
		List<AttachedReviewTask> tasks = taskDAO.getProjectParticipationAttachedReviewTodos(projectParticipation.getId(), nextNodeInstance.getReviewCycleNodeInstance().getId(), documentVersion.getId());
		Iterator it = positions.iterator();
		
		boolean hasUnSignedPositionResult = false;

		Map reviewCyclePositionsForTask = new HashMap();
		while (it.hasNext()) {
			pos = (AttachedReviewCyclePositionImpl) it.next();
			
			for(AttachedReviewTask reviewTask: tasks){
				if(reviewTask.getReviewCyclePositionReleases().containsKey(pos.getId())){
					return false;
				}
			}
					
			ReviewCyclePositionResult res = reviewCyclePositionResultDAO.getSigned(pos.getRealm().getId(), node.getId(), documentVersion.getId(),
					pos.getProjectParticipation().getId(),nodeResultId);
			if (res == null) {// no signed position result for this position yet
				hasUnSignedPositionResult = true;
				reviewCyclePositionsForTask.put(pos.getId(), pos);
			}
		}
		if(!hasUnSignedPositionResult){
			return false;
		}
		
		log.info("++++++++ generating "+(fixMissingTasks?"missing ":"")+(checkAndRestore?"":"(only checkmode) ")+"attachedReviewTask for documentVersion=["+documentVersion.getName()+"] nodeName=["+TapestryI18nHelper.getLocalizedString(node.getName())+"]"+(checkAndRestore?"":" --> just a ceck!!"));
		if(!checkAndRestore){
			return true;
		}
		
		if(fixMissingTasks && nodeResult!=null && nodeResult.getDocumentArrivalDate()!=null){
			Calendar begin = Calendar.getInstance();
			begin.setTime(nodeResult.getDocumentArrivalDate());
			task.setBeginDate(begin);
		}
		
		// The flag false means pdcStartDate never shifts an attached review task's begin.
		generateTaskDeadlines(task, projectParticipation.getProject().getId(),documentVersion.getDocument().getId(), nextNodeInstance, false);
		task.setReviewCyclePositionReleases(reviewCyclePositionsForTask);
		
		task.setName(TapestryI18nHelper.getLocaleString(nextNodeInstance.getReviewCycleNode().getName(), project.getLocalisation().getLanguageCode()));
		task.setObjectPlanner(documentVersion.getDocument().getObjectPlanner());
		task.setDocumentVersion(documentVersion);
		task.setProjectParticipationId(projectParticipation.getId());
		task.makeRealmDescription();
		task.setReviewCycleNodeInstanceId(nextNodeInstance.getReviewCycleNodeInstance().getId());
		if (nextNodeInstance.getReviewCycleNode().getReviewCyclePositionType().getSampleControlReviewCyclePositionType() != null) {
			task.setSampleControlReview(true);
		} else {
			task.setSampleControlReview(false);
		}

		taskDAO.save(task);
		generateTaskEMailSnippets(task, projectParticipation, TaskEMailSnippet.TYPE_NEW_TASK);
		generateTaskLateFutureEMail(task,projectParticipation.getProject());
		mailOperations.createAttachmentMailForProjectParticipation(documentVersion,projectParticipation);
		return true;
	}

    /**
     * Splits the released node's positions into groups by participation and calls
     * generateReviewTask once per group. It returns how many calls reported a task, which in check
     * mode means tasks that would be created.
     */
    @Override
    public int generateReviewTasks(DocumentVersion documentVersion, ReviewCycleNodeInstanceRelease nodeInstanceRel,
			Integer nodeResultId, boolean fixMissingTasks, boolean checkAndRestore) {
		int counter = 0;

		List<ReviewCyclePosition> reviewCyclePositions = ReviewCycleNodeInstanceHelper
				.getReviewCyclePositionsSortedByParticipation(nodeInstanceRel);
        Iterator<ReviewCyclePosition> it = reviewCyclePositions.iterator();
        // Positions are cast to their released form, so the helper's list must hold
        // ReviewCyclePositionRelease objects only.
        ReviewCyclePositionRelease reviewCyclePosition = it.hasNext()?(ReviewCyclePositionRelease)it.next():null;
        while(null != reviewCyclePosition) {
            ProjectParticipation lastParticipation = reviewCyclePosition.getProjectParticipation();

		    /* collect all consecutive positions of this participation from the
		     * sorted list, keyed by position id
		     */
            Map<Integer,ReviewCyclePositionRelease> reviewCyclePositionReleases = new HashMap<Integer, ReviewCyclePositionRelease>();
            // Collects one run of consecutive positions with the same participation id; e.g.
            // participation ids [4, 4, 7] give runs of two and one, so two calls. The grouping
            // relies on the helper's sort by participation, because a participation split across
            // runs would get one call per run.
            while(null != reviewCyclePosition && reviewCyclePosition.getProjectParticipation().getId().equals(lastParticipation.getId())) {
                reviewCyclePositionReleases.put(reviewCyclePosition.getId(),reviewCyclePosition);
                reviewCyclePosition = it.hasNext()?(ReviewCyclePositionRelease)it.next():null;
            }
            log.info("trying to generate reviewTask for documentVersion=["+documentVersion.getName()+"] docVerId=["+documentVersion.getId()+"] participationId=["+lastParticipation.getId()+"]");
            boolean generated = generateReviewTask(documentVersion, lastParticipation, nodeInstanceRel,
					reviewCyclePositionReleases, nodeResultId, fixMissingTasks, checkAndRestore);
			if (generated)
				counter++;
		}

		return counter;

	}

	/**
	 * Removes open review tasks of the version and node instance whose participation no longer
	 * owns any position of the released node instance. In check mode they are only logged.
	 */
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
			// An empty position list disables the check, so a node without positions never loses
			// its tasks; otherwise a task whose participation owns no position is obsolete.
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
		// Collects the candidate successor cells. A leaving connection of the version's cell
		// qualifies when evaluateConnection accepts it and its destination cell has an instance in
		// the same review cycle instance; qualifying connections are keyed by connection id.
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
			if (evaluateConnection(documentVersion, connection)) {
				for (ReviewCycleCellInstance instance : cellInstances) {
					if (instance
							.getReviewCycleCell()
							.getId()
							.equals(connection.getDestinationCell().getId())) {
						destinationConnections.put(connection.getId(),
								connection);
						// One matching cell instance is enough, so the scan stops at the first.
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
			// With evaluateCellConnections set, no qualifying connection is an error raised as
			// ReviewException; otherwise it is only logged and the method returns false.
			if (evaluateCellConnections) {
				log.error("generateSelectCellTask: no valid cellConnections found. Check the connection rules!");
				throw new ReviewException(ReviewException.REVIEWCYCLENOCELLFOUNDERROR);
			}
			log.warn("generateSelectCellTask: no valid cellConnections found. "
					+ "Check the connection rules!");
			return false;
		}

		// check selectCellConnectionTask
		ReleasedObjectPlanner op = objectPlannerDAO
				.getReleasedObjectPlanner(objectList.getId(),
						documentVersion.getDocument().getObjectPlanner().getId());
		// The released planner of the document's object planner in this list is the assignee. Its
		// review cycle instance and the version's actual node give the released node instance used
		// for deadlines.
		ProjectParticipation projectParticipation = op.getPlanner();
		ReviewCycleInstance inst = op.getReviewCycleInstance();
		ReviewCycleNodeInstanceRelease nodeInstance = reviewCycleNodeInstanceDAO
				.getReleased(inst.getId(), documentVersion
						.getActualReviewCycleNode().getId());
		List<SelectCellConnectionTask> tasks = getSelectCellConnectionTasks(documentVersion
				.getId());
		boolean taskFound = false;
		// Existing select tasks of the version: the planner's own task is kept, and every other
		// task is removed. This cleanup runs before the check-mode exit below, so it also happens
		// when checkAndRestore is false.
		if (!tasks.isEmpty()) {
			if (tasks.size() > 1) {
				log.warn("There are more than 1 SelectCellConnectionTasks for documentVersionId= "
						+ documentVersion.getId());
			}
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
		// When the planner already has a task, no second one is created.
		if (taskFound) {
			log.warn("No selectCellConnectionTask generated for documentVersionId= "
					+ documentVersion.getId() + ", because already exists");
			return false;
		}
		log.info("+++++++ generating "
				+ (fixMissingTasks ? "missing " : "") + (checkAndRestore ? "" : "(only checkmode) ") + "selectCellConnectionTask for documentVersion=["+documentVersion.getName()+"] nodeName=["+TapestryI18nHelper.getLocalizedString(documentVersion.getActualReviewCycleNode().getName())+"]" + (checkAndRestore ? "" : " --> just a ceck!!"));

		// Check mode ends here, reporting true for a task that would be created.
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
		// When fixing missing tasks, the begin date is restored from the node result's arrival
		// date; otherwise the task has no begin date and deadlines start now.
		if (fixMissingTasks && nodeResult != null
				&& nodeResult.getDocumentArrivalDate() != null) {
			calBegin.setTime(nodeResult.getDocumentArrivalDate());
			task.setBeginDate(calBegin);
		}

		// The task name is translated into the main participant's own locale, unlike review tasks,
		// which use the project language.
		Locale locale = new Locale(projectParticipation.getMainParticipant()
				.getOrganisationPerson().getPerson().getPersonVariables(false)
				.getUserLocale());

		task.setName(I18nFactory.getI18n(locale).tr("Planupload"));
		task.setProjectParticipationId(projectParticipation.getId());
		task.setObjectPlanner(documentVersion.getDocument().getObjectPlanner());
		task.setDocumentVersion(documentVersion);

		// The task references the unreleased node instance behind the release passed in. Deadlines
		// are computed from the released node instance of the planner's review cycle instance for
		// the version's actual node, which may be a different object.
		task.setReviewCycleNodeInstanceId(nodeInstanceRelease.getReviewCycleNodeInstance().getId());

        // Here the version is already set, so generateTaskDeadlinesInner finds the node result and
        // prefers its arrival date as the node arrival.
        generateTaskDeadlines(task,
				projectParticipation.getProject().getId(), documentVersion
						.getDocument().getId(), nodeInstance, false);
		// Only the connections that passed evaluation above are offered to the planner.
		task.setReviewCycleCellConnections(destinationConnections);
		taskDAO.save(task);
		// Mails follow the save, as in the other generate methods, because the helpers work with
		// the task id.
		generateTaskEMailSnippets(task, projectParticipation, TaskEMailSnippet.TYPE_NEW_TASK);
		generateTaskLateFutureEMail(task, projectParticipation.getProject());
		mailOperations.createAttachmentMailForProjectParticipation(documentVersion, projectParticipation);
		return true;
	}
    /**
     * Creates the task to accept a plot order for one participation. No deadline calculation runs:
     * begin is now and urgency is normal. New-task snippets are queued only when generateMail is
     * set, and no late or attachment mail is created.
     */
    @Override
    public void generateReviewCyclePlottTask(DocumentVersion version, PlottOrder order, OrderStep step,
			ProjectParticipation participation, boolean generateMail) {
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
		task.setUrgency(ReviewCycleTask.URGENCY_NORMAL);
		taskDAO.save(task);
		if (generateMail)
			generateTaskEMailSnippets(task, participation, TaskEMailSnippet.TYPE_NEW_TASK);

	}
	/**
	 * Same construction as generateReviewCyclePlottTask for an original-document request. With
	 * generateMail set, it also sends the attachment mail for the version to the participation.
	 */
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
		task.setUrgency(ReviewCycleTask.URGENCY_NORMAL);
		taskDAO.save(task);
		if (generateMail) {
			generateTaskEMailSnippets(task, participation, TaskEMailSnippet.TYPE_NEW_TASK);
			mailOperations.createAttachmentMailForProjectParticipation(version, participation);
		}
    }

    /**
     * Creates the planner's upload task for a document that has no version yet. Deadlines come
     * from the released document's start date and the cycle instance's duration and pre-duration.
     * If that document has no start date in the active released list, the task is saved without
     * computed dates.
     */
    @Override
	public void generateReviewCycleEntryTask(ReleasedObjectPlanner op,
			Document document) {
		ProjectParticipation projectParticipation = op.getPlanner();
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
		generateTaskEMailSnippets(task, projectParticipation, TaskEMailSnippet.TYPE_NEW_TASK);
		generateTaskLateFutureEMail(task, projectParticipation.getProject());
	}

	/**
	 * Clears the open tasks of a version. Plot tasks and plot order acceptance tasks are kept.
	 * Reviewable tasks are removed with a tasks-invalidated notice, and any other task is removed
	 * silently. A null task list ends the call.
	 */
	@Override
	public void removeTasks(DocumentVersion version) {
		List tasks = taskDAO.getAll(version);
		if (tasks == null)
			return;
		Iterator it = tasks.iterator();

		while (it.hasNext()) {
			Task task = (Task) it.next();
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

	/**
	 * Evaluates a connection against the cell result of the version's actual cell. An
	 * EvaluationException counts as an invalid connection instead of propagating, so a faulty rule
	 * just drops that connection.
	 */
	public boolean evaluateConnection(DocumentVersion version,
			ReviewCycleCellConnection connection) {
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
	
	/**
	 * Re-targets open tasks after a new object list replaces oldObjectList. Attached review tasks
	 * of detached cycle instances are moved first. Then each cycle instance is compared between
	 * the two lists, object planner tasks are reconciled, detached versions get new node
	 * instances, and signature folder tasks are re-checked. In detachedReviewCycleInstances the
	 * pair's first id is the new cycle instance and the second the one compared on the old side.
	 */
	@Override
	public void updateReviewTasks2(ReleasedObjectList oldObjectList, ReleasedObjectList newObjectList, Map<Integer, Pair<Integer, Integer>> detachedReviewCycleInstances) {
		updateAttachedReviewTasksOfDetachedReviewCycleInstances(detachedReviewCycleInstances);
		Map reviewCycleInstances = oldObjectList.getSubProject().getReviewCycleInstances();
		Iterator it = reviewCycleInstances.values().iterator();
		while(it.hasNext()) {
			ReviewCycleInstanceImpl reviewCycleInstance = (ReviewCycleInstanceImpl)it.next();
			Integer reviewCycleInstanceId = null;
			// A detached instance is looked up in the old list under the second id of its pair;
			// other instances use their own id on both sides.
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
		// Every released planner of every old object is reconciled with the planner of the same
		// object planner in the new list; the new one may be null when it is missing there.
		for (ReleasedCDESObject oldObject : oldObjects) {
			if (oldObject.getObjectPlanners() != null && !oldObject.getObjectPlanners().isEmpty()) {
				Collection<ReleasedObjectPlanner> oldObjectPlanners = oldObject.getObjectPlanners().values();
				for (ReleasedObjectPlanner oldObjectPlanner : oldObjectPlanners) {
					ReleasedObjectPlanner newObjectPlanner = objectPlannerDAO.getReleasedObjectPlanner(newObjectList.getId(), oldObjectPlanner.getObjectPlanner().getId());
					if (oldObjectPlanner != null && oldObjectPlanner.getPlanner() != null) {
						updateTasksOfObjectPlanner(oldObjectPlanner, newObjectPlanner, newObjectList);
					}
				}
			}
		}
		// set detached DocumentVersions actualNodeInstance to unreleased
		Iterator<Pair<Integer, Integer>> rciIdPairs = detachedReviewCycleInstances.values().iterator();
		// Versions detached from the second instance are pointed at the unreleased node instance
		// of the first instance for their current node.
		while (rciIdPairs.hasNext()) {
			Pair<Integer, Integer> rciIdPair = rciIdPairs.next();
			List<DocumentVersion> detachedDocVersions = documentVersionDAO.getAllDetached(rciIdPair.getSecond(), rciIdPair.getFirst());
			for (DocumentVersion detachedDocVersion : detachedDocVersions) {
				ReviewCycleInstanceImpl newReviewCycleInstance = reviewCycleInstanceDAO.get(rciIdPair.getFirst());
				ReviewCycleNodeInstanceImpl newNodeInstance = reviewCycleNodeInstanceDAO.getUnreleased(newReviewCycleInstance, detachedDocVersion.getActualReviewCycleNode());
				// When the new cycle has no node instance for that node, the version is left
				// unchanged.
				if (newNodeInstance != null) {
					detachedDocVersion.setActualReviewCycleNodeInstance(newNodeInstance);
					documentVersionDAO.update(detachedDocVersion);
				}
			}
		}
		// update SignatureFolder-reviewTasks
		List<ReviewTask> signatureFolderTasks = taskDAO.getAllSignatureFolderReviewTasksForSubProject(oldObjectList.getSubProject().getId());
		// Signature folder review tasks of the subproject are reset to unreviewed when no position
		// has a result with an option but no signature, and at least one position has no result or
		// no option. E.g. results {missing, signed} reset the task, while {missing, unsigned with
		// option} leave it as it is.
		for (ReviewTask task : signatureFolderTasks) {
			Iterator<ReviewCyclePositionRelease> posIt = task.getReviewCyclePositionReleases().values().iterator();
			DocumentVersion dv = task.getDocumentVersion();
			ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(dv.getActualReviewCycleNode(), dv);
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
			if (!hasValidResult && hasEmptyOrNullResult) {
				task.setTaskStatus(ReviewableTask.TASK_UNREVIEWED);
				taskDAO.update(task);
			}
		}
	}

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
		// Select cell tasks of the old planner for this object planner: each is either re-timed in
		// place or replaced by a task for the new planner.
		for (SelectCellConnectionTask task : tasks) {

			// Since && binds tighter than ||, the task is kept when the new planner owns it, or
			// when it belongs to a different object planner; in both cases only its deadlines are
			// recomputed and saved.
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
				// The planner changed, so the old task and its mails go. The in-memory task still
				// holds its id and version for the log and the regeneration below.
				removeTask(task.getId());

				log.info("SelectCellConnectionTask id="
						+ task.getId().toString() + " was removed");

				// without a new planner there is nothing to regenerate
				if (newObjectPlanner != null
						&& newObjectPlanner.getPlanner() != null) {
					// A new planner gets a fresh task at the released node instance of its cycle
					// for the version's actual node. Connections are evaluated without raising,
					// and the task is created for real, not in check mode.
					ReviewCycleInstanceRelease reviewCycleInstanceRel = (ReviewCycleInstanceRelease) newObjectPlanner.getReviewCycleInstance();
					ReviewCycleNodeInstance actualNodeInstance = documentVersion
							.getActualReviewCycleNodeInstance();
					ReviewCycleNodeInstanceRelease actualNodeInstanceRel = reviewCycleNodeInstanceDAO
							.getReleased(reviewCycleInstanceRel.getId(), actualNodeInstance
									.getReviewCycleNode().getId());
					generateSelectCellTask(newObjectList, documentVersion,
						actualNodeInstanceRel, false, false, true);
					log.info("New SelectCellConnectionTask for deleted task_id="
						+ task.getId().toString() + " was generated");
				}
			}
		}

		// update/delete/add ReviewCycleEntryTask
		Collection<ReviewCycleEntryTask> entryTasks = taskDAO.getObjectPlannerPlannerReviewCycleEntryTodos(
				oldObjectPlanner.getPlanner().getId(),
				oldObjectPlanner.getObjectPlanner().getId());
		// Entry tasks follow the same rule: they are kept when the new planner already owns them,
		// and otherwise removed and, if a new planner exists, regenerated for the same document.
		for (ReviewCycleEntryTask task : entryTasks) {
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
		// A null collection ends the call; otherwise each released document first gets its
		// review-cycle tasks recomputed, then its entry task reconciled.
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
		// Each task's deadlines are recomputed against the released node instance of its version's
		// actual node in this object list, followed by rescheduled snippets and late mails.
		boolean usePDCStartDateForTasks = project.isUsePDCStartDateForTasks();
		while (it.hasNext()) {
			
			DocumentVersionTaskBase task = (DocumentVersionTaskBase) it.next();
			ReviewCycleNodeInstance nodeInstance = task.getDocumentVersion()
					.getActualReviewCycleNodeInstance();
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
			
			boolean isFirstDocumentVersion = false;
			if (task.getDocumentVersion().getDocument().getDocumentVersions() != null
					&& task.getDocumentVersion().getDocument().getDocumentVersions().size() == 1)
				isFirstDocumentVersion = true;
			// pdcStartDate applies only with the project flag, to the first version of a document,
			// at the node with position 1.
			boolean usePDCStartDate = usePDCStartDateForTasks
					&& isFirstDocumentVersion
					&& relNodeInstance.getReviewCycleNode().getPosition().equals(1);

			
			// update deadlines of task
			generateTaskDeadlines(task, project.getId(), document.getDocument().getId(),
							relNodeInstance, usePDCStartDate);
			
			// update EMail snippets based on new deadline
			ProjectParticipation projectParticipation = projectParticipationDAO.get(task.getProjectParticipationId());
			generateTaskEMailSnippets(task, projectParticipation, TaskEMailSnippet.TYPE_TASK_RESCHEDULED);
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
		
		List<DocumentTask> tasks = new ArrayList<DocumentTask>();
		// A document has at most one entry task as returned by this lookup; it is the only
		// candidate for recalculation.
		DocumentTask t = taskDAO.getReviewCycleEntryTaskByDocument(document.getDocument().getId());
		ReleasedObjectPlanner op = objectPlannerDAO.getReleasedObjectPlanner(objectList.getId(), document
				.getObjectPlanner().getId());
		
		if (log.isDebugEnabled()) {
			log.debug(".... Processing DocumentTask " 
					+ (t != null ? t.getId() : "null") 
					+ "; ReleasedObjectPlanner " + (op != null ? op.getId() : "null"));
		}

		boolean noOp = false;
		// noOp marks a missing released planner, or one without participation, in this list.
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

		// Without a task but with a planner, a task is generated only when the released document
		// has a start date and no version set. Either way the method returns, so a newly generated
		// task is not recalculated again.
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
			
			// An existing task is re-timed, updated and rescheduled when the document has a start
			// date and a planner; otherwise it is removed and the removal is logged as an error.
			if (document.getStartDate() != null && op != null
					&& !noOp) {
				
				// update deadlines of task
				generateTaskDeadlines(task, project.getId(), document.getDocument().getId(),
						op.getReviewCycleInstance().getDuration(), op.getReviewCycleInstance().getPreDuration());
				
				// update task in DAO
				task = (DocumentTask) taskDAO.update(task);
				
				// TODO check: do we need the following block?
				ProjectParticipation projectParticipation = projectParticipationDAO.get(task.getProjectParticipationId());
				// Works on the instance returned by taskDAO.update, so the mails refer to the
				// stored task.
				generateTaskEMailSnippets(task, projectParticipation, TaskEMailSnippet.TYPE_TASK_RESCHEDULED);
				generateTaskLateFutureEMail(task, projectParticipation.getProject());


			}
			else {
				// no start date or no released planner -> remove DocumentTask
				removeTask(task.getId());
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

		// Walks both position lists at once; each pass consumes all positions of one participation
		// from the new list, the old list, or both.
		Iterator newIt = null;
		ReviewCyclePositionRelease newPos = null;
		Iterator oldIt = null;
		ReviewCyclePositionRelease oldPos = null;

		// Positions sorted by participation id. The merge below depends on this order, since ids
		// are compared with < to decide which side holds the lower participation.
		List newReviewCycleNodePositionReleases = ReviewCycleNodeInstanceHelper
				.getReviewCyclePositionsSortedByParticipation(newReviewCycleNodeInstance);

		newIt = newReviewCycleNodePositionReleases.iterator();

		newPos = newIt.hasNext() ? (ReviewCyclePositionRelease) newIt.next() : null;

		List oldReviewCycleNodePositionReleases = null;
		// Without an old node instance every new position counts as an addition; tasks are still
		// only created for the old node's pending versions, so none arise then.
		if (oldReviewCycleNodeInstance != null) {
			oldReviewCycleNodePositionReleases = ReviewCycleNodeInstanceHelper
					.getReviewCyclePositionsSortedByParticipation(oldReviewCycleNodeInstance);
		}

		if (oldReviewCycleNodePositionReleases != null) {

			oldIt = oldReviewCycleNodePositionReleases.iterator();

			oldPos = oldIt.hasNext() ? (ReviewCyclePositionRelease) oldIt.next() : null;

		}

		// Set once any position is removed; removal can complete a node, so pending versions are
		// re-checked after the walk.
		boolean must_check_document_version_move = false;

		// Merge example: old ids [3, 3, 5], new [3, 8]. Participation 3 is matched by realm, 5
		// exists only on the old side and is removed, and 8 exists only on the new side and is
		// inserted.
		while (oldPos != null || newPos != null) {
			ProjectParticipation pp = null;
			Map insert_positions = null;
			Map remove_positions = null;

			// The participation exists only in the new node: all its positions become insertions.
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
				// The participation exists only in the old node: all its positions are removed
				// from their tasks.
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
				// Both nodes have the participation. New positions are indexed by realm id, and
				// each old position either hands its tasks to the new position of the same realm
				// or is removed.
				pp = oldPos.getProjectParticipation();
				insert_positions = new HashMap();
				remove_positions = new HashMap();
				Map insert_positions_by_realmid = new HashMap();
				while (newPos != null
						&& newPos.getProjectParticipation().getId()
								.equals(pp.getId())) {
					insert_positions.put(newPos.getId(), newPos);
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
						List reviewTasks = new ArrayList();
						// The old position's tasks are copied into a list first, so the loop does
						// not iterate over the live map while tasks change.
						reviewTasks.addAll(oldPos.getReviewTasks().values());
						Iterator it = reviewTasks.iterator();
						while (it.hasNext()) {
							ReviewTask task = (ReviewTask) it.next();
							// Tasks whose object planner uses a different cycle instance than the
							// new node's cycle are left alone.
							if (!task
									.getObjectPlanner()
									.getReviewCycleInstance()
									.getId()
									.equals(((ReviewCycleInstanceRelease) newReviewCycleNodeInstance
											.getReviewCycleCellInstance()
											.getReviewCycleInstance())
											.getReviewCycleInstance().getId()))
								continue;
							// The old position id is swapped for the new one within the task's
							// positions, and the task is moved to the new node instance id.
							Map pr = task.getReviewCyclePositionReleases();
							if (pr != null && pr.containsKey(oldPos.getId())) {
								pr.remove(oldPos.getId());
								pr.put(np.getId(), np);
								task.makeRealmDescription();
								task.setReviewCycleNodeInstanceId(newReviewCycleNodeInstance
										.getReviewCycleNodeInstance().getId());
								// Deadlines and reschedule mails follow only when the node
								// duration changed; otherwise only the position swap is saved.
								if (oldReviewCycleNodeInstance.getDuration() != newReviewCycleNodeInstance
										.getDuration()) {
									generateTaskDeadlines(task, newObjectList
											.getSubProject().getProject()
											.getId(), task.getDocumentVersion()
											.getDocument().getId(),
											newReviewCycleNodeInstance, false);
									ProjectParticipation projectParticipation = projectParticipationDAO
									.get(task.getProjectParticipationId());
									generateTaskEMailSnippets(task, projectParticipation, TaskEMailSnippet.TYPE_TASK_RESCHEDULED);
									generateTaskLateFutureEMail(task, newObjectList
											.getSubProject().getProject());
								}
								taskDAO.update(task);
							}
						}
						// The realm was kept, so its new position is not an insertion any more.
						insert_positions.remove(np.getId());
					} else
						remove_positions.put(oldPos.getId(), oldPos);
					oldPos = ((oldIt != null && oldIt.hasNext()) ? (ReviewCyclePositionRelease) oldIt
							.next() : null);
				}
			}
			// Insertions create review tasks for each pending version of the old node instance
			// that belongs to the new node's cycle. No node result id is passed, and the tasks are
			// created for real.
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
			// Removal drops the position from every task of the same cycle; a task left without
			// positions is obsoleted with a notice, and the others are re-described, re-timed when
			// durations changed, and updated.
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
						// Reloaded, and skipped when missing, because a task holding several
						// removed positions may already have been obsoleted in an earlier
						// iteration.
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
									generateTaskEMailSnippets(task, projectParticipation, TaskEMailSnippet.TYPE_TASK_RESCHEDULED);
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

		// After removals, every pending version of the new cycle whose node now counts as finished
		// is moved to the next node; end nodes are skipped.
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
		// Node instances are paired by node position in a map that iterates in descending position
		// order, so the highest node is processed first; e.g. positions 1, 2 and 3 run as 3, 2, 1.
		Map newReviewCycleNodeInstances = newReviewCycleCellInstance.getReviewCycleNodeInstances();
		Map<Integer, Pair<ReviewCycleNodeInstanceRelease, ReviewCycleNodeInstanceRelease>> reviewCycleNodeInstancePairsByNodePos = new TreeMap<Integer, Pair<ReviewCycleNodeInstanceRelease, ReviewCycleNodeInstanceRelease>>(
				new ReverseIntegerComparator());
		Iterator it = null;

		it = newReviewCycleNodeInstances.values().iterator();
		while (it != null && it.hasNext()) {
			ReviewCycleNodeInstanceRelease newReviewCycleNodeInstance = (ReviewCycleNodeInstanceRelease) it.next();
			Integer pos = newReviewCycleNodeInstance.getReviewCycleNode().getPosition();
			reviewCycleNodeInstancePairsByNodePos.put(pos,
					new Pair<ReviewCycleNodeInstanceRelease, ReviewCycleNodeInstanceRelease>(null,
							newReviewCycleNodeInstance));
		}

		// Old node instances are filled into the pairs of the same position; a new node with no
		// old counterpart keeps null as its first element.
		if (oldReviewCycleCellInstance != null
				&& oldReviewCycleCellInstance.getReviewCycleNodeInstances() != null) {
			Map oldReviewCycleNodeInstances = oldReviewCycleCellInstance.getReviewCycleNodeInstances();
			it = oldReviewCycleNodeInstances.values().iterator();
			while (it.hasNext()) {
				ReviewCycleNodeInstanceRelease oldReviewCycleNodeInstance = (ReviewCycleNodeInstanceRelease) it
						.next();
				Integer pos = oldReviewCycleNodeInstance.getReviewCycleNode().getPosition();
				Pair<ReviewCycleNodeInstanceRelease, ReviewCycleNodeInstanceRelease> reviewCycleNodeInstancePair = reviewCycleNodeInstancePairsByNodePos
						.get(pos);
				reviewCycleNodeInstancePair.setFirst(oldReviewCycleNodeInstance);
			}
		}
		// Each pair goes to updateReviewTasksOfNode, with null as the old instance where the
		// position is new.
		for (Integer pos : reviewCycleNodeInstancePairsByNodePos.keySet()) {
			Pair<ReviewCycleNodeInstanceRelease, ReviewCycleNodeInstanceRelease> reviewCycleNodeInstancePair = reviewCycleNodeInstancePairsByNodePos
					.get(pos);
			updateReviewTasksOfNode((reviewCycleNodeInstancePair.getFirst()),
					(reviewCycleNodeInstancePair.getSecond()), newObjectList);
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
		// Old cell instances are keyed by cell id, so each new cell is matched with the old
		// instance of the same cell, or with null.
		Map newReviewCycleCellInstances = newReviewCycle.getReviewCycleCellInstances();
		Map oldReviewCycleCellInstancesByCellId = new HashMap();
		Iterator it = null;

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
			ReviewCycleCellInstanceRelease oldReviewCycleCellInstance = (ReviewCycleCellInstanceRelease) oldReviewCycleCellInstancesByCellId
					.get(newReviewCycleCellInstance.getReviewCycleCell().getId());
			updateReviewTasksOfCell(oldReviewCycleCellInstance, newReviewCycleCellInstance, newObjectList);
		}
	}

	/**
	 * Deletes every open task of the task's version that carries the same node instance id, which
	 * includes the given task itself. Tasks not of the node-instance query type, and a null node
	 * instance id, end the call without changes.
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
		// With no positions given, the attached positions of the node instance and version are
		// loaded from the DAO. Runs of consecutive equal participation form the groups, so the
		// returned order decides how many calls one participation gets.
		int count = 0;

		Collection<AttachedReviewCyclePositionImpl> rps = null;
		if (attachedReviewPositions != null) {
			rps = attachedReviewPositions;
		} else {
			rps = reviewCyclePositionDAO.get(null, nodeInstance.getReviewCycleNodeInstance(), documentVersion, null);
		}
		Iterator<AttachedReviewCyclePositionImpl> it = rps.iterator();
		AttachedReviewCyclePositionImpl r = it.hasNext() ? it.next() : null;
		
		while (r != null) {
			ProjectParticipation lastParticipation = r.getProjectParticipation();
			Map<Integer, AttachedReviewCyclePositionImpl> reviewCyclePositionReleases = new HashMap<Integer, AttachedReviewCyclePositionImpl>();
			while (r != null && r.getProjectParticipation().getId().equals(lastParticipation.getId())) {
				reviewCyclePositionReleases.put(r.getId(), r);
				r = it.hasNext() ? it.next() : null;
			}
			// The count includes check-mode results, meaning tasks that would be created.
			boolean generated = generateAttachedReviewTask(documentVersion, lastParticipation, nodeInstance, reviewCyclePositionReleases, nodeResultId, fixMissingTasks, checkAndRestore);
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
		// Copied into a new list, so callers get a mutable list that is separate from the DAO's
		// result.
		List tasks = new ArrayList();
		tasks.addAll(taskDAO.getAllSelectCellConnectionTasks(documentVersionId));
		return tasks;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<DocumentVersionTask> getTasksOfDocumentVersion(Integer documentVersionId) {
		// Order of the result: attached review tasks, then review tasks, then select cell tasks.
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
		// Only the entry task of the document is removed, together with its mails; a document
		// without one is left unchanged.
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
		// Without an active object list there is nothing to compare against, so zero is returned.
		if(objectListRel==null){			
			return 0;
		}		
		
		documentListRel = subProject.getActiveDocumentList();
		
		// no document list found
		if (documentListRel != null) {
			Collection<ReleasedDocument> documents = documentListRel.getDocuments().values();			
			for (ReleasedDocument document : documents) {

				// Invalidated documents are skipped.
				if(document.getDocument().isInvalidated()) {
					continue;
				}
				ReleasedObjectPlanner objectPlannerRel = objectOperations.getReleasedObjectPlannerFromList(document.getObjectPlanner().getId(),objectListRel.getId());
				// Object and planner labels are built only for the log lines below.
				String object = document.getObjectPlanner().getObject().getCode() + " ["+ document.getObjectPlanner().getCode() + "]";
				String planner = document.getObjectPlanner().getPlanner().getOrganisation().getName() + " (" + document.getObjectPlanner().getPlanner().getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName() + ")"; 
				List docVersions = document.getDocumentVersionsSortedByVersion();	
								
				// Only documents whose object planner has a released planner with participation
				// are examined, and of those only ones with a start date and no version.
				if( (objectPlannerRel != null) && (objectPlannerRel.getPlanner() != null) && (objectPlannerRel.getPlanner().getId()!=null)) { 
					
					if((document.getStartDate() != null)  && (docVersions.isEmpty()) ) {
						Calendar docsStartDate = Calendar.getInstance();
						docsStartDate.setTime(document.getStartDate());
						
						ReviewCycleEntryTask task = getReviewCycleEntryTask(document.getDocument().getId());
						// A missing entry task is counted, and generated when checkAndRestore is
						// set.
						if (task == null) {
							++countEt;
							log.info("++++++++ " + (checkAndRestore ? "generating " : "generating (only checkmode) ") + "missing plannerEntryTask for planner " + planner + " in object " + object + " to document " + document.getDocument().getName() + " (id="+document.getId()+")" + " documentListId="+ documentListRel.getId());
							if (checkAndRestore) {								
								generateReviewCycleEntryTask(objectPlannerRel, document.getDocument());
							}
						}
						else if (docsStartDate != null && !task.getEndDate().equals(docsStartDate)) {
							// An existing task whose end date differs is re-timed through
							// updateDocumentTasksOfDocument, but is not counted. Calendar.equals
							// also compares calendar settings such as time zone, so equal instants
							// with different settings count as different.
							Date ddocsStartDate = docsStartDate.getTime();
							Date dtaskEndDate = task.getEndDate().getTime();	
							log.info((checkAndRestore ? "updating " : "updating (only checkmode) ") + "different dates of plannerEntryTask for planner " + planner + " in object " + object + " to document " + document.getDocument().getName() + " (id="+document.getId()+")" + " documentListId="+ documentListRel.getId() + ") docsStartDate="+ ddocsStartDate + ") taskEndDate="+dtaskEndDate);
							if (checkAndRestore) {
								updateDocumentTasksOfDocument(document, objectListRel, subProject.getProject());
							}
						}
					}
				}							
			}	
		}		
		
		if (countEt>0) {
			log.info(countEt + " missing plannerEntryTask "+ (checkAndRestore ? "restored!" : "!"));
		}
		else {
			log.info("no missing plannerTasks found");
		}
		// The count covers missing tasks only, not updated ones.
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

    @Override
    public Pair<Integer, Integer> checkAndRepairPlotOrderAcceptanceTasks(PlottOrder givenPlottOrder, boolean checkOnly) {
        // Only orders whose completed step is signed are examined, and within them only items with
        // a receiver and a version that is neither invalidated nor deleted. Per receiver it tracks
        // whether every order step of that receiver's items is signed, then compares this with the
        // existing acceptance task. The result pair holds the counts of tasks to regenerate and of
        // tasks deleted.
        log.info("starting checkAndRepairPlotOrderAcceptanceTasks");
        int numberOfRegeneratedTasks = 0;
        int numberOfDeletedTasks = 0;
        List<PlottOrder> plottOrders = null;
        // A null order means every order from the DAO; otherwise only the given one.
        if (givenPlottOrder == null){
            plottOrders = orderDAO.getAll();
        } else {
            plottOrders = new ArrayList<>();
            plottOrders.add(givenPlottOrder);
        }
        for (PlottOrder plottOrder : plottOrders){
            OrderStep completedOrderStep = plottOrder.getCompleted();
            if (completedOrderStep != null && completedOrderStep.getSignature() != null){
                Calendar finished = Calendar.getInstance();
                finished.setTime(completedOrderStep.getFinished());
                ArrayList<PlottOrderItem> items = new ArrayList<>(plottOrder.getOrderItems().values());
                HashMap<Integer, Boolean> receiverAllStepsSignedMap = new HashMap<>();
                for (PlottOrderItem item : items){
                    if (item.getReceiverId() == null || item.getDocumentVersion().isInvalidatedOrDeleted()){
                        continue;
                    }
                    Integer receiverId = item.getReceiverId();
                    ProjectParticipation pp = projectParticipationDAO.get(receiverId);
                    // A receiver starts as all-signed. One unsigned step turns it false, and later
                    // signed steps do not turn it back; e.g. signed, unsigned, signed gives false.
                    // An item without an order step leaves the flag as it is.
                    if (!receiverAllStepsSignedMap.containsKey(receiverId)){
                        receiverAllStepsSignedMap.put(receiverId, true);
                    }
                    DocumentVersion docVersion = item.getDocumentVersion();
                    docVersion.getDocument().getObjectPlanner();
                    docVersion.getDocument().getDocumentList().getSubProject().getProject().getLocalisation();
                    OrderStep orderStep = orderDAO.getOrderStepByOrderItemId(item.getId());
                    if (orderStep == null){
                        ProjectParticipationOrderStep step = new ProjectParticipationOrderStep();
                        step.setCreated((completedOrderStep.getFinished() != null) ? completedOrderStep.getFinished() : new Date(System.currentTimeMillis()));
                        step.setProjectParticipation(pp);
                        step.setOrderItemId(item.getId());
                        log.info("orderstep restored for orderId= "+plottOrder.getId()+ " and projectParticipationId= "+pp.getId());
                    }
                    if (orderStep != null && orderStep.getSignature() == null){
                        receiverAllStepsSignedMap.replace(receiverId, false);
                    }
                }
                for (Integer receiverId : receiverAllStepsSignedMap.keySet()){
                    boolean allStepsSigned = receiverAllStepsSignedMap.get(receiverId);
                    PlotOrderAcceptanceTask acceptanceTask = taskDAO.getPlotOrderAcceptanceTaskByPlotOrderAndParticipation(plottOrder.getId(), receiverId);
                    // All steps signed but the task still open: the task is removed unless
                    // checkOnly is set, and counted either way.
                    if (acceptanceTask != null && allStepsSigned){
                        if (!checkOnly){
                            log.info("Critical action during checkAndRepairPlotOrderAcceptanceTasks: action=[remove task] context=[" + acceptanceTask.getId() + "]");
                            removeTask(acceptanceTask.getId());
                        }
                        numberOfDeletedTasks++;
                        log.info("plotOrderAcceptanceTask #"+numberOfDeletedTasks+" deleted for orderId= "+plottOrder.getId()+ " and projectParticipationId= "+receiverId);
                    }
                    // An unsigned step without a task is counted and logged as a task to
                    // regenerate.
                    if (acceptanceTask == null && !allStepsSigned){
                        numberOfRegeneratedTasks++;
                        log.info("plotOrderAcceptanceTask #"+numberOfRegeneratedTasks+" restored for orderId= "+plottOrder.getId()+ " and projectParticipationId= "+receiverId);
                    }
                }
            } else {
                // the given plot order is not completed and signed
                if (givenPlottOrder != null){
                    // A given order that is not completed and signed yields (-1, -1) immediately.
                    return new Pair<Integer, Integer>(-1,-1);
                }
            }
        }
        log.info("finishing checkAndRepairPlotOrderAcceptanceTasks: numberOfRegeneratedTasks= "+numberOfRegeneratedTasks+" ,numberOfDeletedTasks= "+numberOfDeletedTasks);
        return new Pair<Integer, Integer>(numberOfRegeneratedTasks, numberOfDeletedTasks);
    }

    @Override
    public void generatePlotOrderAcceptanceTasks(ReviewCyclePlottTask task, Collection<ProjectParticipation> participants) {
        // One acceptance task per participant, copying the plot task's version, order, planner,
        // step and localisation. The name is translated into each participant's locale, and no
        // mails are queued.
        for (ProjectParticipation part : participants){
            PlotOrderAcceptanceTask acceptanceTask = new PlotOrderAcceptanceTask();

            acceptanceTask.setProjectParticipationId(part.getId());
            
            Locale locale = new Locale (part.getMainParticipant().getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale ());
            I18n i18n = I18nFactory.getI18n (locale);

            acceptanceTask.setBeginDate(new GregorianCalendar());
            acceptanceTask.setDocumentVersion(task.getDocumentVersion());
            acceptanceTask.setName(i18n.tr("Plotauftrag Lieferbestätigung"));
            acceptanceTask.setOrder(task.getOrder());
            acceptanceTask.setObjectPlanner(task.getObjectPlanner());
            acceptanceTask.setOrderStep(task.getOrderStep());
            acceptanceTask.setLocalisation(task.getLocalisation());
            
            taskDAO.save(acceptanceTask);
        }
    }

    @Override
    public void doPlotOrderAcceptanceTask(PlotOrderAcceptanceTask task) {
        // Builds the done record field by field and stamps both done and obsoleted dates with now.
        // The open task is deleted through taskDAO directly, not through removeTask.
        PlotOrderAcceptanceTaskDone doneTask = new PlotOrderAcceptanceTaskDone();
        doneTask.setProjectParticipationId(task.getProjectParticipationId());

        ProjectParticipation part = projectParticipationDAO.get(task.getProjectParticipationId());
        Locale locale = new Locale (part.getMainParticipant().getOrganisationPerson().getPerson().getPersonVariables(false).getUserLocale ());
        I18n i18n = I18nFactory.getI18n (locale);

        doneTask.setBeginDate(task.getBeginDate());
        doneTask.setDocumentVersion(task.getDocumentVersion());
        doneTask.setName(i18n.tr("Plotauftrag Lieferbestätigung"));
        doneTask.setOrder(task.getOrder());
        doneTask.setObjectPlanner(task.getObjectPlanner());
        doneTask.setOrderStep(task.getOrderStep());
        doneTask.setLocalisation(task.getLocalisation());
        doneTask.setDone(true);
        doneTask.setDoneDate(new GregorianCalendar());
        doneTask.setObsoletedDate(new GregorianCalendar());

        taskDAO.delete(task.getId());
        taskDAO.save(doneTask);
    }

    @Override
    public Collection<ReviewableTask> getAllLateReviewTasks(List<Integer> allowedProjects) {
        // Late review tasks are fetched with null as the project argument, then kept only when the
        // version's project id is in allowedProjects.
        Calendar today = new GregorianCalendar();
        Collection<ReviewableTask> allTasks = new ArrayList<>();
        Collection<ReviewableTask> tasks = new ArrayList<>();
        allTasks = taskDAO.getAllLateReviewTasks(today, null);
        for (ReviewableTask t: allTasks){
            Integer projectId = t.getDocumentVersion().getDocument().getDocumentList().getSubProject().getProject().getId();
            if (allowedProjects.contains(projectId)) {
                tasks.add(t);
            }
        }
        return tasks;
    }

    @Override
    public Collection getAllLateUploadTasks(List<Integer> allowedProjects) {
        // Upload tasks reach their project through the object planner's object list rather than a
        // document version, then are filtered by allowedProjects.
        Calendar today = new GregorianCalendar();
        Collection<Task> allTasks = new ArrayList<>();
        Collection<Task> tasks = new ArrayList<>();
        allTasks = taskDAO.getAllLateUploadTasks(today, null);
        for (Task t: allTasks){
            Integer projectId = t.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getId();
            if (allowedProjects.contains(projectId)) {
                tasks.add(t);
            }
        }
        return tasks;
    }

    /**
     * For each detached pair, attached review tasks of the second instance whose document now uses
     * the first instance are moved to the first instance's unreleased node instance for the same
     * node. Their attached positions follow to the same node instance.
     */
    private void updateAttachedReviewTasksOfDetachedReviewCycleInstances(Map<Integer, Pair<Integer, Integer>> detachedReviewCycleInstances) {
        Iterator<Pair<Integer, Integer>> oldRciIdIterator = detachedReviewCycleInstances.values().iterator();
        while (oldRciIdIterator.hasNext()) {
            Pair<Integer, Integer> rciIdPair = oldRciIdIterator.next();
            List<AttachedReviewTask> attRevTasks = taskDAO.getAttachedReviewTasksOfReviewCycleInstance(reviewCycleInstanceDAO.get(rciIdPair.getSecond()));
            for (AttachedReviewTask attRevTask : attRevTasks) {
                if (attRevTask.getDocumentVersion().getDocument().getObjectPlanner().getReviewCycleInstance().getId().equals(rciIdPair.getFirst())) {
                    ReviewCycleNodeInstance newReviewCycleNodeInstance = reviewCycleNodeInstanceDAO.getUnreleased(reviewCycleInstanceDAO.get(rciIdPair.getFirst()), reviewCycleNodeInstanceDAO.get(attRevTask.getReviewCycleNodeInstanceId()).getReviewCycleNode());
                    attRevTask.setReviewCycleNodeInstanceId(newReviewCycleNodeInstance.getId());
                    taskDAO.update(attRevTask);
                    Collection<AttachedReviewCyclePositionImpl> attachedPositions = attRevTask.getReviewCyclePositionReleases().values();
                    Iterator<AttachedReviewCyclePositionImpl> attachedPosIterator = attachedPositions.iterator();
                    while (attachedPosIterator.hasNext()) {
                        AttachedReviewCyclePositionImpl attachedPos = attachedPosIterator.next();
                        attachedPos.setReviewCycleNodeInstance(newReviewCycleNodeInstance);
                        reviewCyclePositionDAO.update(attachedPos);
                    }
                }
            }
        }
    }

    @Override
    public List<SelectCellConnectionTask> getSelectCellConnectionTasksForDocument(Integer documentImplId) {
        return taskDAO.getSelectCellConnectionTasksForDocument(documentImplId);
    }

    @Override
    public boolean hasPlotTaskReferences(Integer projectParticipationId) {
        // Returns true at the first reference found: plot tasks reported by the DAO, then a
        // project plot task whose order item uses the ProjectParticipationPlotTemplate resolver
        // for this receiver with an unfinished step, then any order item addressed to this
        // participation with an unfinished step.
        if (taskDAO.hasPlotTasks(projectParticipationId))
        {
            return true;
        }

        Integer projectId = projectParticipationDAO.get(projectParticipationId).getProject().getId();
        List<ReviewCyclePlottTask> allPlottTasksOfProject = taskDAO.getAllPlottTasksOfProject(projectId);
        for (ReviewCyclePlottTask task : allPlottTasksOfProject) {
            if (task.getOrderStep().getOrderItemId() == null) {
                continue;
            }

            PlottOrderItem orderItem = orderDAO.getPlottOrderItem(task.getOrderStep().getOrderItemId());
            if (orderItem.getOrderContract().getTemplate().getTemplateResolver().equals("ProjectParticipationPlotTemplate") &&
                    (orderItem.getReceiverId() != null && orderItem.getReceiverId().equals(projectParticipationId))) {
                OrderStep itemsStep = orderDAO.getOrderStepByOrderItemId(orderItem.getId());
                if (itemsStep.getFinished() == null) {
                    return true;
                }
            }
        }


        /*check for unfinished order steps of order items addressed to this participation*/
        List<PlottOrderItem> orderItems = orderDAO.getAllOrderItemsOfReceiverAndPlottOrder(projectParticipationId, null);
        for (PlottOrderItem orderItem : orderItems) {
            OrderStepImpl orderStep = orderDAO.getOrderStepByOrderItemId(orderItem.getId());
            if (orderStep != null && orderStep.getFinished() == null) {
                return true;
            }
        }

        return false;
    }

    @Override
    public List<AttachedReviewTask> getAllAttachedReviewTasksByParticipation(Integer projectParticipationId) {
        return taskDAO.getAllAttachedReviewTasksByParticipation(projectParticipationId);
    }
    
    
    
    
    public void setOrderDAO(OrderDAO orderDAO) {
        this.orderDAO = orderDAO;
    }

    @Override
    public List<Task> getAllDeletableTasksOfSubProject(Integer subProjectId) {
        return taskDAO.getAllDeletableTasksOfSubProject(subProjectId);
    }

    @Override
    public boolean isAttachedReviewPositionResult(Integer reviewCyclePositionResultId) {
        return taskDAO.isAttachedPositionResult(reviewCyclePositionResultId);
    }

    @Override
    public void updateRecalculatedTaskDeadlines(Integer taskId, boolean testOnly) {
        // Recomputes one version-based task against the subproject's active object list.
        // Reschedule mails and the update happen only when begin or end changed and testOnly is
        // false; in test mode the task object is still changed in memory but taskDAO.update is not
        // called.
        DocumentVersionTaskBase task = (DocumentVersionTaskBase)taskDAO.get(taskId);
        
        SubProject sp = task.getDocumentVersion().getDocument().getDocumentList().getSubProject();
        ReviewCycleNodeInstance actualReviewCycleNodeInstance = task.getDocumentVersion().getActualReviewCycleNodeInstance();
        Integer actualNodesReviewCycleInstanceId = actualReviewCycleNodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId();
        Integer reviewCycleInstanceId = task.getDocumentVersion().getDocument().getObjectPlanner().getReviewCycleInstance().getId();
        // A version whose actual node sits in another cycle instance than its planner's is logged
        // as an error, and the planner's instance is used for the released lookup anyway.
        if (!actualNodesReviewCycleInstanceId.equals(reviewCycleInstanceId)) {
            log.error("actualNodesReviewCycleInstanceId not equal reviewCycleInstanceId!!!..." +
                    "... Processing task [" + task.getId() + "]; actualReviewCycleNodeInstance [" + actualReviewCycleNodeInstance.getId() + "]; documentVersionId [" + task.getDocumentVersion().getId() + "]; documentVersionName [" + task.getDocumentVersion().getName() + "]");
        }
        ReviewCycleInstanceRelease reviewCycleInstanceRel = reviewCycleInstanceDAO.getReleased(sp.getActiveObjectList().getId(), reviewCycleInstanceId);
        ReviewCycleNodeInstanceRelease reviewCycleNodeInstanceRel = reviewCycleNodeInstanceDAO.getReleased(reviewCycleInstanceRel.getId(), actualReviewCycleNodeInstance.getReviewCycleNode().getId());
        
        Calendar oldStart = task.getBeginDate();
        Calendar oldEnd = task.getEndDate();
        
        Project project = sp.getProject();
        boolean usePDCStartDateForTasks = project.isUsePDCStartDateForTasks();
        ReviewCycleNodeInstance nodeInstance = task.getDocumentVersion().getActualReviewCycleNodeInstance();
        ReviewCycleInstanceRelease relCycleInstance = reviewCycleInstanceDAO.getReleased(sp.getActiveObjectList().getId(), nodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId());
        ReviewCycleNodeInstanceRelease temp = reviewCycleNodeInstanceDAO.getReleased(relCycleInstance.getId(), nodeInstance.getReviewCycleNode().getId());
        if (log.isDebugEnabled()) {
            log.debug("...... Processing task [" + task.getId() + "]; actualReviewCycleNodeInstance [" + actualReviewCycleNodeInstance.getId() + "]; ReviewCycleInstanceRelease [" + reviewCycleInstanceRel.getId() + "]; ReviewCycleNodeInstanceRelease [" + reviewCycleNodeInstanceRel.getId() + "]");
        }
        
        boolean isFirstDocumentVersion = false;
        if (task.getDocumentVersion().getDocument().getDocumentVersions() != null && task.getDocumentVersion().getDocument().getDocumentVersions().size() == 1) {
            isFirstDocumentVersion = true;
        }
        
        // pdcStartDate applies only to reviewable tasks with the project flag, on the document's
        // first version, at the node with position 1.
        boolean usePDCStartDate = usePDCStartDateForTasks && task instanceof ReviewableTask && isFirstDocumentVersion && reviewCycleNodeInstanceRel.getReviewCycleNode().getPosition().equals(1);
        
        generateTaskDeadlines(task, sp.getProject().getId(), task.getDocumentVersion().getDocument().getId(), reviewCycleNodeInstanceRel, usePDCStartDate);
        // Compares instants with compareTo; only a change in begin or end counts as needing an
        // update.
        if (task.getBeginDate().compareTo(oldStart) == 0 && task.getEndDate().compareTo(oldEnd) == 0) {
            log.info("deadlines for task with id=[" + taskId + "] seem correct and do not need an update.");
        }
        else {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            log.info("found deadlines to update for task with id=[" + taskId + "]: "
                    + "oldStart=[" + oldStart.getTime() + "] newStart=[" + task.getBeginDate().getTime() + "] "
                    + "oldEnd=[" + oldEnd.getTime() + "] newEnd=[" + task.getEndDate().getTime() + "]");
            if (!testOnly) {
                
                ProjectParticipation projectParticipation = projectParticipationDAO.get(task.getProjectParticipationId());
                generateTaskEMailSnippets(task, projectParticipation, TaskEMailSnippet.TYPE_TASK_RESCHEDULED);
                generateTaskLateFutureEMail(task, sp.getProject());
                taskDAO.update(task);
            }
        }
    }
    
    private void updateRecalculatedDocumentTaskDeadlines(Integer taskId, boolean testOnly) {
        // Entry-task counterpart of updateRecalculatedTaskDeadlines. Its deadlines come from the
        // active released planner's cycle duration and pre-duration, with the same change test and
        // the same testOnly behaviour.
        DocumentTask task = (DocumentTask)taskDAO.get(taskId);
        
        SubProject sp = task.getDocument().getDocumentList().getSubProject();
        ReleasedObjectPlanner op = objectPlannerDAO.getReleasedObjectPlanner(sp.getActiveObjectList().getId(), task.getDocument().getObjectPlanner().getId());
        
        Calendar oldStart = task.getBeginDate();
        Calendar oldEnd = task.getEndDate();

        generateTaskDeadlines(task, sp.getProject().getId(), task.getDocument().getId(), op.getReviewCycleInstance().getDuration(), op.getReviewCycleInstance().getPreDuration());
        if (task.getBeginDate().compareTo(oldStart) == 0 && task.getEndDate().compareTo(oldEnd) == 0) {
            log.info("deadlines for task with id=[" + taskId + "] seem correct and do not need an update.");
        }
        else {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            log.info("found deadlines to update for task with id=[" + taskId + "]: "
                    + "oldStart=[" + oldStart.getTime() + "] newStart=[" + task.getBeginDate().getTime() + "] "
                    + "oldEnd=[" + oldEnd.getTime() + "] newEnd=[" + task.getEndDate().getTime() + "]");
            if (!testOnly) {
                
                ProjectParticipation projectParticipation = projectParticipationDAO.get(task.getProjectParticipationId());
                generateTaskEMailSnippets(task, projectParticipation, TaskEMailSnippet.TYPE_TASK_RESCHEDULED);
                generateTaskLateFutureEMail(task, sp.getProject());
                taskDAO.update(task);
            }
        }
    }

    @Override
    public void updateRecalculateProjectTaskDeadlines(Integer projectId) {
        List<Task> allTasks = taskDAO.getAllTasksOfProject(projectId);
        Project project = projectDAO.get(projectId);
        new ArrayList<>(project.getHolidays().values());
        holidayCalculatorFactory.getInstance(project);
        
        // Entry tasks use the document variant, while select cell, review and attached review
        // tasks use the version variant; all other task kinds are skipped. Changes are saved,
        // since testOnly is false.
        for (Task task : allTasks) {
            if ((task instanceof ReviewCycleEntryTask || task instanceof SelectCellConnectionTask || task instanceof ReviewTask || task instanceof AttachedReviewTask)) {
                if (task instanceof ReviewCycleEntryTask) {
                    updateRecalculatedDocumentTaskDeadlines(task.getId(), false);
                }
                else {
                    updateRecalculatedTaskDeadlines(task.getId(), false);
                }
            }
        }
    }

	@Override
	public TaskTOContainer evalGetAllTaskTOs(Integer organisationPersonId,
			String viewMode, String proxyMode, Locale locale,
			boolean isObjectOriented, 
			boolean showProxySignatureFolderTasks,
			boolean gwtRendering, 
			boolean applyGwtTimeFilter, 
			Date gwtTimeFilterStart, 
			Date gwtTimeFilterEnd) {
		
		// Builds the overview for one person across all writable participations. Each open task is
		// sorted into due categories and own-versus-deputy categories, done tasks signed by the
		// person are counted, and late tasks of monitored projects are added. viewMode and
		// proxyMode decide which TaskTOs go into the container, while every counter is filled
		// regardless of the modes.
		I18n i18n = I18nFactory.getI18n(locale);
		
		// the wrapper that is returned
		TaskTOContainer result = new TaskTOContainer();
		
		// list of all project participations on which the organisation person has writeable
		// participation rights
		List<ProjectParticipation> projectParticipations = projectOperations
				.getWriteableProjectParticipations(organisationPersonId);
		
		
		OrganisationPerson organisationPerson = organisationPersonDAO
					.get(organisationPersonId);
		
		List<TaskTO> prepedTasks = new ArrayList<>();
		
		Calendar now = Calendar.getInstance();

		// late tasks of organisation person, used later for the monitored tasks
		List<Integer> ownLateTaskIds = new ArrayList<>();
		
		// prepare the counters
		int allTasks = 0;
		int delayedTasks = 0;
		int todaysTasks = 0;
		int distantTasks = 0;
		int datelessTasks = 0;
		int proxyTasks = 0;
		int mainParticipantTasks = 0;
		int overrideTasks = 0;
		int signatureFolderTasks = 0;
		int doneInLastXDaysTasks = 0;

		Calendar today = Calendar.getInstance();
		
		Calendar fromX = Calendar.getInstance();
		// Done tasks are taken from now minus displayedDaysOfDoneTasks calendar days.
		fromX.add(Calendar.DAY_OF_YEAR, (-1 * organisationPerson.getPerson()
				.getPersonVariables(false).getDisplayedDaysOfDoneTasks()));

		// fetch open tasks and convert them into TaskTOs for all active
		// project participations
		for (ProjectParticipation pp : projectParticipations) {

			HolidayCalculator holicalc = holidayCalculatorFactory
					.getInstance(pp.getProject());

			// dead-line for personal variable (displayed days until due)
			Calendar personalDeadline = holicalc.addWorkingDays(now,
					organisationPerson.getPerson().getPersonVariables(false)
							.getDisplayedDaysUntilDue() + 1);

			// personalDeadline above is now plus displayedDaysUntilDue + 1 working days. A task
			// ending before it counts as delayed; e.g. with 2 days configured, tasks due today or
			// within the next 2 working days count.
			int diff;

			// determine which tasks shall be fetched
			List<Task> tasks = new ArrayList<>();
			// In GWT rendering, view modes "all" and "7" fetch by time filter only when
			// applyGwtTimeFilter is set. Any other view mode enters this branch but fetches
			// nothing, so only done or monitored tasks are listed. Without GWT rendering all open
			// tasks of the participation are fetched.
			if(gwtRendering && (!(viewMode.equals("all") || viewMode.equals("7")) || applyGwtTimeFilter)) {
				if(viewMode.equals("all") || viewMode.equals("7")) {
					tasks.addAll(taskDAO.getTasksBetween(AttachedReviewTask.class, pp.getId(), gwtTimeFilterStart, gwtTimeFilterEnd, null));
					tasks.addAll(taskDAO.getTasksBetween(ReviewTask.class, pp.getId(), gwtTimeFilterStart, gwtTimeFilterEnd, null));
					tasks.addAll(taskDAO.getTasksBetween(SelectCellConnectionTask.class, pp.getId(), gwtTimeFilterStart, gwtTimeFilterEnd, null));
					tasks.addAll(taskDAO.getTasksBetween(ReviewCycleEntryTask.class, pp.getId(), gwtTimeFilterStart, gwtTimeFilterEnd, null));
					tasks.addAll(taskDAO.getTasksBetween(ReviewCyclePlottTask.class, pp.getId(), gwtTimeFilterStart, gwtTimeFilterEnd, null));
					tasks.addAll(taskDAO.getTasksBetween(OriginalDocumentTask.class, pp.getId(), gwtTimeFilterStart, gwtTimeFilterEnd, null));
					tasks.addAll(taskDAO.getTasksBetween(PlotOrderAcceptanceTask.class, pp.getId(), gwtTimeFilterStart, gwtTimeFilterEnd, null));
				}
			}else{
				tasks.addAll(taskDAO.getAllProjectParticipationAttachedReviewTodos(pp.getId()));
				tasks.addAll(taskDAO.getAllProjectParticipationReviewTodos(pp.getId()));
				tasks.addAll(taskDAO.getAllProjectParticipationSelectCellConnectionTodos(pp.getId()));
				tasks.addAll(taskDAO.getAllProjectParticipationReviewCycleEntryTodos(pp.getId()));
				tasks.addAll(taskDAO.getAllProjectParticipationReviewCyclePlottTodos(pp.getId()));
				tasks.addAll(taskDAO.getAllProjectParticipationOriginalDocumentTodos(pp.getId()));
				
				tasks.addAll(taskDAO.getAllPlotOrderAcceptanceTodos(pp.getId()));
			}
			

			// loop all tasks fetched
			for (Task task : tasks) {
				// first check if the task is inside a read-only sub project or
				// pointing to an archived object. If that is the case, continue
				// immediately with the next task since we don't show tasks of
				// those objects.

                Integer subProjectId = null;
                Integer objectPlannerId;

				ReleasedObjectPlanner relObjectPlanner = null;
				// Tasks of read-only subprojects or read-only objects are skipped; plot and plot
				// acceptance tasks ignore the object's read-only state.
				if (task instanceof DocumentTask) {
					// original documents
					if (((DocumentTask) task).getDocument().getDocumentList()
							.getSubProject().isReadOnly()
							|| ((DocumentTask) task).getObjectPlanner()
									.getObject().isReadOnly()) {
						continue;
					}
                    subProjectId = ((DocumentTask) task).getDocument()
                            .getDocumentList().getSubProject().getId();
                    objectPlannerId = ((DocumentTask) task).getDocument()
                            .getObjectPlanner().getId();
				} else {
					// review cycle tasks
					if (((DocumentVersionTaskBase) task).getDocumentVersion()
							.getDocument().getDocumentList().getSubProject()
							.isReadOnly()
							// plot tasks are not skipped for archived/inactive objects
							|| (!(task instanceof ReviewCyclePlottTask) && !(task instanceof PlotOrderAcceptanceTask) && ((DocumentVersionTaskBase)task).getDocumentVersion().getDocument().getObjectPlanner().getObject().isReadOnly())) {
						continue;
					}
                    subProjectId = ((DocumentVersionTaskBase) task)
                            .getDocumentVersion().getDocument().getDocumentList()
                            .getSubProject().getId();
                    objectPlannerId = ((DocumentVersionTaskBase) task)
                            .getDocumentVersion().getDocument().getObjectPlanner()
							.getId();
				}

                // The released planner is only needed for the object code and name shown as
                // subgroup.
                if (objectPlannerId != null && subProjectId != null) {
                    relObjectPlanner = objectOperations
                            .getReleasedObjectPlannerFromActiveObjectList(objectPlannerId, subProjectId);
				}

                boolean addToContainer = false;
				
				// The main participant's tasks count as own; any other member of the participation
				// sees them as deputy tasks.
				boolean isMainParticipantTask = organisationPersonId.equals(pp
						.getMainParticipant().getOrganisationPerson().getId());
				
				diff = 0;
				
                boolean isOwnSignatureFolderTask = false;

                // check if task is in signature folder and act accordingly
                if (viewMode.equals("7")
                        && task instanceof ReviewableTask
                        && ((ReviewableTask) task).isTaskInSignatureFolder()) {
                    // In view mode "7", proxyMode "4" keeps only other persons' signature folder
                    // tasks and "5" only the person's own; kept ones are counted and listed.
                    isOwnSignatureFolderTask = taskOverviewTaskTOGenerator
                            .isOwnSignatureFolderTask((ReviewableTask) task,
                                    organisationPersonId);

                    // determine if container should contain proxy signature
                    // folder tasks in any case
                    if (!isOwnSignatureFolderTask) {
                        result.setContainingProxySignatureFolderTasks(true);
                    }

                    if ((proxyMode.equals("4") && isOwnSignatureFolderTask)
                            || (proxyMode.equals("5") && !isOwnSignatureFolderTask)) {
                        continue;
                    } else {
                        // increase signature folder task counter
                        signatureFolderTasks++;
                    }

                    // only add signature folder tasks to container IF the
                    // viewmode is "7" at this point.
                    // ********** subsequent code should never be reached when
                    // viewmode equals 7! *************
                    if (viewMode.equals("7")) {
                        addToContainer = true;
                    } else {
                        continue;
                    }
				} else if (viewMode.equals("7")
						|| (task instanceof ReviewableTask && ((ReviewableTask) task)
								.isTaskInSignatureFolder())) {
					// skip the current task
					continue;
				} else {
					// Outside view mode "7", signature folder tasks are skipped completely. Dated
					// task kinds (reviewable, entry, select cell) are categorised by their end
					// date; all others count as dateless.
					if(task instanceof ReviewableTask || task instanceof ReviewCycleEntryTask || task instanceof SelectCellConnectionTask) {
						// diff is the working days from the end date to now: negative is future, 0
						// is today. A task can be both delayed and today or future, since the
						// delayed test uses personalDeadline.
						diff = holicalc.getWorkingDaysBetween(task.getEndDate(), now);
						
						boolean isBelatedOrWithinConfiguredTimespan = personalDeadline.after(task.getEndDate());
						
						if (isBelatedOrWithinConfiguredTimespan) {
							// task is within or beyond configured range.
							if(viewMode.equals("0")) {
								addToContainer = true;
							}
							delayedTasks++;						
							ownLateTaskIds.add(task.getId());
						}
						if (diff < 0) {
							// task scheduled for future days.
							if(viewMode.equals("2")) {
								addToContainer = true;
							}
							distantTasks++;								
						} else if (diff == 0) {
							// task scheduled for today.
							if(viewMode.equals("1")) {
								addToContainer = true;
							}
							todaysTasks++;						
						}
					}
					else {
						// tasks without a due date
						if(viewMode.equals("3")) {
							addToContainer = true;
						}
						datelessTasks++;
					}
				
					
					if(isMainParticipantTask) {
						// addToContainer is only ever switched on, so a task is listed when either
						// its view-mode category or its proxy-mode category matches.
						if(proxyMode.equals("5")) {
							// org person's tasks
							addToContainer = true;
						}
						mainParticipantTasks++;
					}
					else {
						if(proxyMode.equals("4")) {
							// deputy tasks
							addToContainer = true;
						}
						proxyTasks++;
					}
						
					if(proxyMode.equals("all")) {
						// all tasks
						addToContainer = true;
					}
					// allTasks counts every open non-signature-folder task that passed the
					// read-only check.
					allTasks++;
				}
				
				
				if(addToContainer) {
					TaskTO to = taskOverviewTaskTOGenerator.generateTaskTO(task, now, holicalc, isMainParticipantTask, i18n, isObjectOriented);
					if(relObjectPlanner != null) {
						to.setSubGroup(relObjectPlanner.getObject().getCode());
						to.setSubGroupDetails(relObjectPlanner.getObject().getName());
					}

                    to.setOwnSignatureFolderTask(isOwnSignatureFolderTask);

					result.addTaskTO(to);
				}
			}
			
			List<Task> doneTasks = new ArrayList<>();
            if (!gwtRendering) {
                // Without GWT rendering, done tasks of the last configured days are read; with it,
                // only view mode "8" reads them, within the time filter.
                doneTasks.addAll(taskDAO.getAllDoneTasksBetween(pp.getId(), fromX.getTime(), today.getTime()));
			}else{
                if(viewMode.equals("8")) {
                    doneTasks.addAll(taskDAO.getAllDoneTasksBetween(pp.getId(), gwtTimeFilterStart, gwtTimeFilterEnd));
                }
			}
			
			for(Task t : doneTasks) {
                Integer subProjectId = null;
                ReleasedObjectPlanner relObjectPlanner = null;
                Integer objectPlannerId;
                if (t instanceof DocumentTask) {
                    subProjectId = ((DocumentTask) t).getDocument()
                            .getDocumentList().getSubProject().getId();
                    objectPlannerId = ((DocumentTask) t).getDocument()
                            .getObjectPlanner().getId();
                } else {
                    subProjectId = ((DocumentVersionTaskBase) t)
                            .getDocumentVersion().getDocument().getDocumentList()
                            .getSubProject().getId();
                    objectPlannerId = ((DocumentVersionTaskBase) t)
                            .getDocumentVersion().getDocument().getObjectPlanner()
                            .getId();
                }
                if (objectPlannerId != null && subProjectId != null) {
                    relObjectPlanner = objectOperations
                            .getReleasedObjectPlannerFromActiveObjectList(objectPlannerId, subProjectId);
                }

                // check for indication if the signature is the organisation
                // person's signature
                boolean isOwnSignature = false;

                // A done task counts only when the person signed it: any position result signed by
                // them for review tasks, and the result or order step signature for the other
                // kinds.
                if (t instanceof ReviewableTaskDone) {
                    Collection<ReviewCyclePositionResult> results = null;

                    if (t instanceof ReviewTaskDone) {
                        results = ((ReviewTaskDone) t)
                                .getReviewCyclePositionResults().values();
                    } else {
                        results = ((AttachedReviewTaskDone) t)
                                .getReviewCyclePositionResults().values();
                    }

                    for (ReviewCyclePositionResult prr : results) {
                        if (prr.getSignature().getProjectParticipant()
                                .getOrganisationPerson().getId()
                                .equals(organisationPersonId)) {
                            isOwnSignature = true;
                            break;
                        }
                    }
                } else if (t instanceof SelectCellConnectionTaskDone) {
                    isOwnSignature = ((SelectCellConnectionTaskDone) t)
                            .getReviewCycleCellConnectionResult().getSignature()
                            .getProjectParticipant().getOrganisationPerson()
                            .getId().equals(organisationPersonId);
                } else if (t instanceof ReviewCycleEntryTaskDone) {
                    isOwnSignature = ((ReviewCycleEntryTaskDone) t)
                            .getReviewCycleEntryResult().getSignature()
                            .getProjectParticipant().getOrganisationPerson()
                            .getId().equals(organisationPersonId);
                } else if (t instanceof OriginalDocumentTaskDone) {
                    // Done original-document tasks carry no signature check and always count as
                    // own.
                    isOwnSignature = true;
                } else if (t instanceof PlotOrderAcceptanceTaskDone) {
                    isOwnSignature = ((PlotOrderAcceptanceTaskDone) t)
                            .getOrderStep().getSignature().getProjectParticipant()
                            .getOrganisationPerson().getId().equals(organisationPersonId);
                } else if (t instanceof ReviewCyclePlottTaskDone) {
                    isOwnSignature = ((ReviewCyclePlottTaskDone) t)
                            .getOrderStep().getSignature().getProjectParticipant()
                            .getOrganisationPerson().getId().equals(organisationPersonId);
                }
				
				// Done tasks signed by someone else are neither counted nor listed.
				if(!isOwnSignature) { 
					continue; 
				}
				
				//task is only counted here if organisation person was signatory
				doneInLastXDaysTasks++;	
				
				// only add to list if viewMode is 8
				if(viewMode.equals("8")) {
					boolean isMainParticipantTask = organisationPersonId.equals(pp
							.getMainParticipant().getOrganisationPerson().getId());
					TaskTO to = taskOverviewTaskTOGenerator.generateDoneTaskTO(t, isMainParticipantTask, i18n, isObjectOriented);
						
					if(relObjectPlanner != null) {
						to.setSubGroup(relObjectPlanner.getObject().getCode());
						to.setSubGroupDetails(relObjectPlanner.getObject().getName());
					}					
					
					result.addTaskTO(to);
				}
			}
		}

		//If we are in surveillance mode and found any tasks belonging to monitored projects, add these now.
				
		List<Project> monitoringProjects = projectDAO.getAllProjectsWithMonitoringParticipation(organisationPersonId);

		// Late review and upload tasks of monitored projects count as override tasks and are
		// listed only in view mode "6". Without GWT rendering they are fetched and counted in
		// every view mode.
		if(monitoringProjects != null && !monitoringProjects.isEmpty() && (!gwtRendering || viewMode.equals("6"))) {
			for(Project p : monitoringProjects) {
				List<Task> monitoredTasks = new ArrayList<>();
				if(!gwtRendering) {
					monitoredTasks.addAll(taskDAO.getAllLateReviewTasks(now, p.getId()));
					monitoredTasks.addAll(taskDAO.getAllLateUploadTasks(now, p.getId()));
				}else{
					if(viewMode.equals("6")) {
						monitoredTasks.addAll(taskDAO.getAllLateReviewTasks(now, p.getId()));
						monitoredTasks.addAll(taskDAO.getAllLateUploadTasks(now, p.getId()));
					}
				}
				for (Task m : monitoredTasks) {

					if (m instanceof DocumentTask) {
						if (((DocumentTask) m).getDocument().getDocumentList()
								.getSubProject().isReadOnly()) {
							continue;
						}
					} else if (m instanceof DocumentVersionTaskBase) {
						if (((DocumentVersionTaskBase) m).getDocumentVersion()
								.getDocument().getDocumentList().getSubProject()
								.isReadOnly()) {
							continue;
						}
					}
					overrideTasks++;
					
					if(viewMode.equals("6")) {
						// The task is cast to ReviewCycleTask to reach its participation, which
						// decides main participant and holiday calendar.
						ProjectParticipation pp = projectParticipationDAO.get(((ReviewCycleTask)m).getProjectParticipationId());
						ProjectParticipant mainParticipant = pp.getMainParticipant();
						boolean isMainParticipantTask = mainParticipant.getOrganisationPerson().getId().equals(organisationPersonId);
						
						// Marks a monitored task that is also late for the person themself.
						boolean isOwnLateTask = ownLateTaskIds.contains(m.getId());
		
						TaskTO mTO = taskOverviewTaskTOGenerator.generateSurveillanceTaskTO(m, now, holidayCalculatorFactory.getInstance(pp.getProject()), isOwnLateTask, isMainParticipantTask, i18n, isObjectOriented);
		
						result.addTaskTO(mTO);
					}
				}
			}
		}
		
		//transfer collected data into the container
		result.setAllTasks(allTasks);
		// The counters cover all participations together, not only what the modes selected.
		result.setDelayedTasks(delayedTasks);
		result.setTodaysTasks(todaysTasks);
		result.setDistantTasks(distantTasks);
		result.setDatelessTasks(datelessTasks);
		result.setProxyTasks(proxyTasks);
		result.setMainParticipantTasks(mainParticipantTasks);
		result.setOverrideTasks(overrideTasks);
		result.setSignatureFolderTasks(signatureFolderTasks);
		result.setDoneTasks(doneInLastXDaysTasks);
		
		
		return result;
	}

	@Override
	public TaskTO evalGetTaskTO(Integer taskId,
			Integer organisationPersonId, boolean isSurveillance, Locale locale,
			boolean isObjectOriented) {
		
		// Builds the TaskTO for a single task. The holiday calendar comes from the project of the
		// task's object planner. Without surveillance, the TO for a reviewable task is marked when
		// it is the person's own signature folder task. With surveillance, the third flag is true
		// for the main participant or any participant of the participation, and false otherwise.
		I18n i18n = I18nFactory.getI18n(locale);
		ReviewCycleTask task = (ReviewCycleTask) taskDAO.get(taskId);		
			
		Calendar now = Calendar.getInstance();
		HolidayCalculator holicalc = holidayCalculatorFactory.getInstance(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject());
			
		ProjectParticipation pp = projectParticipationDAO.get(task.getProjectParticipationId());
		boolean isMainParticipant = pp.getMainParticipant().getOrganisationPerson().getId().equals(organisationPersonId);
			
		if(!isSurveillance) { 
			TaskTO to = taskOverviewTaskTOGenerator.generateTaskTO(task, now, holicalc, isMainParticipant, i18n, isObjectOriented);
				
			// determine whether to mark this task as a signature folder task
			if (task instanceof ReviewableTask) {

				to.setOwnSignatureFolderTask(taskOverviewTaskTOGenerator
						.isOwnSignatureFolderTask((ReviewableTask) task, organisationPersonId));
			}

			return to;
		}
		else { 
			if(isMainParticipant) {
				return taskOverviewTaskTOGenerator.generateSurveillanceTaskTO(task, now, holicalc, true, isMainParticipant, i18n, isObjectOriented);
			}
			else {
				for(ProjectParticipant p : (Collection<ProjectParticipant>) pp.getProjectParticipants().values()) {
					if(p.getOrganisationPerson().getId().equals(organisationPersonId)) {
						return taskOverviewTaskTOGenerator.generateSurveillanceTaskTO(task, now, holicalc, true, isMainParticipant, i18n, isObjectOriented);
					}
				}
					
				// the organisation person takes no part in this participation
				return taskOverviewTaskTOGenerator.generateSurveillanceTaskTO(task, now, holicalc, false, isMainParticipant, i18n, isObjectOriented);
			}
		}

	}

	/*	Setter methods */

	
	public void setProjectOperations(ProjectOperations projectOperations) {
		this.projectOperations = projectOperations;
	}

	public void setOrganisationPersonDAO(
			OrganisationPersonDAO organisationPersonDAO) {
		this.organisationPersonDAO = organisationPersonDAO;
	}

	public void setTaskOverviewTaskTOGenerator(
			TaskOverviewTaskTOGenerator taskOverviewTaskTOGenerator) {
		this.taskOverviewTaskTOGenerator = taskOverviewTaskTOGenerator;
	}
	
	public void setMailOperations(MailOperations mailOperations) {
		this.mailOperations = mailOperations;
	}

    /**
     * This method creates copies of every task in sourceSubProject, as well
     * as copies of their e-mail snippets and future e-mails.
     * References of the copies are resolved through the ids held in subProjectCopyContainer.
     *
     * @param sourceSubProject
     * @param destinationSubProject
     * @param subProjectCopyContainer
     * @return the given subProjectCopyContainer
     */
	@Override
	public SubProjectCopyContainer insertCopiesOfTaskForSubProject(final SubProject sourceSubProject, final SubProject destinationSubProject,
                                                                   SubProjectCopyContainer subProjectCopyContainer)
	{
        // Maps each source task id to its saved copy. The map drives the second pass, which copies
        // snippets and future mails, so only the five handled task kinds get mail copies.
        HashMap<Integer, Task> taskIds = new HashMap<>();
        List<Task> sourceTasks = taskDAO.getAllTasksBySubProject(sourceSubProject.getId());
        for (Task st : sourceTasks)
        {
            // Object planner, version, document, node instance, positions and orders are resolved
            // through the id maps of subProjectCopyContainer; participation ids and dates are
            // copied unchanged.
            ObjectPlannerImpl destObjectPlanner = null;
            if (st.getObjectPlanner() != null)
            {
                destObjectPlanner = objectPlannerDAO.getObjectPlanner(subProjectCopyContainer.getObjectPlannerImplIds().get(st.getObjectPlanner().getId()));
            }
            DocumentVersion destDocumentVersion = null;
            if (st instanceof DocumentVersionTaskBase)
            {
                destDocumentVersion = documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds().get(((DocumentVersionTaskBase) st).getDocumentVersion().getId()));
            }

            if (st instanceof ReviewCycleEntryTask)
            {
                ReviewCycleEntryTask destTask = new ReviewCycleEntryTask();
                destTask.setBeginDate(st.getBeginDate());
                destTask.setBeginDelay(st.getBeginDelay());
                destTask.setDeltaT(st.getDeltaT());
                destTask.setDocument(documentDAO.get(subProjectCopyContainer.getDocumentImplIds().get(((ReviewCycleEntryTask) st).getDocument().getId())));
                destTask.setDone(st.isDone());
                destTask.setEndDate(st.getEndDate());
                destTask.setLocalisation(st.getLocalisation());
                destTask.setName(st.getName());
                destTask.setObjectPlanner(destObjectPlanner);
                destTask.setOverallEndDate(((ReviewCycleEntryTask) st).getOverallEndDate());
                destTask.setProjectParticipationId(((ReviewCycleEntryTask) st).getProjectParticipationId());
                destTask.setReviewCycleId(((ReviewCycleEntryTask) st).getReviewCycleId());
                destTask.setUrgency(((ReviewCycleEntryTask) st).getUrgency());
                destTask = (ReviewCycleEntryTask) this.taskDAO.save(destTask);
                taskIds.put(st.getId(), destTask);
            }
            else if (st instanceof SelectCellConnectionTask)
            {
                SelectCellConnectionTask destTask = new SelectCellConnectionTask();

                destTask.setBeginDate(st.getBeginDate());
                destTask.setBeginDelay(st.getBeginDelay());
                destTask.setDeltaT(st.getDeltaT());
                destTask.setDone(st.isDone());
                destTask.setEndDate(st.getEndDate());
                destTask.setLocalisation(st.getLocalisation());
                destTask.setName(st.getName());
                destTask.setObjectPlanner(destObjectPlanner);

                destTask.setContractualDeadline(((DocumentVersionTaskBase) st).getContractualDeadline());
                destTask.setDocumentVersion(destDocumentVersion);
                destTask.setMinDeltaT(((DocumentVersionTaskBase) st).getMinDeltaT());
                destTask.setMinimalDeadline(((DocumentVersionTaskBase) st).getMinimalDeadline());
                destTask.setNodeOptimalDeadline(((DocumentVersionTaskBase) st).getNodeOptimalDeadline());
                destTask.setOptimalDeadline(((DocumentVersionTaskBase) st).getOptimalDeadline());
                destTask.setOverallEndDate(((DocumentVersionTaskBase) st).getOverallEndDate());
                destTask.setProjectParticipationId(((DocumentVersionTaskBase) st).getProjectParticipationId());
                destTask.setUrgency(((DocumentVersionTaskBase) st).getUrgency());

                if (((SelectCellConnectionTask) st).getReviewCycleNodeInstanceId() != null)
                {
                    destTask.setReviewCycleNodeInstanceId(this.reviewCycleNodeInstanceDAO.get(subProjectCopyContainer.getReviewCycleNodeInstanceImplIds()
                            .get(((SelectCellConnectionTask) st).getReviewCycleNodeInstanceId())).getId());
                }

                destTask.setTargetDescription(((SelectCellConnectionTask) st).getTargetDescription());
                // Cell connections are carried over as the same objects, keyed by their ids,
                // without a lookup in the container.
                List<ReviewCycleCellConnection> sourceCellConnections = new ArrayList<>(((SelectCellConnectionTask) st).getReviewCycleCellConnections().values());
                Map destConnections = new HashMap<>();
                for (ReviewCycleCellConnection sourceCellConnection : sourceCellConnections)
                {
                    destConnections.put(sourceCellConnection.getId(), sourceCellConnection);
                }
                destTask.setReviewCycleCellConnections(destConnections);
                destTask = (SelectCellConnectionTask) this.taskDAO.save(destTask);
                taskIds.put(st.getId(), destTask);
            }
            else if (st instanceof ReviewTask)
            {
                ReviewTask destTask = new ReviewTask();
                destTask.setBeginDate(st.getBeginDate());
                destTask.setBeginDelay(st.getBeginDelay());
                destTask.setDeltaT(st.getDeltaT());
                destTask.setDone(st.isDone());
                destTask.setEndDate(st.getEndDate());
                destTask.setLocalisation(st.getLocalisation());
                destTask.setName(st.getName());
                destTask.setObjectPlanner(destObjectPlanner);

                destTask.setContractualDeadline(((DocumentVersionTaskBase) st).getContractualDeadline());
                destTask.setDocumentVersion(destDocumentVersion);
                destTask.setMinDeltaT(((DocumentVersionTaskBase) st).getMinDeltaT());
                destTask.setMinimalDeadline(((DocumentVersionTaskBase) st).getMinimalDeadline());
                destTask.setNodeOptimalDeadline(((DocumentVersionTaskBase) st).getNodeOptimalDeadline());
                destTask.setOptimalDeadline(((DocumentVersionTaskBase) st).getOptimalDeadline());
                destTask.setOverallEndDate(((DocumentVersionTaskBase) st).getOverallEndDate());
                destTask.setProjectParticipationId(((DocumentVersionTaskBase) st).getProjectParticipationId());
                destTask.setUrgency(((DocumentVersionTaskBase) st).getUrgency());
                destTask.setRealmDescription(((ReviewTask) st).getRealmDescription());

                if (((ReviewTask) st).getReviewCycleNodeInstanceId() != null)
                {
                    destTask.setReviewCycleNodeInstanceId(this.reviewCycleNodeInstanceDAO.get(subProjectCopyContainer.getReviewCycleNodeInstanceImplIds()
                            .get(((ReviewTask) st).getReviewCycleNodeInstanceId())).getId());
                }

                destTask.setSampleControlReview(((ReviewTask) st).isSampleControlReview());
                Map<Integer, ReviewCyclePositionReleaseImpl> destPositions = new HashMap<>();
                List<ReviewCyclePositionReleaseImpl> sourcePositions = new ArrayList<>(((ReviewTask) st).getReviewCyclePositionReleases().values());
                for (ReviewCyclePositionReleaseImpl sourcePosition : sourcePositions)
                {
                    // Each source position id is mapped to its copied released position, which
                    // then keys the copy's position map.
                    ReviewCyclePositionReleaseImpl destPosition = this.reviewCyclePositionDAO.getReleased(subProjectCopyContainer.getReviewCycleNodePositionReleaseIds().get(sourcePosition.getId()));
                    destPositions.put(destPosition.getId(), destPosition);
                }
                destTask.setReviewCyclePositionReleases(destPositions);
                destTask = (ReviewTask) this.taskDAO.save(destTask);
                taskIds.put(st.getId(), destTask);
            }
            else if (st instanceof AttachedReviewTask)
            {
                AttachedReviewTask destTask = new AttachedReviewTask();
                destTask.setBeginDate(st.getBeginDate());
                destTask.setBeginDelay(st.getBeginDelay());
                destTask.setDeltaT(st.getDeltaT());
                destTask.setDone(st.isDone());
                destTask.setEndDate(st.getEndDate());
                destTask.setLocalisation(st.getLocalisation());
                destTask.setName(st.getName());
                destTask.setObjectPlanner(destObjectPlanner);

                destTask.setContractualDeadline(((DocumentVersionTaskBase) st).getContractualDeadline());
                destTask.setDocumentVersion(destDocumentVersion);
                destTask.setMinDeltaT(((DocumentVersionTaskBase) st).getMinDeltaT());
                destTask.setMinimalDeadline(((DocumentVersionTaskBase) st).getMinimalDeadline());
                destTask.setNodeOptimalDeadline(((DocumentVersionTaskBase) st).getNodeOptimalDeadline());
                destTask.setOptimalDeadline(((DocumentVersionTaskBase) st).getOptimalDeadline());
                destTask.setOverallEndDate(((DocumentVersionTaskBase) st).getOverallEndDate());
                destTask.setProjectParticipationId(((DocumentVersionTaskBase) st).getProjectParticipationId());
                destTask.setUrgency(((DocumentVersionTaskBase) st).getUrgency());
                destTask.setRealmDescription(((AttachedReviewTask) st).getRealmDescription());

                if (((AttachedReviewTask) st).getReviewCycleNodeInstanceId() != null)
                {
                    destTask.setReviewCycleNodeInstanceId(this.reviewCycleNodeInstanceDAO.get(subProjectCopyContainer.getReviewCycleNodeInstanceImplIds()
                            .get(((AttachedReviewTask) st).getReviewCycleNodeInstanceId())).getId());
                }

                destTask.setSampleControlReview(((AttachedReviewTask) st).isSampleControlReview());
                Map<Integer, AttachedReviewCyclePositionImpl> destPositions = new HashMap<>();
                List<AttachedReviewCyclePositionImpl> sourcePositions = new ArrayList<>(((AttachedReviewTask) st).getReviewCyclePositionReleases().values());
                for (AttachedReviewCyclePositionImpl sourcePosition : sourcePositions)
                {
                    AttachedReviewCyclePositionImpl destPosition = this.reviewCyclePositionDAO.getAttached(subProjectCopyContainer.getAttachedReviewCyclePositoinIds().get(sourcePosition.getId()));
                    destPositions.put(destPosition.getId(), destPosition);
                }
                destTask.setReviewCyclePositionReleases(destPositions);
                destTask = (AttachedReviewTask) this.taskDAO.save(destTask);
                taskIds.put(st.getId(), destTask);
            }
            else if (st instanceof OriginalDocumentTask)
            {
                OriginalDocumentTask destTask = new OriginalDocumentTask();
                destTask.setBeginDate(st.getBeginDate());
                destTask.setBeginDelay(st.getBeginDelay());
                destTask.setDeltaT(st.getDeltaT());
                destTask.setDone(st.isDone());
                destTask.setEndDate(st.getEndDate());
                destTask.setLocalisation(st.getLocalisation());
                destTask.setName(st.getName());
                destTask.setObjectPlanner(destObjectPlanner);

                destTask.setContractualDeadline(((DocumentVersionTaskBase) st).getContractualDeadline());
                destTask.setDocumentVersion(destDocumentVersion);
                destTask.setMinDeltaT(((DocumentVersionTaskBase) st).getMinDeltaT());
                destTask.setMinimalDeadline(((DocumentVersionTaskBase) st).getMinimalDeadline());
                destTask.setNodeOptimalDeadline(((DocumentVersionTaskBase) st).getNodeOptimalDeadline());
                destTask.setOptimalDeadline(((DocumentVersionTaskBase) st).getOptimalDeadline());
                destTask.setOverallEndDate(((DocumentVersionTaskBase) st).getOverallEndDate());
                destTask.setProjectParticipationId(((DocumentVersionTaskBase) st).getProjectParticipationId());
                destTask.setUrgency(((DocumentVersionTaskBase) st).getUrgency());

                destTask.setOrder(this.orderDAO.getOriginalDocumentOrder(subProjectCopyContainer.getOriginalDocumentOrderIds()
                        .get((((OriginalDocumentTask) st).getOrder().getId()))));
                if (((OriginalDocumentTask) st).getOrderStep()!= null)
                {
                    destTask.setOrderStep(this.orderDAO.getOrderStep(subProjectCopyContainer.getOriginalDocumentOrderOrderStepIds()
                            .get((((OriginalDocumentTask) st).getOrderStep().getId()))));
                }

                destTask = (OriginalDocumentTask) this.taskDAO.save(destTask);
                taskIds.put(st.getId(), destTask);
            }
        }

        // Second pass: each copied task receives copies of its source snippets and future mails.
        // The snippet map is set on the copy and saved only when at least one snippet exists.
        for (Integer sourceTaskId : taskIds.keySet())
        {
            // Snippets
            HashMap<Integer, TaskEMailSnippet> destinationSnippets = new HashMap<>();

            TaskBase destinationTask = (TaskBase) taskIds.get(sourceTaskId);

            Collection<TaskEMailSnippet> sourceSnippets = mailDAO.getSnippetsOfTask(sourceTaskId);
            for (TaskEMailSnippet sourceSnippet : sourceSnippets)
            {
                TaskEMailSnippet destSnippet = new TaskEMailSnippet();
                destSnippet.setOrganisationPersonId(sourceSnippet.getOrganisationPersonId());
                destSnippet.setSendTime(sourceSnippet.getSendTime());
                destSnippet.setTask(destinationTask);
                destSnippet.setType(sourceSnippet.getType());


                destSnippet = (TaskEMailSnippet) mailDAO.insertSnippet(destSnippet);
                destinationSnippets.put(destSnippet.getId(), destSnippet);
            }

            Collection<TaskFutureEMail> sourceFutureMails = mailDAO.getFutureMailsOfTask(sourceTaskId);
            for (TaskFutureEMail sourceFutureMail : sourceFutureMails)
            {
                TaskFutureEMail destFutureMail = new TaskFutureEMail();
                destFutureMail.setMainParticipantOnly(sourceFutureMail.isMainParticipantOnly());
                destFutureMail.setParticipationId(sourceFutureMail.getParticipationId());
                destFutureMail.setSendTime(sourceFutureMail.getSendTime());
                destFutureMail.setTask(destinationTask);
                destFutureMail.setType(sourceFutureMail.getType());

                mailDAO.insertFutureEMail(destFutureMail);
            }

            if (!destinationSnippets.isEmpty())
            {
                destinationTask.setMailSnippets(destinationSnippets);
                this.taskDAO.update(destinationTask);
            }
        }

        return subProjectCopyContainer;
	}

    /**
     * Updates the status of a ReviewableTask
     * @param taskId
     * @param taskStatus
     */
    @Override
    public void updateTaskStatus(Integer taskId, int taskStatus)
    {
        // The task must be a ReviewableTask; other kinds fail with ClassCastException before any
        // update.
        ReviewableTask task = (ReviewableTask)this.getTask(taskId);
        task.setTaskStatus(taskStatus);
        this.taskDAO.update(task);
    }

    @Override
    public boolean isReversePreduration()
    {
        return reversePreduration;
    }

    public void setReversePreduration(final boolean reversePreduration)
    {
        this.reversePreduration = reversePreduration;
    }

    @Override
    public List<TaskTO> getTaskTOs(final Collection<Integer> taskIds, final Integer organisationPersonId, final Locale locale)
    {
        // One non-surveillance, non-object-oriented TaskTO per id, in the iteration order of
        // taskIds.
        final List<TaskTO> tasks = new ArrayList<>();

        for (final Integer taskId : taskIds)
        {
            tasks.add(this.evalGetTaskTO(taskId, organisationPersonId, false, locale, false));
        }

        return tasks;
    }

    @Override
    public void deleteAllTasksOfSubProject(Integer subProjectId)
    {
        // Each task goes through removeTask, so its snippets and future mails are deleted with it.
        final List<Task> allTasksBySubProject = this.taskDAO.getAllTasksBySubProject(subProjectId);

        for (final Task task : allTasksBySubProject)
        {
            this.removeTask(task.getId());
        }
    }

    @Override
    public TaskTOContainer evalNumberOfTaskTOs(final Integer orgPersonId)
    {
        // Counts tasks for the overview without building any TaskTO. Open tasks come from
        // getAllTasksBetweenDates for both flag values 0 and 1, and the same read-only rules as in
        // evalGetAllTaskTOs apply.
        final TaskTOContainer container = new TaskTOContainer();
        final List<ProjectParticipation> pps = this.projectOperations.getWriteableProjectParticipations(orgPersonId);
        this.organisationPersonDAO.get(orgPersonId);
        List<Task> allTasks = new ArrayList<>();
        final Calendar now = Calendar.getInstance();

        int NumberOfAllTasks = 0;
        int numberOfProxyTasks = 0;
        int numberOfMainParticipantTasks = 0;
        int numberOfOverrideTasks = 0;
        int numberOfSignatureFolderTasks = 0;
        int numberOfDoneTasks = 0;
        int numberOfProxySignatureFolderTasks = 0;

        final List<Integer> ppIds = new ArrayList<>();

        for (final ProjectParticipation pp : pps)
        {
            ppIds.add(pp.getId());
        }

        final List<Task> tasks = new ArrayList<>();

        tasks.addAll(this.taskDAO.getAllTasksBetweenDates(ppIds, null, null, 0));
        tasks.addAll(this.taskDAO.getAllTasksBetweenDates(ppIds, null, null, 1));

        for (Task task : tasks)
        {
            // ignore Tasks that should not be displayed (because they are in a readonly state)
            if (task instanceof DocumentTask)
            {
                if (((DocumentTask) task).getDocument().getDocumentList().getSubProject().isReadOnly() ||
                        ((DocumentTask) task).getObjectPlanner().getObject().isReadOnly())
                {
                    continue;
                }
            }
            else if (task instanceof DocumentVersionTaskBase)
            {
                // plot tasks and plot order acceptance tasks ignore the readonly state of the object
                if (((DocumentVersionTaskBase) task).getDocumentVersion().getDocument().getDocumentList().getSubProject().isReadOnly() ||
                        (!(task instanceof ReviewCyclePlottTask || task instanceof PlotOrderAcceptanceTask) && ((DocumentVersionTaskBase) task)
                                .getDocumentVersion().getDocument().getObjectPlanner().getObject().isReadOnly()))
                {
                    continue;
                }
            }

            ProjectParticipation pp = null;
            boolean isMainParticipantTask;

            if (task instanceof DocumentTask)
            {
                pp = this.projectParticipationDAO.get(((DocumentTask) task).getProjectParticipationId());
                isMainParticipantTask = pp.getMainParticipant().getOrganisationPerson().getId().equals(orgPersonId);
            }
            else
            {
                pp = this.projectParticipationDAO.get(((DocumentVersionTaskBase) task).getProjectParticipationId());
                isMainParticipantTask = pp.getMainParticipant().getOrganisationPerson().getId().equals(orgPersonId);
            }

            boolean isOwnSignatureFolderTask = false;
            // Signature folder tasks are counted separately, other persons' also as proxy
            // signature folder tasks, and are excluded from the main, proxy and overall counts.
            if ((task instanceof ReviewableTask) && ((ReviewableTask) task).isTaskInSignatureFolder())
            {
                isOwnSignatureFolderTask = this.taskOverviewTaskTOGenerator.isOwnSignatureFolderTask(((ReviewableTask) task), orgPersonId);
                if (!isOwnSignatureFolderTask)
                {
                    container.setContainingProxySignatureFolderTasks(true);
                }
                numberOfSignatureFolderTasks++;
                if (!isOwnSignatureFolderTask)
                {
                    numberOfProxySignatureFolderTasks++;
                }
                // signature folder tasks are not part of the overall count
                continue;
            }
            else
            {
                // remaining categories
                if (isMainParticipantTask)
                {
                    numberOfMainParticipantTasks += 1;
                }
                else
                {
                    numberOfProxyTasks += 1;
                }
            }
            ++NumberOfAllTasks;
        }

        // late tasks of projects with monitoring participation are counted as override tasks
        final List<Project> monitoringProjects = this.projectDAO.getAllProjectsWithMonitoringParticipation(orgPersonId);
        // Late review and upload tasks of monitored projects count as override tasks unless their
        // subproject is read-only.
        if (monitoringProjects != null && !monitoringProjects.isEmpty())
        {
            for (final Project project : monitoringProjects)
            {
                final List<Task> monitoredTasks = new ArrayList<>();
                monitoredTasks.addAll(this.taskDAO.getAllLateReviewTasks(now, project.getId()));
                monitoredTasks.addAll(this.taskDAO.getAllLateUploadTasks(now, project.getId()));
                for (final Task monitoredTask : monitoredTasks)
                {
                    // ignore Tasks that should not be displayed (because they are in a readonly state)
                    if (monitoredTask instanceof DocumentTask)
                    {
                        if (((DocumentTask) monitoredTask).getDocument().getDocumentList().getSubProject().isReadOnly())
                        {
                            continue;
                        }
                    }
                    else if ((monitoredTask instanceof DocumentVersionTaskBase)
                            && (((DocumentVersionTaskBase) monitoredTask).getDocumentVersion().getDocument().getDocumentList().getSubProject().isReadOnly()))
                    {
                        if (((DocumentVersionTaskBase) monitoredTask).getDocumentVersion().getDocument().getDocumentList().getSubProject().isReadOnly())
                        {
                            continue;
                        }
                    }
                    ++numberOfOverrideTasks;
                }
            }
        }

        container.setAllTasks(NumberOfAllTasks);
        container.setProxyTasks(numberOfProxyTasks);
        container.setMainParticipantTasks(numberOfMainParticipantTasks);
        container.setOverrideTasks(numberOfOverrideTasks);
        container.setSignatureFolderTasks(numberOfSignatureFolderTasks);
        container.setDoneTasks(numberOfDoneTasks);
        container.setProxySignatureFolderTasks(numberOfProxySignatureFolderTasks);

        return container;
    }

}
