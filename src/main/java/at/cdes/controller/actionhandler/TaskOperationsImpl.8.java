package at.cdes.controller.actionhandler;

import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionReleaseImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.mail.TaskEMailSnippet;
import at.cdes.bo.data.mail.TaskFutureEMail;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.DocumentTask;
import at.cdes.bo.data.task.DocumentVersionTaskBase;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.data.task.PlotOrderAcceptanceTask;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.data.task.TaskBase;
import at.cdes.bo.data.task.TaskTO;
import at.cdes.bo.data.task.TaskTOContainer;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;
import at.cdes.controller.helper.TaskOverviewTaskTOGenerator;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.EMailDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.OrderDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCyclePositionDAO;
import at.cdes.db.dao.TaskDAO;
import at.cdes.service.ProjectOperations;
import at.cdes.service.TaskOperations;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Task service that copies the tasks of a subproject, updates task status and counts the tasks
 * shown to a person.
 */
public class TaskOperationsImpl implements TaskOperations
{
	private TaskDAO taskDAO;
    private ObjectPlannerDAO objectPlannerDAO;
    private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
    private DocumentDAO documentDAO;
    private DocumentVersionDAO documentVersionDAO;
    private EMailDAO mailDAO;
    private ProjectParticipationDAO projectParticipationDAO;
    private ReviewCyclePositionDAO reviewCyclePositionDAO;
    private OrderDAO orderDAO;
    private ProjectOperations projectOperations;
    private OrganisationPersonDAO organisationPersonDAO;
    private TaskOverviewTaskTOGenerator taskOverviewTaskTOGenerator;
    private boolean reversePreduration;
    private ProjectDAO projectDAO;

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
        // Maps each source task id to its saved copy; it is filled only for the types handled
        // below.
        HashMap<Integer, Task> taskIds = new HashMap<>();
        List<Task> sourceTasks = taskDAO.getAllTasksBySubProject(sourceSubProject.getId());
        for (Task st : sourceTasks)
        {
            ObjectPlannerImpl destObjectPlanner = null;
            if (st.getObjectPlanner() != null)
            {
                // The container maps source ids to destination ids. Object planners, document
                // versions, documents, node instances, positions and orders must already be copied
                // into it before this method runs.
                destObjectPlanner = objectPlannerDAO.getObjectPlanner(subProjectCopyContainer.getObjectPlannerImplIds().get(st.getObjectPlanner().getId()));
            }
            DocumentVersion destDocumentVersion = null;
            // This is resolved once for every document version task; the entry task branch below
            // does not use it.
            if (st instanceof DocumentVersionTaskBase)
            {
                destDocumentVersion = documentVersionDAO.get(subProjectCopyContainer.getDocumentVersionIds().get(((DocumentVersionTaskBase) st).getDocumentVersion().getId()));
            }

            // The order of these instanceof checks decides which copy is made for a task that
            // matches more than one type. Tasks matching none of the five branches are not copied
            // and get no entry in taskIds, so their snippets and future mails are not copied
            // either.
            if (st instanceof ReviewCycleEntryTask)
            {
                ReviewCycleEntryTask destTask = new ReviewCycleEntryTask();
                destTask.setBeginDate(st.getBeginDate());
                destTask.setBeginDelay(st.getBeginDelay());
                destTask.setDeltaT(st.getDeltaT());
                // Entry tasks carry a document instead of a document version, so the copied
                // document is looked up through the container here.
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
                // The saved instance is stored, not the unsaved one, because the second pass
                // attaches snippets and future mails to it.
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
                    // A null node instance id stays null on the copy. A non-null id must have a
                    // mapping in the container, or getId() is called on a missing node instance.
                    destTask.setReviewCycleNodeInstanceId(this.reviewCycleNodeInstanceDAO.get(subProjectCopyContainer.getReviewCycleNodeInstanceImplIds()
                            .get(((SelectCellConnectionTask) st).getReviewCycleNodeInstanceId())).getId());
                }

                destTask.setTargetDescription(((SelectCellConnectionTask) st).getTargetDescription());
                // These connection objects are reused as they are, keyed by their own id, rather
                // than resolved through the container like the other references.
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
                // Release positions are resolved through the container and keyed by the
                // destination position's id, not the source one.
                Map<Integer, ReviewCyclePositionReleaseImpl> destPositions = new HashMap<>();
                List<ReviewCyclePositionReleaseImpl> sourcePositions = new ArrayList<>(((ReviewTask) st).getReviewCyclePositionReleases().values());
                for (ReviewCyclePositionReleaseImpl sourcePosition : sourcePositions)
                {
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
                // The order step is optional, but the order itself is required, because
                // getOrder().getId() is read without a null check.
                if (((OriginalDocumentTask) st).getOrderStep()!= null)
                {
                    destTask.setOrderStep(this.orderDAO.getOrderStep(subProjectCopyContainer.getOriginalDocumentOrderOrderStepIds()
                            .get((((OriginalDocumentTask) st).getOrderStep().getId()))));
                }

                destTask = (OriginalDocumentTask) this.taskDAO.save(destTask);
                taskIds.put(st.getId(), destTask);
            }
        }

