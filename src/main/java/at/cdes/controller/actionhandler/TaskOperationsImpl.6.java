package at.cdes.controller.actionhandler;
import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.OrderStepImpl;
import at.cdes.bo.data.order.ProjectParticipationOrderStep;
import at.cdes.bo.data.order.plott.PlottOrder;
import at.cdes.bo.data.order.plott.PlottOrderItem;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.DocumentTask;
import at.cdes.bo.data.task.DocumentVersionTaskBase;
import at.cdes.bo.data.task.PlotOrderAcceptanceTask;
import at.cdes.bo.data.task.PlotOrderAcceptanceTaskDone;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.OrderDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCyclePositionDAO;
import at.cdes.db.dao.TaskDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.TaskOperations;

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
import org.clazzes.util.lang.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xnap.commons.i18n.I18n;

public class TaskOperationsImpl implements TaskOperations{
    
    
    private TaskDAO taskDAO;
    
    private ObjectPlannerDAO objectPlannerDAO;
    
    private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
    
    private ReviewCycleInstanceDAO reviewCycleInstanceDAO;
    
    private HolidayCalculatorFactory holidayCalculatorFactory;
    
    private ProjectParticipationDAO projectParticipationDAO;

    private ReviewCyclePositionDAO reviewCyclePositionDAO;

    private OrderDAO orderDAO;
    
    private static Logger log = LoggerFactory.getLogger(TaskOperationsImpl.class);
    
