package at.cdes.controller.actionhandler;
import at.cdes.bo.cycle.ReviewCycleCellConnectionEvaluator;
import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.mail.TaskEMailSnippet;
import at.cdes.bo.data.mail.TaskFutureEMail;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.AttachedReviewTaskDone;
import at.cdes.bo.data.task.DocumentTask;
import at.cdes.bo.data.task.DocumentVersionTaskBase;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.data.task.OriginalDocumentTaskDone;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCycleEntryTaskDone;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.bo.data.task.ReviewCyclePlottTaskDone;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.ReviewTaskDone;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.SelectCellConnectionTaskDone;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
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
import at.cdes.service.MailOperations;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

    private MailOperations mailOperations;

    private OrderDAO orderDAO;

    private ProjectOperations projectOperations;

    private OrganisationPersonDAO organisationPersonDAO;

    private TaskOverviewTaskTOGenerator taskOverviewTaskTOGenerator;

    private static Logger log = LoggerFactory.getLogger(TaskOperationsImpl.class);

    private int tabViewmode;
    private boolean reversePreduration;
    private ProjectDAO projectDAO;

    @Override
    public Task getTask(Integer id) {
        return taskDAO.get(id);
    }

    @Override
    public void removeTask(Integer taskId) {
        // remove all mail snippets and future mails associated with this task
        Collection<TaskEMailSnippet> snippets = mailDAO.getSnippetsOfTask(taskId);
        Collection<TaskFutureEMail> futureMails = mailDAO.getFutureMailsOfTask(taskId);
        // A null collection from the DAO is treated the same as an empty one.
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

    @Override
    public void doReviewCyclePlottTask(ReviewCyclePlottTask plottTask, OrderStep step) {
        // The done record is built from the open task before that task and its mails are removed.
        // It is stamped with the current time and then saved as a separate task.
        ReviewCyclePlottTaskDone taskDone = new ReviewCyclePlottTaskDone(plottTask);
        taskDone.setDoneDate(new GregorianCalendar());
        taskDone.setOrderStep(step);
        removeTask(plottTask.getId());
        taskDAO.save(taskDone);
    }

    @Override
    public void doOriginalDocumentTask(OriginalDocumentTask task, OrderStep step) {
        // Same pattern as the other do*Task methods: build the done record, remove the open task
        // with its mails, then save the record.
        OriginalDocumentTaskDone taskDone = new OriginalDocumentTaskDone(task);
        taskDone.setDoneDate(new GregorianCalendar());
        taskDone.setOrderStep(step);
        removeTask(task.getId());
        taskDAO.save(taskDone);
    }

    @Override
    public void doSelectCellTask(SelectCellConnectionTask selectCellConnectionTask, ReviewCycleCellConnectionResult connectionResult) {
        // The chosen cell connection result is stored on the done record. The open task is removed
        // before the record is saved.
        SelectCellConnectionTaskDone taskDone = new SelectCellConnectionTaskDone(selectCellConnectionTask);
        taskDone.setDoneDate(new GregorianCalendar());
        taskDone.setReviewCycleCellConnectionResult(connectionResult);
        removeTask(selectCellConnectionTask.getId());
        taskDAO.save(taskDone);
    }

    @Override
    public void doReviewCycleEntryTask(ReviewCycleEntryTask task, ReviewCycleEntryResult result) {
        // The entry result is stored on the done record. The open task is removed before the
        // record is saved.
        ReviewCycleEntryTaskDone taskDone = new ReviewCycleEntryTaskDone(task);
        taskDone.setDoneDate(new GregorianCalendar());
        taskDone.setReviewCycleEntryResult(result);
        removeTask(task.getId());
        taskDAO.save(taskDone);
    }

    @Override
    public void doReviewTask(ReviewTask reviewTask, List reviews, List donePositionIds) {
        ReviewTaskDone taskDone = new ReviewTaskDone(reviewTask);
        Iterator doneIt = donePositionIds.iterator();
        taskDone.setDoneDate(new GregorianCalendar());
        taskDone.setReviewCyclePositionResults(new HashMap<>());
        boolean breakingResult = false;
        // Results are keyed by their own id, so a later result with the same id replaces an
        // earlier one. A single result whose option finishes the cell is enough to end the whole
        // node.
        for (int i = 0; i < reviews.size(); i++) {
            // Every element of reviews must be a ReviewCyclePositionResult and every element of
            // donePositionIds an Integer, otherwise the casts throw ClassCastException.
            ReviewCyclePositionResult res = (ReviewCyclePositionResult) reviews.get(i);
            taskDone.getReviewCyclePositionResults().put(res.getId(), res);
            if (res.getReviewCycleResultOption().isFinishCell())
                breakingResult = true;
        }
        // Finished positions must be removed before the empty check below. Otherwise the task
        // would never be recognised as complete.
        while (doneIt.hasNext()) {
            Integer posId = (Integer) doneIt.next();

            reviewTask.getReviewCyclePositionReleases().remove(posId);
        }
        // A finishing result hands over to removeNodeTasks. Otherwise the task is deleted once no
        // position releases remain, or it is stored with status 0 and the reduced release set.
        if (breakingResult) {
            removeNodeTasks(reviewTask);
        } else {
            if (reviewTask.getReviewCyclePositionReleases().isEmpty())
                removeTask(reviewTask.getId());
            else {
                reviewTask.setTaskStatus(0);
                taskDAO.update(reviewTask);
            }
        }
        // The done record is saved in every branch, including when the open task has just been
        // deleted.
        taskDAO.save(taskDone);
    }

    @Override
    public void doAttachedReviewTask(AttachedReviewTask reviewTask, List reviews,
                                     List donePositionIds) {
        AttachedReviewTaskDone taskDone = new AttachedReviewTaskDone(reviewTask);
        Iterator doneIt = donePositionIds.iterator();
        taskDone.setDoneDate(new GregorianCalendar());
        taskDone.setReviewCyclePositionResults(new HashMap<>());
        boolean breakingResult = false;
        // Same flow as doReviewTask, applied to an attached review task.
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
                reviewTask.setTaskStatus(0);
                taskDAO.update(reviewTask);
            }
        }
        taskDAO.save(taskDone);
    }

    @Override
    public Task preGenerateTaskDeadlines(Integer documentVersionId, Integer releasedObjectListId) {
        DocumentVersion version = documentVersionDAO.get(documentVersionId);
        Document unreleasedDocument = version.getDocument();
        Project project = unreleasedDocument.getDocumentList().getSubProject().getProject();
        ReleasedObjectList objectList = objectListDAO.getReleasedObjectList(releasedObjectListId);
        ReviewTask newTask = new ReviewTask();
        ReviewCycleNodeInstance nodeInstance = version.getActualReviewCycleNodeInstance();
        ReviewCycleInstanceRelease rel = reviewCycleInstanceDAO.getReleased(
                objectList.getId(), nodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId());
        // An unreleased cycle gives back a bare ReviewTask with no deadlines set, not null.
        if (rel == null) {
            // not yet released
            return newTask;
        }
        ReviewCycleNodeInstanceRelease relNodeInstance = reviewCycleNodeInstanceDAO.getReleased(rel.getId(), nodeInstance.getReviewCycleNode().getId());
        int node_duration = relNodeInstance.getDuration();
        int node_duration_min = relNodeInstance.getDurationMin();
        // getFirst() is the regular remaining duration of the cycle and getSecond() the minimal
        // one, both in working days.
        Pair<Integer, Integer> remaining_cycle_durations = reviewCycleOperations.calculateReviewCycleInstanceRemainingDurations(relNodeInstance);
        int remaining_cycle_duration = remaining_cycle_durations.getFirst();
        int remaining_cycle_duration_min = remaining_cycle_durations.getSecond();
        remaining_cycle_duration -= node_duration;
        remaining_cycle_duration_min -= node_duration_min;

        boolean usePDCStartDate = false;
        // The node durations were already subtracted above and 0 is passed for the node itself.
        // Every deadline therefore covers only the rest of the cycle after this node, counted from
        // today, because the new task has no begin date.
        generateTaskDeadlinesInner(newTask, project.getId(), unreleasedDocument.getId(), 0, 0, remaining_cycle_duration, remaining_cycle_duration_min, usePDCStartDate);
        return newTask;
    }

    /**
     * Takes the regular and minimal durations both from the released node instance and from the
     * rest of its cycle. The two are kept separate, unlike preGenerateTaskDeadlines.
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
    private void generateTaskDeadlines(DocumentTask task, Integer projectId, Integer unreleasedDocumentId, int remainingCycleDuration, int cyclePreDuration) {
        generateTaskDeadlinesInner(task, projectId, unreleasedDocumentId, remainingCycleDuration, cyclePreDuration);
    }


    /**
     * Format is day.month.year, for example 3.7.2024. Date months are 0-based and years are offset
     * from 1900, hence the +1 and +1900.
     */
    private String dateToDebugString(Date d) {
        if (d == null) {
            return "null";
        } else {
            return "" + d.getDate() + "." + (d.getMonth() + 1) + "." + (d.getYear() + 1900);
        }
    }

    /**
     * Same day.month.year format as dateToDebugString. Calendar.MONTH is 0-based, hence the +1.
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
     * Computes all deadlines and the urgency of a task in working days from the project's holiday
     * calendar. Urgency is 0 when the remaining cycle fits before the released document's end
     * date. It is 1 when postponing this node alone is enough, 2 when it is enough to shorten this
     * node and the rest of the cycle to their minimum durations, and 3 otherwise.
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
        if (task.getDocumentVersion() != null)
            nodeResult = reviewCycleNodeResultDAO.get(task.getDocumentVersion().getActualReviewCycleNode(), task.getDocumentVersion());
        Calendar nodeArrivalDate = new GregorianCalendar();
        // Arrival date priority: the node result's recorded document arrival date, then the task's
        // begin date, then the current time.
        if (nodeResult != null && nodeResult.getDocumentArrivalDate() != null)
            nodeArrivalDate.setTime(nodeResult.getDocumentArrivalDate());
        else if (task.getBeginDate() != null)
            nodeArrivalDate = task.getBeginDate();
        HolidayCalculator hcalc = holidayCalculatorFactory.getInstance(project);
        DocumentList releasedDocumentList = documentDAO.get(unreleasedDocumentId).getDocumentList().getSubProject().getActiveDocumentList();
        Document releasedDocument = null;
        Calendar pdcStartDate = null;
        // Without an active document list on the subproject there is no released document. Then
        // neither a PDC start date nor a required end date is available.
        if (releasedDocumentList != null) {
            releasedDocument = documentDAO.getReleased(unreleasedDocumentId, releasedDocumentList.getId());
            if (log.isDebugEnabled())
                log.debug("generateTaskDeadlinesInner: unreleasedDocumentId=" + unreleasedDocumentId + ", releasedDocumentList.getId()=" + releasedDocumentList.getId() + ", releasedDocumentStartDate=" + (releasedDocument != null ? (releasedDocument.getStartDate() != null ? releasedDocument.getStartDate().toString() : "releasedDocumentStartDate=null") : "releasedDocument=null"));
            if (releasedDocument != null && releasedDocument.getStartDate() != null) {
                pdcStartDate = new GregorianCalendar();
                pdcStartDate.setTime(releasedDocument.getStartDate());
            }
        }
        Calendar begin = null;
        // A task without a begin date starts today, or at the PDC start date if that is later and
        // enabled. A task that has one starts at the later of the node arrival date and the PDC
        // start date, again only if enabled.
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
        task.setBeginDate(begin);

        // deltaT is the node's regular duration in working days, independent of the case chosen
        // below.
        task.setDeltaT(node_duration);

        // overall deadline calculation
        task.setOverallEndDate(hcalc.addWorkingDays(begin, remaining_cycle_duration));

        // Construct initial contractual deadline
        task.setContractualDeadline(hcalc.addWorkingDays(begin, node_duration));
        // The end date starts out equal to the contractual deadline.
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

        // Without a released end date the required duration equals the remaining cycle duration,
        // so Case 1 (urgency 0) always applies.
        int required_duration = remaining_cycle_duration;
        if (required_end_date != null)
            required_duration = hcalc.getWorkingDaysBetween(begin, required_end_date);

        if (log.isDebugEnabled())
            log.debug(".......... required_duration [" + required_duration + "]");

        if (remaining_cycle_duration <= required_duration) {
            // Case 1: Time until end is  <= time until project organization end
            task.setMinDeltaT(node_duration);
            task.setNodeOptimalDeadline(task.getContractualDeadline());
            task.setOptimalDeadline(task.getContractualDeadline());
            task.setUrgency(0);

            if (log.isDebugEnabled())
                log.debug(".......... Case 1: minDeltaT = " + task.getMinDeltaT() + "; optimalDeadLine = [" + calendarToDebugString(task.getOptimalDeadline()) + "]; urgency = [" + task.getUrgency() + "]");
        } else {
            // Case 2: It is possible to save time by postponing current task (still contractual deadline for current task).
            int my_duration = required_duration - (remaining_cycle_duration - node_duration);
            // Worked example: remaining 20, node 5, node minimum 3, required 18 gives my_duration
            // = 18 - (20 - 5) = 3. The reduced remaining is 20 - 5 + 3 = 18 <= 18, so this is Case
            // 2 with minDeltaT 3 and urgency 1. With required 17, my_duration is 2 and the reduced
            // remaining is 18 > 17, so Case 3 applies.
            task.setNodeOptimalDeadline(hcalc.addWorkingDays(begin, my_duration));

            // Check feasibility (saving time by reducing current contract): if less than deadline until organization end, set also urgency
            int remaining_cyle_duration_reduced_to_current_min_delta_t = remaining_cycle_duration - node_duration + node_duration_min;

            if (log.isDebugEnabled()) {
                log.debug(".......... Case 2/3: my_duration = " + my_duration + "; nodeOptimalDeadline = [" + calendarToDebugString(task.getNodeOptimalDeadline()) + "]; remaining_cycle_duration_reduced... = [" + remaining_cyle_duration_reduced_to_current_min_delta_t);
            }
            if (remaining_cyle_duration_reduced_to_current_min_delta_t <= required_duration) {
                // the task may save time by postponing it
                task.setMinDeltaT(my_duration);
                task.setOptimalDeadline(task.getNodeOptimalDeadline());
                task.setUrgency(1);
                if (log.isDebugEnabled())
                    log.debug(".......... Case 2: minDeltaT = " + task.getMinDeltaT() + "; optimalDeadLine = [" + calendarToDebugString(task.getNodeOptimalDeadline()) + "]; urgency = [" + task.getUrgency() + "]");
            } else {
                // Case 3: it is not feasible to save time anymore
                task.setMinDeltaT(node_duration_min);
                // nodeOptimalDeadline keeps the my_duration date from above. Only optimalDeadline
                // falls back to the node's minimum duration here.
                task.setOptimalDeadline(hcalc.addWorkingDays(begin, node_duration_min));
                // Determine whether it is necessary (urgent) or not
                if (remaining_cycle_duration_min <= required_duration)
                    task.setUrgency(2);
                else
                    task.setUrgency(3);
                if (log.isDebugEnabled())
                    log.debug(".......... Case 3: minDeltaT = " + task.getMinDeltaT() + "; optimalDeadLine = [" + calendarToDebugString(task.getNodeOptimalDeadline()) + "]; urgency = [" + task.getUrgency() + "]");
            }
        }
        task.setLocalisation(project.getLocalisation());
    }

}
