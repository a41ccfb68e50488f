/*
 * Declares the task service for review, attached review, cell selection, review cycle entry, plot,
 * plot acceptance and original document tasks: their generation, completion, lookup and removal,
 * plus deadline recalculation, task monitoring results and TaskTO views. Several review-task
 * generators take a nodeResultId and the booleans fixMissingTasks and checkAndRestore. Several
 * results are raw Collections or Lists, so their element types are fixed only by implementations.
 */
package at.cdes.service;

import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.orig.OriginalDocumentOrder;
import at.cdes.bo.data.order.orig.OriginalDocumentOrderItem;
import at.cdes.bo.data.order.plott.PlottOrder;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.data.task.PlotOrderAcceptanceTask;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCycleEntryTaskDone;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.bo.data.task.ReviewCyclePlottTaskDone;
import at.cdes.bo.data.task.ReviewCycleTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.data.task.TaskMonitoringResult;
import at.cdes.bo.data.task.TaskTO;
import at.cdes.bo.data.task.TaskTOContainer;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.clazzes.util.lang.Pair;

public interface TaskOperations {

  public Task getTask(Integer id);

  /**
   * reviewCyclePositionReleases is a raw Map, so its key and value types are unchecked;
   * fixMissingTasks and checkAndRestore are positional booleans, as in generateSelectCellTask.
   */
  public boolean generateReviewTask(DocumentVersion documentVersion, ProjectParticipation participation,
      ReviewCycleNodeInstanceRelease nextNodeInstance, Map reviewCyclePositionReleases, Integer nodeResultId, boolean fixMissingTasks, boolean checkAndRestore);

  /**
   * Unlike generateReviewTask, this takes no participation or position map and returns an int
   * instead of a boolean.
   */
  public int generateReviewTasks(DocumentVersion documentVersion,
		  ReviewCycleNodeInstanceRelease firstReviewCycleNodeInstanceRelease, Integer nodeResultId, boolean fixMissingTasks, boolean checkAndRestore);
  
  /**
   * Shares the documentVersion, first node instance release and nodeResultId arguments of
   * generateReviewTasks, but has checkAndRestore as its sole flag and returns nothing.
   */
  public void checkForObsoleteReviewTasks(DocumentVersion documentVersion, ReviewCycleNodeInstanceRelease firstReviewCycleNodeInstanceRelease, Integer nodeResultId, boolean checkAndRestore);

  /**
   * The three trailing booleans fixMissingTasks, evaluateCellConnections and checkAndRestore are
   * passed by position; swapping two still compiles, so callers must keep the declared order.
   */
  public boolean generateSelectCellTask(ReleasedObjectList rol, DocumentVersion documentVersion, ReviewCycleNodeInstanceRelease nodeInstanceRelease, boolean fixMissingTasks, boolean evaluateCellConnections, boolean checkAndRestore);

  /**
   * Takes a DocumentVersion object, while removeTask and deleteDocumentTasks take Integer ids.
   */
  public void removeTasks(DocumentVersion documentVersion);

  /**
   * detachedReviewCycleInstances maps an Integer key to an unnamed Pair of two Integers, so the pair order is fixed
   * only by the implementation.
   */
  public void updateReviewTasks2(ReleasedObjectList oldRol, ReleasedObjectList newRol, Map<Integer, Pair<Integer,Integer>> detachedReviewCycleInstances);

  public void doSelectCellTask(SelectCellConnectionTask task, ReviewCycleCellConnectionResult result);

  /**
   * reviews and donePositionIds are raw Lists, so their element types are not checked at compile time.
   */
  public void doReviewTask(ReviewTask rt, List reviews, List donePositionIds);

  /**
   * documents is a raw Collection, so its element type is not checked at compile time.
   */
  public void updateReviewTasks(Collection documents, ReleasedObjectList rol);

  public void generateReviewCycleEntryTask(ReleasedObjectPlanner rop, Document doc);

  public void doReviewCycleEntryTask(ReviewCycleEntryTask rtc, ReviewCycleEntryResult rrc);