    private ProjectDAO projectDAO;
    
    
    @Override
    public Pair<Integer, Integer> checkAndRepairPlotOrderAcceptanceTasks(PlottOrder givenPlottOrder, boolean checkOnly) {
        log.info("starting checkAndRepairPlotOrderAcceptanceTasks");
        int numberOfRegeneratedTasks = 0;
        int numberOfDeletedTasks = 0;
        List<PlottOrder> plottOrders = null;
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
                    // Items without receiver, or with an invalidated or deleted document version,
                    // are ignored and never create a receiver entry.
                    if (item.getReceiverId() == null || item.getDocumentVersion().isInvalidatedOrDeleted()){
                        continue;
                    }
                    Integer receiverId = item.getReceiverId();
                    ProjectParticipation pp = projectParticipationDAO.get(receiverId);
                    // Each receiver starts as all-signed, and only false is ever written back, so
                    // one unsigned step settles it. For example, steps signed, unsigned, signed
                    // for receiver 7 leave 7 mapped to false.
                    if (!receiverAllStepsSignedMap.containsKey(receiverId)){
                        receiverAllStepsSignedMap.put(receiverId, true);
                    }
                    DocumentVersion docVersion = item.getDocumentVersion();
                    docVersion.getDocument().getObjectPlanner();
                    docVersion.getDocument().getDocumentList().getSubProject().getProject().getLocalisation();
                    OrderStep orderStep = orderDAO.getOrderStepByOrderItemId(item.getId());
                    if (orderStep == null){
                        ProjectParticipationOrderStep step = new ProjectParticipationOrderStep();
                        // The created date falls back to the current time when the completed step
                        // has no finished date.
                        step.setCreated((completedOrderStep.getFinished() != null) ? completedOrderStep.getFinished() : new Date(System.currentTimeMillis()));
                        step.setProjectParticipation(pp);
                        step.setOrderItemId(item.getId());
                        log.info("orderstep restored for orderId= "+plottOrder.getId()+ " and projectParticipationId= "+pp.getId());
                    }
                    // A step that was missing above does not count as unsigned, because only an
                    // existing step without signature flips the receiver to false.
                    if (orderStep != null && orderStep.getSignature() == null){
                        receiverAllStepsSignedMap.replace(receiverId, false);
                    }
                }
                // Reconciles one acceptance task per receiver. An existing task with all steps
                // signed is removed, unless checkOnly. A missing task with an unsigned step is
                // only counted as regenerated. The other two combinations are left alone.
                for (Integer receiverId : receiverAllStepsSignedMap.keySet()){
                    boolean allStepsSigned = receiverAllStepsSignedMap.get(receiverId);
                    PlotOrderAcceptanceTask acceptanceTask = taskDAO.getPlotOrderAcceptanceTaskByPlotOrderAndParticipation(plottOrder.getId(), receiverId);
                    if (acceptanceTask != null && allStepsSigned){
                        if (!checkOnly){
                            log.info("Critical action during checkAndRepairPlotOrderAcceptanceTasks: action=[remove task] context=[" + acceptanceTask.getId() + "]");
                            removeTask(acceptanceTask.getId());
                        }
                        numberOfDeletedTasks++;
                        log.info("plotOrderAcceptanceTask #"+numberOfDeletedTasks+" deleted for orderId= "+plottOrder.getId()+ " and projectParticipationId= "+receiverId);
                    }
                    if (acceptanceTask == null && !allStepsSigned){
                        numberOfRegeneratedTasks++;
                        log.info("plotOrderAcceptanceTask #"+numberOfRegeneratedTasks+" restored for orderId= "+plottOrder.getId()+ " and projectParticipationId= "+receiverId);
                    }
                }
            } else {
                // the given plot order is not completed and signed
                if (givenPlottOrder != null){
                    // Only a single given order aborts with (-1,-1). With no order given,
                    // incomplete or unsigned orders are skipped and the scan goes on.
                    return new Pair<Integer, Integer>(-1,-1);
                }
            }
        }
        log.info("finishing checkAndRepairPlotOrderAcceptanceTasks: numberOfRegeneratedTasks= "+numberOfRegeneratedTasks+" ,numberOfDeletedTasks= "+numberOfDeletedTasks);
        return new Pair<Integer, Integer>(numberOfRegeneratedTasks, numberOfDeletedTasks);
    }

    @Override
    public void generatePlotOrderAcceptanceTasks(ReviewCyclePlottTask task, Collection<ProjectParticipation> participants) {
        for (ProjectParticipation part : participants){
            PlotOrderAcceptanceTask acceptanceTask = new PlotOrderAcceptanceTask();

            acceptanceTask.setProjectParticipationId(part.getId());
            
            // The user locale string is passed whole to the Locale constructor, so it is used as
            // the language part.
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
     * Map values pair the new review cycle instance id (first) with the old one (second). Tasks of
     * the old instance whose document planner now points at the new instance move to the new
     * instance's unreleased node for the same review cycle node. Their attached positions follow
     * the task. Tasks whose planner points elsewhere are untouched.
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
        if (taskDAO.hasPlotTasks(projectParticipationId))
        {
            return true;
        }

        Integer projectId = projectParticipationDAO.get(projectParticipationId).getProject().getId();
        List<ReviewCyclePlottTask> allPlottTasksOfProject = taskDAO.getAllPlottTasksOfProject(projectId);
        for (ReviewCyclePlottTask task : allPlottTasksOfProject) {
            // Plot tasks without an order item cannot reference a receiver and are skipped.
            if (task.getOrderStep().getOrderItemId() == null) {
                continue;
            }

            PlottOrderItem orderItem = orderDAO.getPlottOrderItem(task.getOrderStep().getOrderItemId());
            // Only items using the participation plot template and addressed to this participation
            // count, and only while their step is unfinished.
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
        // The id must belong to a DocumentVersionTaskBase, otherwise the cast throws
        // ClassCastException.
        DocumentVersionTaskBase task = (DocumentVersionTaskBase)taskDAO.get(taskId);
        
        SubProject sp = task.getDocumentVersion().getDocument().getDocumentList().getSubProject();
        ReviewCycleNodeInstance actualReviewCycleNodeInstance = task.getDocumentVersion().getActualReviewCycleNodeInstance();
        Integer actualNodesReviewCycleInstanceId = actualReviewCycleNodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getId();
        Integer reviewCycleInstanceId = task.getDocumentVersion().getDocument().getObjectPlanner().getReviewCycleInstance().getId();
        // A mismatch is only logged. The release lookups below still use the instance id taken
        // from the document's object planner.
        if (!actualNodesReviewCycleInstanceId.equals(reviewCycleInstanceId)) {
            log.error("actualNodesReviewCycleInstanceId not equal reviewCycleInstanceId!!!..." +
                    "... Processing task [" + task.getId() + "]; actualReviewCycleNodeInstance [" + actualReviewCycleNodeInstance.getId() + "]; documentVersionId [" + task.getDocumentVersion().getId() + "]; documentVersionName [" + task.getDocumentVersion().getName() + "]");
        }
        // Release lookups are keyed by the subproject's active object list, so deadlines follow
        // the currently active release.
        ReviewCycleInstanceRelease reviewCycleInstanceRel = reviewCycleInstanceDAO.getReleased(sp.getActiveObjectList().getId(), reviewCycleInstanceId);
        ReviewCycleNodeInstanceRelease reviewCycleNodeInstanceRel = reviewCycleNodeInstanceDAO.getReleased(reviewCycleInstanceRel.getId(), actualReviewCycleNodeInstance.getReviewCycleNode().getId());
        
        // Begin and end are captured before recalculation so an unchanged result can be detected
        // and skipped.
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
        // A null version list counts as not being the first version.
        if (task.getDocumentVersion().getDocument().getDocumentVersions() != null && task.getDocumentVersion().getDocument().getDocumentVersions().size() == 1) {
            isFirstDocumentVersion = true;
        }
        
        // The PDC start date applies only if all of these hold: the project flag is set, the task
        // is reviewable, the document has exactly one version, and the released node is at
        // position 1.
        boolean usePDCStartDate = usePDCStartDateForTasks && task instanceof ReviewableTask && isFirstDocumentVersion && reviewCycleNodeInstanceRel.getReviewCycleNode().getPosition().equals(1);
        
        generateTaskDeadlines(task, sp.getProject().getId(), task.getDocumentVersion().getDocument().getId(), reviewCycleNodeInstanceRel, usePDCStartDate);
        // Nothing is persisted or mailed when both dates compare equal.
        if (task.getBeginDate().compareTo(oldStart) == 0 && task.getEndDate().compareTo(oldEnd) == 0) {
            log.info("deadlines for task with id=[" + taskId + "] seem correct and do not need an update.");
        }
        else {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            log.info("found deadlines to update for task with id=[" + taskId + "]: "
                    + "oldStart=[" + oldStart.getTime() + "] newStart=[" + task.getBeginDate().getTime() + "] "
                    + "oldEnd=[" + oldEnd.getTime() + "] newEnd=[" + task.getEndDate().getTime() + "]");
            // With testOnly the difference is only logged. Otherwise the mail snippets and late
            // mail are regenerated before the task is updated.
            if (!testOnly) {
                
                ProjectParticipation projectParticipation = projectParticipationDAO.get(task.getProjectParticipationId());
                generateTaskEMailSnippets(task, projectParticipation, 2);
                generateTaskLateFutureEMail(task, sp.getProject());
                taskDAO.update(task);
            }
        }
    }
    
    private void updateRecalculatedDocumentTaskDeadlines(Integer taskId, boolean testOnly) {
        // The id must belong to a DocumentTask, otherwise the cast throws ClassCastException.
        DocumentTask task = (DocumentTask)taskDAO.get(taskId);
        
        SubProject sp = task.getDocument().getDocumentList().getSubProject();
        // Durations come from the review cycle instance of the released object planner in the
        // active object list.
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
                generateTaskEMailSnippets(task, projectParticipation, 2);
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
        
        for (Task task : allTasks) {
            if ((task instanceof ReviewCycleEntryTask || task instanceof SelectCellConnectionTask || task instanceof ReviewTask || task instanceof AttachedReviewTask)) {
                // Entry tasks take the document-based path. The other three take the
                // document-version path.
                if (task instanceof ReviewCycleEntryTask) {
                    updateRecalculatedDocumentTaskDeadlines(task.getId(), false);
                }
                else {
                    updateRecalculatedTaskDeadlines(task.getId(), false);
                }
            }
        }
    }
    
}