        // This second pass runs only over tasks copied above. Snippets and future mails are read
        // by the source task id and pointed at the saved copy.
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


                // The snippet id exists only after insertion, so the map is keyed by the
                // destination snippet id.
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

            // Only snippets are put into the task's own map; future mails are linked only through
            // their task reference. The task is therefore updated only when at least one snippet
            // was copied.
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
        // Only reviewable tasks may be passed; any other task type fails this cast with a
        // ClassCastException.
        ReviewableTask task = (ReviewableTask)this.getTask(taskId);
        task.setTaskStatus(taskStatus);
        this.taskDAO.update(task);
    }

    @Override
    public boolean isReversePreduration()
    {
        return reversePreduration;
    }

    /**
     * Plain configuration flag; this class only stores it and returns it.
     */
    public void setReversePreduration(final boolean reversePreduration)
    {
        this.reversePreduration = reversePreduration;
    }

    @Override
    public List<TaskTO> getTaskTOs(final Collection<Integer> taskIds, final Integer organisationPersonId, final Locale locale)
    {
        final List<TaskTO> tasks = new ArrayList<>();

        // Builds one transfer object per id, in the order given; an empty collection yields an
        // empty list.
        for (final Integer taskId : taskIds)
        {
            tasks.add(this.evalGetTaskTO(taskId, organisationPersonId, false, locale, false));
        }

        return tasks;
    }

    @Override
    public void deleteAllTasksOfSubProject(Integer subProjectId)
    {
        final List<Task> allTasksBySubProject = this.taskDAO.getAllTasksBySubProject(subProjectId);

        // Tasks are removed one at a time through removeTask, so its per-task handling applies to
        // each of them.
        for (final Task task : allTasksBySubProject)
        {
            this.removeTask(task.getId());
        }
    }

    /**
     * Counts the tasks of the person's writeable project participations by category, plus late
     * tasks of projects in which the person has a monitoring participation.
     */
    @Override
    public TaskTOContainer evalNumberOfTaskTOs(final Integer orgPersonId)
    {
        final TaskTOContainer container = new TaskTOContainer();
        final List<ProjectParticipation> pps = this.projectOperations.getWriteableProjectParticipations(orgPersonId);
        this.organisationPersonDAO.get(orgPersonId);
        List<Task> allTasks = new ArrayList<>();
        // This is taken once, so every late-task query below uses the same instant.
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

        // The results of both queries are combined into one list before any filtering.
        tasks.addAll(this.taskDAO.getAllTasksBetweenDates(ppIds, null, null, 0));
        tasks.addAll(this.taskDAO.getAllTasksBetweenDates(ppIds, null, null, 1));

        for (Task task : tasks)
        {
            // ignore Tasks that should not be displayed (because they are in a readonly state)
            if (task instanceof DocumentTask)
            {
                // A document task is hidden when either its subproject or its object is read-only.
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

            // Every task reaching this point is treated as either a DocumentTask or a
            // DocumentVersionTaskBase; any other type fails the cast in the else branch.
            ProjectParticipation pp = null;
            boolean isMainParticipantTask;

            if (task instanceof DocumentTask)
            {
                pp = this.projectParticipationDAO.get(((DocumentTask) task).getProjectParticipationId());
                // The task counts as the person's own when they are the main participant's
                // organisation person; otherwise it counts as a proxy task.
                isMainParticipantTask = pp.getMainParticipant().getOrganisationPerson().getId().equals(orgPersonId);
            }
            else
            {
                pp = this.projectParticipationDAO.get(((DocumentVersionTaskBase) task).getProjectParticipationId());
                isMainParticipantTask = pp.getMainParticipant().getOrganisationPerson().getId().equals(orgPersonId);
            }

            boolean isOwnSignatureFolderTask = false;
            // Signature folder tasks are counted separately and skip the overall count. Example:
            // two own tasks, one proxy task and two signature folder tasks, one of them someone
            // else's, give allTasks 3, mainParticipantTasks 2, proxyTasks 1, signatureFolderTasks
            // 2 and proxySignatureFolderTasks 1.
            if ((task instanceof ReviewableTask) && ((ReviewableTask) task).isTaskInSignatureFolder())
            {
                isOwnSignatureFolderTask = this.taskOverviewTaskTOGenerator.isOwnSignatureFolderTask(((ReviewableTask) task), orgPersonId);
                container.setContainingProxySignatureFolderTasks((!isOwnSignatureFolderTask));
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
        // A null or empty list leaves the override count at zero.
        if (monitoringProjects != null && !monitoringProjects.isEmpty())
        {
            for (final Project project : monitoringProjects)
            {
                final List<Task> monitoredTasks = new ArrayList<>();
                // Late review tasks and late upload tasks of the same project are counted
                // together.
                monitoredTasks.addAll(this.taskDAO.getAllLateReviewTasks(now, project.getId()));
                monitoredTasks.addAll(this.taskDAO.getAllLateUploadTasks(now, project.getId()));
                // Monitored tasks are filtered only on the subproject's read-only state, not on
                // the object's. They count only as override tasks, never in the overall or
                // participant counts.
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