  /**
   * Like generateReviewTasks, but with a typed Collection of AttachedReviewCyclePositionImpl
   * inserted before nodeResultId.
   */
  public int generateAttachedReviewTasks(DocumentVersion documentVersion,
      ReviewCycleNodeInstanceRelease firstReviewCycleNodeInstanceRelease, Collection<AttachedReviewCyclePositionImpl> aCP, Integer nodeResultId, boolean fixMissingTasks, boolean checkAndRestore);

  /**
   * Same shape as doReviewTask, with reviews and donePositionIds again as raw Lists.
   */
  public void doAttachedReviewTask(AttachedReviewTask task, List reviews, List donePositionIds);

  /**
   * These three getters return typed Collections, unlike getPlottAcceptanceTasks and
   * getReviewTasksOfDocumentVersion.
   */
  public Collection<ReviewTask> getAllReviewTasks();

  public Collection<AttachedReviewTask> getAllAttachedReviewTasks();

  public Collection<SelectCellConnectionTask> getAllSelectCellConnectionTasks();

  public SelectCellConnectionTask getSelectCellConnectionTask(Integer id);

  /**
   * Keyed by document version id, while getSelectCellConnectionTasksForDocument is keyed by
   * document id; both are Integer, so passing the wrong one compiles.
   */
  public List<SelectCellConnectionTask> getSelectCellConnectionTasks(Integer dvId);

  public List<DocumentVersionTask> getTasksOfDocumentVersion(Integer id);

  public ReviewCycleTask getFirstTaskOfDocumentVersion(Integer docVersionId);

  /**
   * documentVersionId comes before releasedObjectListId, and both are Integer.
   */
  public Task preGenerateTaskDeadlines(Integer documentVersionId, Integer releasedObjectListId);

  public ReviewCycleEntryTask getReviewCycleEntryTask(Integer id);

  public void deleteDocumentTasks(Integer documentId);

  public HolidayCalculatorFactory getHolidayCalculatorFactory();

  /**
   * TaskMonitoringResult objects are read as a Collection, removed in bulk through
   * deleteAllTaskMonitoringResults, and saved one at a time.
   */
  public Collection<TaskMonitoringResult> getTaskMonitoringResults();

  public void deleteAllTaskMonitoringResults();

  public TaskMonitoringResult saveTaskMonitoringResult(TaskMonitoringResult result);

  /**
   * generateMail is the last argument here and in generateOriginalDocumentTask; both take an
   * order, an OrderStep and one ProjectParticipation.
   */
  public void generateReviewCyclePlottTask(DocumentVersion documentVersion, PlottOrder plottOrder, OrderStep orderStep,
          ProjectParticipation pP, boolean generateMail);

  public void doReviewCyclePlottTask(ReviewCyclePlottTask reviewCyclePlottTask, OrderStep orderStep);

  public ReviewCyclePlottTask getReviewCyclePlottTask(Integer id);

  public ReviewCyclePlottTaskDone getReviewCyclePlottTaskDone(Integer orderStepId);

  /**
   * Both plot acceptance getters return raw Collections keyed by plot order id.
   */
  public Collection getPlottAcceptanceTasks(Integer plotOrderId);

  public Collection getPlottAcceptanceTasksDone(Integer plotOrderId);

  public void generateOriginalDocumentTask(DocumentVersion documentVersion, OriginalDocumentOrder originalDocumentOrder,
          OrderStep orderStep, ProjectParticipation pP, boolean generateMail);

  public void doOriginalDocumentTask(OriginalDocumentTask originalDocumentTask, OrderStep orderStep);

  public OriginalDocumentTask getOriginalDocumentTask(Integer id);

  public void removeTask(Integer id);

  /**
   * Returns the view mode as a plain int, whereas evalGetAllTaskTOs takes its viewMode as a
   * String.
   */
  public int getTabViewmode();

  public Collection getReviewTasksOfDocumentVersion(Integer dvId);

  public int checkAndRestorePlannerEntryTasks(SubProject subProject, boolean checkAndRestore);

  public Task updateTask(Task task);

  /**
   * Takes a DocumentVersion object and returns a raw List, while getTasksOfDocumentVersion takes
   * an Integer id and returns List<DocumentVersionTask>.
   */
  public List getDocumentVersionTasksOfDocumentVersion(DocumentVersion docVers);

  public List getSelectCellConnectionTasksDoneByConnectionResult(Integer cellConnectionResultId);

  public ReviewCycleEntryTaskDone getReviewCycleEntryTaskDoneByEntryResult(Integer entryId);

  public List<SelectCellConnectionTask> getSelectCellConnectionTasksForDocument(Integer documentId);

  public void generatePlotOrderAcceptanceTasks(ReviewCyclePlottTask rcpt, Collection<ProjectParticipation> pPs);

  /**
   * The two Integers in the returned Pair have an order fixed only by the implementation;
   * checkOnly is the sole flag.
   */
  public Pair<Integer, Integer> checkAndRepairPlotOrderAcceptanceTasks(PlottOrder plottOrder, boolean checkOnly);

  public void doPlotOrderAcceptanceTask(PlotOrderAcceptanceTask task);
  
  /**
   * allowedProjects is a typed List of Integer ids, but the late review and upload task results
   * are raw Collections.
   */
  public Collection getAllLateReviewTasks(List<Integer> allowedProjects);
  
  public Collection getAllLateUploadTasks(List<Integer> allowedProjects);
  
  public boolean hasPlotTaskReferences(Integer projectParticipationId);

  public List<AttachedReviewTask> getAllAttachedReviewTasksByParticipation(Integer pPId);

  public List<Task> getAllDeletableTasksOfSubProject(Integer subProjectId);

  public boolean isAttachedReviewPositionResult(Integer id);

  /**
   * testOnly follows the task id; updateRecalculateProjectTaskDeadlines takes a project id and has
   * no such flag.
   */
  public void updateRecalculatedTaskDeadlines(Integer taskId, boolean testOnly);

  public void updateRecalculateProjectTaskDeadlines(Integer projectId);

  /**
   * viewMode and proxyMode are both Strings, four booleans follow the Locale, and
   * gwtTimeFilterStart precedes gwtTimeFilterEnd; swapping two arguments of the same type still
   * compiles.
   */
  public TaskTOContainer evalGetAllTaskTOs(Integer organisationPersonId, String viewMode, String proxyMode,
		Locale locale, boolean isObjectOriented, boolean showProxySignatureFolderTasks, boolean gwtRendering,
		boolean applyGwtTimeFilter, Date gwtTimeFilterStart, Date gwtTimeFilterEnd);

  public TaskTOContainer evalNumberOfTaskTOs(Integer orgPersonId);

  /**
   * isSurveillance sits before the Locale here and isObjectOriented after it.
   */
  public TaskTO evalGetTaskTO(Integer taskId, Integer organisationPersonId, boolean isSurveillance,
		Locale locale, boolean isObjectOriented);

	public SubProjectCopyContainer insertCopiesOfTaskForSubProject(
		SubProject source, SubProject target, SubProjectCopyContainer subProjectCopyContainer);

	/**
	 * taskStatus is a plain int, so the compiler does not restrict it to a set of values.
	 */
	public void updateTaskStatus(Integer taskId, int taskStatus);

	/**
	 * Takes a Collection of task ids, whereas evalGetTaskTO takes one id with extra flags.
	 */
	public List<TaskTO> getTaskTOs(Collection<Integer> taskIds,
			Integer organisationPersonId, Locale locale);

	public void deleteAllTasksOfSubProject(Integer subProjectId);
	
	public boolean isReversePreduration();

	/**
	 * type is an unconstrained int, so the accepted values are set by the implementation.
	 */
	public void generateStatusEMailSnippetForOriginalDocumentOrderItem(OriginalDocumentOrderItem originalDocumentOrderItem, int type);
}
