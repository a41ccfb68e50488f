/*
 * Builds TaskTO display records for a task overview from task domain objects, as HTML text or, in
 * OOo mode, with extra OOo-specific fields filled. generateTaskTO picks a private builder by the
 * task's runtime type and falls back to generateDoneTaskTO for finished tasks;
 * generateSurveillanceTaskTO reuses it and marks the result late. Builders for dated tasks count
 * working days between the task's deadlines and a reference date with the supplied
 * HolidayCalculator and turn those counts into text through setTaskStatusText and
 * setReviewCycleStatusText. The three injected services must be set before any builder runs, and
 * one synchronized date format is shared by all calls.
 */
package at.cdes.controller.helper;

import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.task.AttachedReviewTaskDone;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.data.task.OriginalDocumentTaskDone;
import at.cdes.bo.data.task.PlotOrderAcceptanceTask;
import at.cdes.bo.data.task.PlotOrderAcceptanceTaskDone;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCycleEntryTaskDone;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.bo.data.task.ReviewCyclePlottTaskDone;
import at.cdes.bo.data.task.ReviewTaskDone;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.task.ReviewableTaskDone;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.SelectCellConnectionTaskDone;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.data.task.TaskTO;
import at.cdes.bo.data.task.TaskTOContainer;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.util.TapestryI18nHelper;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.xnap.commons.i18n.I18n;

public class TaskOverviewTaskTOGenerator {
	/**
	 * Shared static formatter for every date string this class writes (upload, done, review and
	 * deadline filter strings), rendering year-month-day with zero-padded fields. SimpleDateFormat
	 * keeps internal state while it works, so the anonymous subclass serializes access to it for
	 * concurrent callers.
	 */
	public final static DateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd") {
		// DateFormat.format(Date) forwards to this three-argument overload, so locking here also
		// covers the one-argument format calls used throughout this class.
		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		// parse(String) likewise forwards to this overload; this class never parses, but the lock
		// keeps any outside caller of the public field serialized with the formatters.
		@Override
		public synchronized Date parse(String text, ParsePosition pos) {
			return super.parse(text, pos);
		}
	};
	
	/**
	 * Used by getActiveObjectPlannerReleaseId to find the active released object planner; injected
	 * through setObjectOperations.
	 */
	private ObjectOperations objectOperations;
	/**
	 * Used by every builder to load the project participation whose main participant's name is
	 * shown; injected through setProjectOperations and required before any generate call.
	 */
	private ProjectOperations projectOperations;
	/**
	 * Used only for tasks in a signature folder, to load the node result and the position results;
	 * injected through setReviewOperations.
	 */
	private ReviewOperations reviewOperations;

	
	/**
	 * Entry point for open tasks: checks the runtime type in a fixed order and the first matching
	 * branch wins, so a task matching several types goes to the earliest one. Only the review,
	 * cell-connection and review-cycle-entry builders use from and holidayCalculator; the plot,
	 * original-document and plot-acceptance builders ignore them.
	 */
	public TaskTO generateTaskTO(Task task, final Calendar from, final HolidayCalculator holidayCalculator, final boolean isMainParticipantTask,
			final I18n i18n, final boolean isOOOMode) {
		if (task instanceof ReviewableTask) {
			return processReviewableTask((ReviewableTask) task, from, holidayCalculator, isMainParticipantTask, i18n, isOOOMode);
		} else if (task instanceof SelectCellConnectionTask) {
			return processSelectCellConnectionTask((SelectCellConnectionTask) task, from, holidayCalculator, isMainParticipantTask, i18n, isOOOMode);
		} else if (task instanceof ReviewCycleEntryTask) {
			return processReviewCycleEntryTask((ReviewCycleEntryTask) task, from, holidayCalculator, isMainParticipantTask, i18n, isOOOMode);
		} else if (task instanceof ReviewCyclePlottTask) {
			return processReviewCyclePlottTask((ReviewCyclePlottTask) task, isMainParticipantTask, i18n, isOOOMode);
		} else if (task instanceof OriginalDocumentTask) {
			return processOriginalDocumentTask((OriginalDocumentTask) task, isMainParticipantTask, i18n, isOOOMode);
		} else if (task instanceof PlotOrderAcceptanceTask) {
			return processPlotOrderAcceptanceTask((PlotOrderAcceptanceTask) task, isMainParticipantTask, i18n, isOOOMode);
		}

		// Anything not matched as an open task is treated as a finished task; if the done
		// dispatcher does not match it either, the caller gets null.
		return generateDoneTaskTO(task, isMainParticipantTask, i18n, isOOOMode);
	}

	/**
	 * Dispatcher for finished tasks, also reachable directly. Review and attached-review done
	 * tasks share one builder through their common ReviewableTaskDone view, which later branches
	 * on the concrete type to read the sample-control flag and the results.
	 */
	public TaskTO generateDoneTaskTO(Task task,
			boolean isMainParticipantTask, final I18n i18n, final boolean isOOOMode) {
		if (task instanceof ReviewTaskDone
				|| task instanceof AttachedReviewTaskDone) {
			return processReviewTaskDone((ReviewableTaskDone) task, isMainParticipantTask, i18n, isOOOMode);
		} else if (task instanceof ReviewCycleEntryTaskDone) {
			return processReviewCycleEntryTaskDone((ReviewCycleEntryTaskDone) task, isMainParticipantTask, i18n, isOOOMode);
		} else if (task instanceof SelectCellConnectionTaskDone) {
			return processSelectCellConnectionTaskDone((SelectCellConnectionTaskDone) task, isMainParticipantTask, i18n, isOOOMode);
		} else if (task instanceof ReviewCyclePlottTaskDone) {
			return processReviewCyclePlottTaskDone((ReviewCyclePlottTaskDone) task, isMainParticipantTask, i18n, isOOOMode);
		} else if (task instanceof PlotOrderAcceptanceTaskDone) {
			return processPlotOrderAcceptanceTaskDone((PlotOrderAcceptanceTaskDone) task, isMainParticipantTask, i18n, isOOOMode);
		} else if (task instanceof OriginalDocumentTaskDone) {
			return processOriginalDocumentTaskDone((OriginalDocumentTaskDone) task, isMainParticipantTask, i18n, isOOOMode);
		}
		// Reached for any task type neither dispatcher knows; callers of this method have to
		// handle the null.
		return null;
	}
	
	/**
	 * Same record as generateTaskTO, but always flagged as a late task; ownLateTask comes from the
	 * caller and is copied without being checked. The flags are set after generation, so they
	 * override the false values every builder writes.
	 */
	public TaskTO generateSurveillanceTaskTO(Task task, final Calendar from, final HolidayCalculator holidayCalculator, 
			boolean ownLateTask, final boolean isMainParticipantTask, final I18n i18n, final boolean isOOOMode) {
		
		TaskTO taskTO = generateTaskTO(task, from, holidayCalculator, isMainParticipantTask, i18n, isOOOMode);
		taskTO.setLateTask(true);
		taskTO.setOwnLateTask(ownLateTask);

		return taskTO;
	}
	
	/**
	 * Builds the record for an open review task. Name, document, object and project fields are
	 * copied; the task deadline and the review-cycle deadline are each turned into a working-day
	 * delay and a status text; and, when the task sits in a signature folder, the reviewers'
	 * results so far are collected into the record.
	 */
	private TaskTO processReviewableTask(ReviewableTask task, final Calendar from, final HolidayCalculator holidayCalculator, final boolean isMainParticipantTask, final I18n i18n, final boolean isOOOMode) {
		TaskTO te = new TaskTO();
		te.setType(TaskTOContainer.REVIEWTASK);
		te.setId(task.getId());
		// The node name is passed through getLocalizedString and the result is passed through it
		// again on the next line before it becomes the record's name.
		String rawReviewCycleNodeName = TapestryI18nHelper.getLocalizedString(task.getDocumentVersion().getActualReviewCycleNode().getName());
		
		String reviewCycleNodeName = TapestryI18nHelper.getLocalizedString(rawReviewCycleNodeName);
		te.setName(reviewCycleNodeName);

		// A DocumentImpl is replaced by its last released or implementation document, and that
		// replacement supplies the number, content and end date below; the title still comes from
		// the task's own document version.
		Document releasedOrImplDocument = task.getDocumentVersion().getDocument();
		if(releasedOrImplDocument instanceof DocumentImpl) {
			releasedOrImplDocument = ((DocumentImpl)releasedOrImplDocument).getLastReleasedOrImplDocument();
		}
		
		te.setDocumentNumber(releasedOrImplDocument.getNumber());
		te.setTitle(task.getDocumentVersion().getName());

		String content = releasedOrImplDocument.getContent();
		te.setSubTitle(TapestryI18nHelper.getLocalizedString(content));
		te.setSubGroup(task.getObjectPlanner().getObject().getCode());
		te.setSubGroupDetails(task.getObjectPlanner().getObject().getName());
		te.setGroup(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getCode());
		te.setProjectId(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getId());
		te.setGroupDetails(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getName());
		te.setProjectParticipationId(task.getProjectParticipationId());
		te.setSampleControlReview(task.isSampleControlReview());
		// The sample-control option text is set only when the current node has a position type and
		// that type has a sample-control type; otherwise the field keeps its default.
		if (task.getDocumentVersion().getActualReviewCycleNode().getReviewCyclePositionType() != null &&
			task.getDocumentVersion().getActualReviewCycleNode().getReviewCyclePositionType().getSampleControlReviewCyclePositionType() != null) {
			te.setSampleControlReviewResultOptionText(TapestryI18nHelper.getLocalizedString(task.getDocumentVersion().getActualReviewCycleNode().getReviewCyclePositionType().getSampleControlReviewCyclePositionType().getName()));
		}
		te.setUploaded(task.getDocumentVersion().getUploaded());
		// The upload date is formatted directly, so the document version is expected to carry one;
		// the filter string gives the table a sortable year-month-day text.
		te.setUploadedFilterString(dateFormat.format(te.getUploaded()));
		te.setLateTask(false);
		te.setOwnLateTask(false);
		// Working days between the task end date and the reference date. The status text reads a
		// negative value as time left and a positive one as lateness: -3 becomes "in 3 Tagen" and
		// 2 becomes "2 Tage verspätet".
		int diff = holidayCalculator.getWorkingDaysBetween(task.getEndDate(), from);
		te.setDiff(diff);
		// The signature-folder flag is passed on so the status text can add its signature-folder
		// note.
		setTaskStatusText(te, i18n, diff, task.getEndDate().getTime(), isOOOMode, task.isTaskInSignatureFolder());
		te.setTaskDelay(diff);

		// This fresh Calendar is used only when the document has its own end date; otherwise it is
		// replaced by the task's overall end date, which may be null.
		Calendar reviewCycleEndDate = Calendar.getInstance();
		boolean isContractual = false;
		// A document end date counts as the contractual deadline, and the status text labels it
		// "vereinbarter Termin"; without one, the task's overall end date is used and labelled as
		// a calculated deadline.
		if(releasedOrImplDocument.getEndDate() != null) {
			reviewCycleEndDate.setTime(releasedOrImplDocument.getEndDate());
			isContractual = true;
		} else {
			reviewCycleEndDate = task.getOverallEndDate();
		}
		
		// With no deadline from either source, the review-cycle delay and status text are left
		// unset instead of being computed from a missing date.
		if(reviewCycleEndDate != null) {
			final int reviewCycleDiff = holidayCalculator.getWorkingDaysBetween(reviewCycleEndDate, from);
			te.setReviewCycleDelay(reviewCycleDiff);
			setReviewCycleStatusText(te, i18n, reviewCycleDiff, reviewCycleEndDate.getTime(), isContractual, isOOOMode);
		} 
		
		te.setMainParticipant(isMainParticipantTask);
		// The release id lookup uses the task's own document, not the released replacement chosen
		// above, because it goes through that document's object planner.
		te.setActiveObjectPlannerReleaseId(getActiveObjectPlannerReleaseId(task.getDocumentVersion().getDocument()));
		te.setDocumentId(task.getDocumentVersion().getDocument().getId());
		te.setDocumentVersionId(task.getDocumentVersion().getId());
		// The participation is looked up by id on every call, and its main participant's person
		// supplies the inverse common name shown in the record.
		ProjectParticipation pp = projectOperations.getProjectParticipation(task.getProjectParticipationId());
		te.setMainParticipantCommonName(pp.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName());
		
		// Only tasks in a signature folder get their review result, comment and reviewed date
		// filled, which costs one review service query per position.
		if (task.isTaskInSignatureFolder()) {
			evalSignatureFolderPositions(task, te, i18n);
		}
		
		// OOo mode adds the planner label, its code and area joined by one space, and the
		// localized review-cycle instance name; HTML mode leaves these fields unset.
		if(isOOOMode) {
			te.setObjectPlannerNameOOo(task.getObjectPlanner().getCode() + " " + task.getObjectPlanner().getArea());
			te.setReviewCycleInstanceNameOOo(TapestryI18nHelper.getLocalizedString(task.getObjectPlanner().getReviewCycleInstance().getName()));
		}
		return te;
	}

	/**
	 * Builds the record for an open cell-connection selection task. It follows the review-task
	 * builder, but the name is the task's display name, sample control is always off and the task
	 * is never treated as being in a signature folder.
	 */
	private TaskTO processSelectCellConnectionTask(SelectCellConnectionTask task, final Calendar from,
			final HolidayCalculator holidayCalculator,
			final boolean isMainParticipantTask, final I18n i18n, final boolean isOOOMode) {
		TaskTO te = new TaskTO();
		te.setType(TaskTOContainer.SELECTCELLCONNECTIONTASK);
		te.setId(task.getId());
		te.setName(task.getDisplayName());
		
		Document releasedOrImplDocument = task.getDocumentVersion().getDocument();
		if(releasedOrImplDocument instanceof DocumentImpl) {
			releasedOrImplDocument = ((DocumentImpl)releasedOrImplDocument).getLastReleasedOrImplDocument();
		}
		
		te.setDocumentNumber(releasedOrImplDocument.getNumber());
		te.setTitle(task.getDocumentVersion().getName());

		String content = releasedOrImplDocument.getContent();
		te.setSubTitle(TapestryI18nHelper.getLocalizedString(content));
		te.setSubGroup(task.getObjectPlanner().getObject().getCode());
		te.setSubGroupDetails(task.getObjectPlanner().getObject().getName());
		te.setGroup(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getCode());
		te.setGroupDetails(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getName());
		te.setProjectId(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getId());
		te.setProjectParticipationId(task.getProjectParticipationId());
		te.setSampleControlReview(false);
		te.setUploaded(task.getDocumentVersion().getUploaded());
		te.setUploadedFilterString(dateFormat.format(te.getUploaded()));
		te.setLateTask(false);
		te.setOwnLateTask(false);

		// Same sign rule as for review tasks: negative means days still left, positive means days
		// late.
		int diff = holidayCalculator.getWorkingDaysBetween(task.getEndDate(), from);
		te.setDiff(diff);
		setTaskStatusText(te, i18n, diff, task.getEndDate().getTime(), isOOOMode, false);
		te.setTaskDelay(diff);

		// Contractual document end date first, then the task's overall end date; when both are
		// missing, no review-cycle status is written.
		Calendar reviewCycleEndDate = Calendar.getInstance();
		boolean isContractual = false;
		if(releasedOrImplDocument.getEndDate() != null) {
			reviewCycleEndDate.setTime(releasedOrImplDocument.getEndDate());
			isContractual = true;
		} else {
			reviewCycleEndDate = task.getOverallEndDate();
		}
		
		if(reviewCycleEndDate != null) {
			final int reviewCycleDiff = holidayCalculator.getWorkingDaysBetween(reviewCycleEndDate, from);
			setReviewCycleStatusText(te, i18n, reviewCycleDiff, reviewCycleEndDate.getTime(), isContractual, isOOOMode);
			te.setReviewCycleDelay(reviewCycleDiff);
		} 
		
		te.setMainParticipant(isMainParticipantTask);
		te.setActiveObjectPlannerReleaseId(getActiveObjectPlannerReleaseId(task.getDocumentVersion().getDocument()));
		te.setDocumentId(task.getDocumentVersion().getDocument().getId());
		te.setDocumentVersionId(task.getDocumentVersion().getId());
		ProjectParticipation pp = projectOperations.getProjectParticipation(task.getProjectParticipationId());
		te.setMainParticipantCommonName(pp.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName());
		
		if(isOOOMode) {
			te.setObjectPlannerNameOOo(task.getObjectPlanner().getCode() + " " + task.getObjectPlanner().getArea());
			te.setReviewCycleInstanceNameOOo(TapestryI18nHelper.getLocalizedString(task.getObjectPlanner().getReviewCycleInstance().getName()));
		}
		return te;
	}

	/**
	 * Builds the record for an open review-cycle entry task. The task refers to a document rather
	 * than a document version, so the title comes from the document's name and no document version
	 * id or upload date is set.
	 */
	private TaskTO processReviewCycleEntryTask(ReviewCycleEntryTask task, final Calendar from,
			final HolidayCalculator holidayCalculator,
			final boolean isMainParticipantTask, final I18n i18n, final boolean isOOOMode) {
		TaskTO te = new TaskTO();
		te.setType(TaskTOContainer.REVIEWCYCLEENTRYTASK);
		te.setId(task.getId());
		te.setName(task.getDisplayName());

		Document releasedOrImplDocument = task.getDocument();
		if(releasedOrImplDocument instanceof DocumentImpl) {
			releasedOrImplDocument = ((DocumentImpl)releasedOrImplDocument).getLastReleasedOrImplDocument();
		}
		
		te.setDocumentNumber(releasedOrImplDocument.getNumber());
		te.setTitle(releasedOrImplDocument.getName());
		
		String content = releasedOrImplDocument.getContent();
		te.setSubTitle(TapestryI18nHelper.getLocalizedString(content));
		te.setSubGroup(task.getObjectPlanner().getObject().getCode());
		te.setSubGroupDetails(task.getObjectPlanner().getObject().getName());
		te.setGroup(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getCode());
		te.setGroupDetails(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getName());
		te.setProjectId(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getId());
		te.setProjectParticipationId(task.getProjectParticipationId());
		te.setSampleControlReview(false);
		te.setUploaded(null); // kein Hochladempfehl
		te.setLateTask(false);
		te.setOwnLateTask(false);

		// The date compared for this task is the document's start date when it has one, else the
		// task's end date; the Calendar created here is used only in the first case.
		Calendar docsStartDate = Calendar.getInstance();
		if(releasedOrImplDocument.getStartDate() != null) {
			docsStartDate.setTime(releasedOrImplDocument.getStartDate());
		} else {
			docsStartDate = task.getEndDate();
		}

		// Example: a start date two working days after the reference date gives -2 and the text
		// "in 2 Tagen"; the same date as the reference gives 0 and "heute".
		int diff = holidayCalculator.getWorkingDaysBetween(docsStartDate, from);
		te.setDiff(diff);
		setTaskStatusText(te, i18n, diff, docsStartDate.getTime(), isOOOMode, false);
		te.setTaskDelay(diff);
		
		// The review-cycle deadline follows the same rule as in the other dated builders: a
		// document end date is contractual, the overall end date is calculated, and with neither
		// none is shown.
		Calendar reviewCycleEndDate = Calendar.getInstance();
		boolean isContractual = false;
		if(releasedOrImplDocument.getEndDate() != null) {
			reviewCycleEndDate.setTime(releasedOrImplDocument.getEndDate());
			isContractual = true;
		} else {
			reviewCycleEndDate = task.getOverallEndDate();
		}

		if(reviewCycleEndDate != null) {
			final int reviewCycleDiff = holidayCalculator.getWorkingDaysBetween(reviewCycleEndDate, from);
			setReviewCycleStatusText(te, i18n, reviewCycleDiff, reviewCycleEndDate.getTime(), isContractual, isOOOMode);
			te.setReviewCycleDelay(reviewCycleDiff);
		} 

		te.setMainParticipant(isMainParticipantTask);
		// Uses the task's document directly, since this builder has no document version to start
		// from.
		te.setActiveObjectPlannerReleaseId(getActiveObjectPlannerReleaseId(task.getDocument()));
		te.setDocumentId(task.getDocument().getId());
		ProjectParticipation pp = projectOperations.getProjectParticipation(task.getProjectParticipationId());
		te.setMainParticipantCommonName(pp.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName());
		
		if(isOOOMode) {
			te.setObjectPlannerNameOOo(task.getObjectPlanner().getCode() + " " + task.getObjectPlanner().getArea());
			te.setReviewCycleInstanceNameOOo(TapestryI18nHelper.getLocalizedString(task.getObjectPlanner().getReviewCycleInstance().getName()));
		}
		return te;
	}

	/**
	 * Builds the record for an open plot task. No dates are read: title, subtitle and object
	 * fields are blank, and the job number of the plot order is shown instead.
	 */
	private TaskTO processReviewCyclePlottTask(ReviewCyclePlottTask task, final boolean isMainParticipantTask, final I18n i18n, final boolean isOOOMode) {
		TaskTO te = new TaskTO();
		te.setType(TaskTOContainer.REVIEWCYCLEPLOTTTASK);
		te.setId(task.getId());
		te.setName(task.getDisplayName());
		te.setDocumentNumber(task.getDocumentVersion().getDocument().getNumber());
		te.setTitle("");
		te.setSubTitle("");
		te.setSubGroup("");
		te.setSubGroupDetails("");
		te.setGroup(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getCode());
		te.setGroupDetails(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getName());
		te.setProjectId(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getId());
		te.setProjectParticipationId(task.getProjectParticipationId());
		te.setSampleControlReview(false);
		te.setUploaded(null); // kein Hochladempfehl
		te.setLateTask(false);
		te.setOwnLateTask(false);

		// Fixed value written to all three delay fields instead of a count computed from dates; no
		// status text is produced for this type.
		te.setDiff(19999);
		te.setTaskDelay(19999);
		te.setReviewCycleDelay(19999);
		// The job number is made a string by concatenation, whatever its numeric type.
		te.setPlotOrderJobNumber("" + task.getOrder().getJobNumber());

		te.setMainParticipant(isMainParticipantTask);
		// Unlike most builders, this one leaves the active object planner release id unset.
		te.setDocumentId(task.getDocumentVersion().getDocument().getId());
		te.setDocumentVersionId(task.getDocumentVersion().getId());
		ProjectParticipation pp = projectOperations.getProjectParticipation(task.getProjectParticipationId());
		te.setMainParticipantCommonName(pp.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName());
		
		if(isOOOMode) {
			te.setObjectPlannerNameOOo(task.getObjectPlanner().getCode() + " " + task.getObjectPlanner().getArea());
			te.setReviewCycleInstanceNameOOo(TapestryI18nHelper.getLocalizedString(task.getObjectPlanner().getReviewCycleInstance().getName()));
		}
		return te;
	}

	/**
	 * Builds the record for an open original-document task. Document and object fields are filled
	 * like a review task, but no dates are read and the delays are fixed values.
	 */
	private TaskTO processOriginalDocumentTask(OriginalDocumentTask task, final boolean isMainParticipantTask, final I18n i18n, final boolean isOOOMode) {
		TaskTO te = new TaskTO();
		te.setType(TaskTOContainer.ORIGINALDOCUMENTTASK);
		te.setId(task.getId());
		te.setName(task.getDisplayName());
		
		Document releasedOrImplDocument = task.getDocumentVersion().getDocument();
		if(releasedOrImplDocument instanceof DocumentImpl) {
			releasedOrImplDocument = ((DocumentImpl)releasedOrImplDocument).getLastReleasedOrImplDocument();
		}

		te.setDocumentNumber(releasedOrImplDocument.getNumber());
		te.setTitle(task.getDocumentVersion().getName());
		
		String content = releasedOrImplDocument.getContent();
		te.setSubTitle(TapestryI18nHelper.getLocalizedString(content));
		te.setSubGroup(task.getObjectPlanner().getObject().getCode());
		te.setSubGroupDetails(task.getObjectPlanner().getObject().getName());
		te.setProjectId(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getId());
		te.setGroup(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getCode());
		te.setGroupDetails(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getName());
		te.setProjectParticipationId(task.getProjectParticipationId());
		te.setSampleControlReview(false);
		te.setUploaded(null); // kein Hochladempfehl
		// Fixed value written to diff, task delay and review-cycle delay instead of a computed
		// working-day count.
		te.setDiff(20000);
		te.setTaskDelay(20000);
		te.setReviewCycleDelay(20000);
		te.setLateTask(false);
		te.setOwnLateTask(false);

		te.setMainParticipant(isMainParticipantTask);
		te.setActiveObjectPlannerReleaseId(getActiveObjectPlannerReleaseId(task.getDocumentVersion().getDocument()));
		te.setDocumentId(task.getDocumentVersion().getDocument().getId());
		te.setDocumentVersionId(task.getDocumentVersion().getId());
		ProjectParticipation pp = projectOperations.getProjectParticipation(task.getProjectParticipationId());
		te.setMainParticipantCommonName(pp.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName());
		
		if(isOOOMode) {
			te.setObjectPlannerNameOOo(task.getObjectPlanner().getCode() + " " + task.getObjectPlanner().getArea());
			te.setReviewCycleInstanceNameOOo(TapestryI18nHelper.getLocalizedString(task.getObjectPlanner().getReviewCycleInstance().getName()));
		}
		return te;
	}
	
	/**
	 * Builds the record for an open plot order acceptance task: blank title and object fields, the
	 * plot order's job number, and a fixed diff.
	 */
	private TaskTO processPlotOrderAcceptanceTask(PlotOrderAcceptanceTask task, final boolean isMainParticipantTask, final I18n i18n, final boolean isOOOMode) {
		TaskTO te = new TaskTO();
		te.setType(TaskTOContainer.PLOTTORDERACCEPTANCETASK);
		te.setId(task.getId());
		te.setName(task.getDisplayName());
		Document releasedOrImplDocument = task.getDocumentVersion().getDocument();
		if(releasedOrImplDocument instanceof DocumentImpl) {
			releasedOrImplDocument = ((DocumentImpl)releasedOrImplDocument).getLastReleasedOrImplDocument();
		}
		te.setDocumentNumber(releasedOrImplDocument.getNumber());
		te.setTitle("");
		te.setSubTitle("");
		te.setSubGroup("");
		te.setSubGroupDetails("");
		te.setGroup(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getCode());
		te.setGroupDetails(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getName());
		te.setProjectId(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getId());
		te.setProjectParticipationId(task.getProjectParticipationId());
		te.setSampleControlReview(false);
		te.setUploaded(null); // kein Hochladempfehl
		te.setLateTask(false);
		te.setOwnLateTask(false);

		te.setPlotOrderJobNumber("" + task.getOrder().getJobNumber());
		// Only diff gets this fixed value; task delay and review-cycle delay stay at whatever
		// TaskTO starts with.
		te.setDiff(1999);

		te.setMainParticipant(isMainParticipantTask);
		te.setDocumentId(task.getDocumentVersion().getDocument().getId());
		te.setDocumentVersionId(task.getDocumentVersion().getId());
		ProjectParticipation pp = projectOperations.getProjectParticipation(task.getProjectParticipationId());
		te.setMainParticipantCommonName(pp.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName());
		
		if(isOOOMode) {
			te.setObjectPlannerNameOOo(task.getObjectPlanner().getCode() + " " + task.getObjectPlanner().getArea());
			te.setReviewCycleInstanceNameOOo(TapestryI18nHelper.getLocalizedString(task.getObjectPlanner().getReviewCycleInstance().getName()));
		}
		return te;
	}
	
	/**
	 * Builds the record for a finished review or attached review task. Delay and diff are zero and
	 * no status text is made; the done date, the sample-control flag and the collected position
	 * results replace the deadline information.
	 */
	private TaskTO processReviewTaskDone(ReviewableTaskDone task, boolean isMainParticipantTask, final I18n i18n, final boolean isOOOMode) {
		TaskTO te = new TaskTO();
		te.setId(task.getId());
		te.setName(task.getDisplayName());
		te.setType(TaskTOContainer.REVIEWTASK_DONE);
		Document releasedOrImplDocument = task.getDocumentVersion().getDocument();
		if(releasedOrImplDocument instanceof DocumentImpl) {
			releasedOrImplDocument = ((DocumentImpl)releasedOrImplDocument).getLastReleasedOrImplDocument();
		}
		te.setDocumentNumber(releasedOrImplDocument.getNumber());
		te.setTitle(task.getDocumentVersion().getName());
		String content = releasedOrImplDocument.getContent();
		te.setSubTitle(TapestryI18nHelper.getLocalizedString(content));
		te.setSubGroup(task.getObjectPlanner().getObject().getCode());
		te.setSubGroupDetails(task.getObjectPlanner().getObject().getName());
		te.setGroup(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getCode());
		te.setProjectId(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getId());
		te.setGroupDetails(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getName());
		te.setProjectParticipationId(task.getProjectParticipationId());
		te.setUploaded(task.getDocumentVersion().getUploaded());
		te.setUploadedFilterString(dateFormat.format(te.getUploaded()));
		
		te.setLateTask(false);
		te.setOwnLateTask(false);
		// Finished tasks have no open deadline, so both working-day counts are zero instead of
		// being computed.
		te.setDiff(0);
		te.setTaskDelay(0);

		te.setMainParticipant(isMainParticipantTask);
		te.setActiveObjectPlannerReleaseId(getActiveObjectPlannerReleaseId(task.getDocumentVersion().getDocument()));
		te.setDocumentId(task.getDocumentVersion().getDocument().getId());
		te.setDocumentVersionId(task.getDocumentVersion().getId());
		ProjectParticipation pp = projectOperations.getProjectParticipation(task.getProjectParticipationId());
		te.setMainParticipantCommonName(pp.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName());
		// Both concrete done types are cast separately because each supplies its own
		// sample-control flag and done date; the done date is expected to be present here.
		if (task instanceof ReviewTaskDone) {
			te.setSampleControlReview(((ReviewTaskDone) task).isSampleControlReview());
			te.setDoneDate(((ReviewTaskDone) task).getDoneDate().getTime());
			te.setDoneDateFilterString(dateFormat.format(task.getDoneDate().getTime()));
		} else {
			te.setSampleControlReview(((AttachedReviewTaskDone) task).isSampleControlReview());
			te.setDoneDate(((AttachedReviewTaskDone) task).getDoneDate().getTime());
			te.setDoneDateFilterString(dateFormat.format(task.getDoneDate().getTime()));
		}
		
		// Builds the done-result HTML and the OOo result rows from the stored position results,
		// and sets the done date again when one exists.
		evalPositionResults(task, te, i18n);
		
		if(isOOOMode) {
			te.setObjectPlannerNameOOo(task.getObjectPlanner().getCode() + " " + task.getObjectPlanner().getArea());
			te.setReviewCycleInstanceNameOOo(TapestryI18nHelper.getLocalizedString(task.getObjectPlanner().getReviewCycleInstance().getName()));
		}
		return te;
	}

	/**
	 * Builds the record for a finished review-cycle entry task. The task's own document supplies
	 * number, id and content, while the entry result's document version supplies title, version id
	 * and upload date.
	 */
	private TaskTO processReviewCycleEntryTaskDone(ReviewCycleEntryTaskDone task, boolean isMainParticipantTask, final I18n i18n, final boolean isOOOMode) {
		TaskTO te = new TaskTO();
		te.setType(TaskTOContainer.REVIEWCYCLEENTRYTASK_DONE);
		te.setId(task.getId());
		te.setName(task.getDisplayName());
		
		// The document resolved here is not used later; the number, id and content below are read
		// from the task's own document.
		Document releasedOrImplDocument = task.getDocument();
		if(releasedOrImplDocument instanceof DocumentImpl) {
			releasedOrImplDocument = ((DocumentImpl)releasedOrImplDocument).getLastReleasedOrImplDocument();
		}
		te.setDocumentNumber(task.getDocument().getNumber());
		te.setTitle(task.getReviewCycleEntryResult().getDocumentVersion().getName());
		te.setDocumentId(task.getDocument().getId());
		te.setDocumentVersionId(task.getReviewCycleEntryResult().getDocumentVersion().getId());
		String content = task.getDocument().getContent();
		te.setSubTitle(TapestryI18nHelper.getLocalizedString(content));
		te.setSubGroup(task.getObjectPlanner().getObject().getCode());
		te.setSubGroupDetails(task.getObjectPlanner().getObject().getName());
		te.setGroup(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getCode());
		te.setGroupDetails(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getName());
		te.setProjectId(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getId());
		te.setProjectParticipationId(task.getProjectParticipationId());
		te.setSampleControlReview(false);
		te.setUploaded(task.getReviewCycleEntryResult().getDocumentVersion().getUploaded());
		te.setUploadedFilterString(dateFormat.format(te.getUploaded()));
		te.setDoneDate(task.getDoneDate().getTime());
		te.setDoneDateFilterString(dateFormat.format(task.getDoneDate().getTime()));
		te.setMainParticipant(isMainParticipantTask);
		te.setActiveObjectPlannerReleaseId(getActiveObjectPlannerReleaseId(task.getDocument()));
		ProjectParticipation pp = projectOperations.getProjectParticipation(task.getProjectParticipationId());
		te.setMainParticipantCommonName(pp.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName());
		
		if(isOOOMode) {
			te.setObjectPlannerNameOOo(task.getObjectPlanner().getCode() + " " + task.getObjectPlanner().getArea());
			te.setReviewCycleInstanceNameOOo(TapestryI18nHelper.getLocalizedString(task.getObjectPlanner().getReviewCycleInstance().getName()));
		}
		return te;
	}

	/**
	 * Builds the record for a finished cell-connection selection task: the open variant's fields,
	 * with done date and its filter string instead of deadline texts.
	 */
	private TaskTO processSelectCellConnectionTaskDone(SelectCellConnectionTaskDone task, boolean isMainParticipantTask, final I18n i18n, final boolean isOOOMode) {
		TaskTO te = new TaskTO();
		te.setType(TaskTOContainer.SELECTCELLCONNECTIONTASK_DONE);
		te.setId(task.getId());
		te.setName(task.getDisplayName());
		
		Document releasedOrImplDocument = task.getDocumentVersion().getDocument();
		if(releasedOrImplDocument instanceof DocumentImpl) {
			releasedOrImplDocument = ((DocumentImpl)releasedOrImplDocument).getLastReleasedOrImplDocument();
		}
		
		te.setDocumentNumber(releasedOrImplDocument.getNumber());
		te.setTitle(task.getDocumentVersion().getName());
		
		String content = releasedOrImplDocument.getContent();
		te.setSubTitle(TapestryI18nHelper.getLocalizedString(content));
		te.setSubGroup(task.getObjectPlanner().getObject().getCode());
		te.setSubGroupDetails(task.getObjectPlanner().getObject().getName());
		te.setGroup(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getCode());
		te.setGroupDetails(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getName());
		te.setProjectId(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getId());
		te.setProjectParticipationId(task.getProjectParticipationId());
		te.setSampleControlReview(false);
		te.setUploaded(task.getDocumentVersion().getUploaded());
		te.setUploadedFilterString(dateFormat.format(te.getUploaded()));
		te.setDoneDate(task.getDoneDate().getTime());
		te.setDoneDateFilterString(dateFormat.format(task.getDoneDate().getTime()));
		te.setLateTask(false);
		te.setOwnLateTask(false);

		te.setMainParticipant(isMainParticipantTask);
		te.setActiveObjectPlannerReleaseId(getActiveObjectPlannerReleaseId(task.getDocumentVersion().getDocument()));
		te.setDocumentId(task.getDocumentVersion().getDocument().getId());
		te.setDocumentVersionId(task.getDocumentVersion().getId());
		ProjectParticipation pp = projectOperations.getProjectParticipation(task.getProjectParticipationId());
		te.setMainParticipantCommonName(pp.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName());
		
		if(isOOOMode) {
			te.setObjectPlannerNameOOo(task.getObjectPlanner().getCode() + " " + task.getObjectPlanner().getArea());
			te.setReviewCycleInstanceNameOOo(TapestryI18nHelper.getLocalizedString(task.getObjectPlanner().getReviewCycleInstance().getName()));
		}
		return te;
	}
	
	/**
	 * Builds the record for a finished plot task: like the open plot task, with the same fixed
	 * delay values, plus the done date and its filter string.
	 */
	private TaskTO processReviewCyclePlottTaskDone(ReviewCyclePlottTaskDone task, boolean isMainParticipantTask, final I18n i18n, final boolean isOOOMode) {
		TaskTO te = new TaskTO();
		te.setType(TaskTOContainer.REVIEWCYCLEPLOTTTASK_DONE);
		te.setId(task.getId());
		te.setName(task.getDisplayName());
		
		te.setDocumentNumber(task.getDocumentVersion().getDocument().getNumber());
		te.setTitle("");
		te.setSubTitle("");
		te.setSubGroup("");
		te.setSubGroupDetails("");
		te.setGroup(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getCode());
		te.setGroupDetails(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getName());
		te.setProjectId(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getId());
		te.setProjectParticipationId(task.getProjectParticipationId());
		te.setSampleControlReview(false);
		te.setUploaded(null); // kein Hochladempfehl
		te.setLateTask(false);
		te.setOwnLateTask(false);
		te.setDoneDate(task.getDoneDate().getTime());
		te.setDoneDateFilterString(dateFormat.format(task.getDoneDate().getTime()));

		te.setDiff(19999);
		te.setTaskDelay(19999);
		te.setReviewCycleDelay(19999);
		te.setPlotOrderJobNumber("" + task.getOrder().getJobNumber());

		te.setMainParticipant(isMainParticipantTask);
		te.setDocumentId(task.getDocumentVersion().getDocument().getId());
		te.setDocumentVersionId(task.getDocumentVersion().getId());
		ProjectParticipation pp = projectOperations.getProjectParticipation(task.getProjectParticipationId());
		te.setMainParticipantCommonName(pp.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName());
		
		if(isOOOMode) {
			te.setObjectPlannerNameOOo(task.getObjectPlanner().getCode() + " " + task.getObjectPlanner().getArea());
			te.setReviewCycleInstanceNameOOo(TapestryI18nHelper.getLocalizedString(task.getObjectPlanner().getReviewCycleInstance().getName()));
		}
		return te;
	}

	/**
	 * Builds the record for a finished plot order acceptance task; unlike the open variant it also
	 * sets the active object planner release id.
	 */
	private TaskTO processPlotOrderAcceptanceTaskDone(PlotOrderAcceptanceTaskDone task, boolean isMainParticipantTask, final I18n i18n, final boolean isOOOMode) {
		TaskTO te = new TaskTO();
		te.setType(TaskTOContainer.PLOTTORDERACCEPTANCETASK_DONE);
		te.setId(task.getId());
		te.setName(task.getDisplayName());
		te.setDocumentNumber(task.getDocumentVersion().getDocument().getNumber());
		te.setTitle("");
		te.setSubTitle("");
		te.setSubGroup("");
		te.setSubGroupDetails("");
		te.setGroup(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getCode());
		te.setGroupDetails(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getName());
		te.setProjectId(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getId());
		te.setProjectParticipationId(task.getProjectParticipationId());
		te.setDoneDate(task.getDoneDate().getTime());
		te.setDoneDateFilterString(dateFormat.format(task.getDoneDate().getTime()));
		te.setSampleControlReview(false);
		te.setUploaded(null); // kein Hochladempfehl
		te.setLateTask(false);
		te.setOwnLateTask(false);

		te.setPlotOrderJobNumber("" + task.getOrder().getJobNumber());
		te.setDiff(1999);

		te.setMainParticipant(isMainParticipantTask);
		te.setActiveObjectPlannerReleaseId(getActiveObjectPlannerReleaseId(task.getDocumentVersion().getDocument()));
		te.setDocumentId(task.getDocumentVersion().getDocument().getId());
		te.setDocumentVersionId(task.getDocumentVersion().getId());
		ProjectParticipation pp = projectOperations.getProjectParticipation(task.getProjectParticipationId());
		te.setMainParticipantCommonName(pp.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName());
		
		if(isOOOMode) {
			te.setObjectPlannerNameOOo(task.getObjectPlanner().getCode() + " " + task.getObjectPlanner().getArea());
			te.setReviewCycleInstanceNameOOo(TapestryI18nHelper.getLocalizedString(task.getObjectPlanner().getReviewCycleInstance().getName()));
		}
		return te;
	}

	/**
	 * Builds the record for a finished original-document task: document and object fields, done
	 * date, and the same fixed delay values as the open variant.
	 */
	private TaskTO processOriginalDocumentTaskDone(OriginalDocumentTaskDone task, boolean isMainParticipantTask, final I18n i18n, final boolean isOOOMode) {
		TaskTO te = new TaskTO();
		te.setType(TaskTOContainer.ORIGINALDOCUMENTTASK_DONE);
		te.setId(task.getId());
		te.setName(task.getDisplayName());
		
		Document releasedOrImplDocument = task.getDocumentVersion().getDocument();
		if(releasedOrImplDocument instanceof DocumentImpl) {
			releasedOrImplDocument = ((DocumentImpl)releasedOrImplDocument).getLastReleasedOrImplDocument();
		}
		
		te.setDocumentNumber(releasedOrImplDocument.getNumber());
		te.setTitle(task.getDocumentVersion().getName());
		
		String content = releasedOrImplDocument.getContent();
		te.setSubTitle(TapestryI18nHelper.getLocalizedString(content));
		te.setSubGroup(task.getObjectPlanner().getObject().getCode());
		te.setSubGroupDetails(task.getObjectPlanner().getObject().getName());
		te.setProjectId(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getId());
		te.setGroup(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getCode());
		te.setGroupDetails(task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject().getName());
		te.setProjectParticipationId(task.getProjectParticipationId());
		te.setDoneDate(task.getDoneDate().getTime());
		te.setDoneDateFilterString(dateFormat.format(task.getDoneDate().getTime()));
		te.setSampleControlReview(false);
		te.setUploaded(null); // kein Hochladempfehl
		te.setDiff(20000);
		te.setTaskDelay(20000);
		te.setReviewCycleDelay(20000);
		te.setLateTask(false);
		te.setOwnLateTask(false);
		
		te.setMainParticipant(isMainParticipantTask);
		te.setActiveObjectPlannerReleaseId(getActiveObjectPlannerReleaseId(task.getDocumentVersion().getDocument()));
		te.setDocumentId(task.getDocumentVersion().getDocument().getId());
		te.setDocumentVersionId(task.getDocumentVersion().getId());
		ProjectParticipation pp = projectOperations.getProjectParticipation(task.getProjectParticipationId());
		te.setMainParticipantCommonName(pp.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName());
		
		if(isOOOMode) {
			te.setObjectPlannerNameOOo(task.getObjectPlanner().getCode() + " " + task.getObjectPlanner().getArea());
			te.setReviewCycleInstanceNameOOo(TapestryI18nHelper.getLocalizedString(task.getObjectPlanner().getReviewCycleInstance().getName()));
		}
		return te;
	}

    /**
     * Tells whether the given organisation person has already recorded a result for a task in a
     * signature folder. Tasks outside a folder give false at once without any service call;
     * otherwise each released position's result at the current review-cycle node is checked, and
     * the first one whose participant matches gives true.
     */
    public boolean isOwnSignatureFolderTask(ReviewableTask task, Integer orgPersonId) {
    	if (!task.isTaskInSignatureFolder()) {
    		return false;
    	}
		Iterator<ReviewCyclePosition> posIt = task.getReviewCyclePositionReleases().values().iterator();

		// The node result of the document version's current node is loaded once and its id scopes
		// every position-result lookup in the loop.
		ReviewCycleNodeResult reviewCycleNodeResult = reviewOperations.getReviewCycleNodeResult(
				task.getDocumentVersion().getActualReviewCycleNode(), task.getDocumentVersion());

		while (posIt.hasNext()) {
			ReviewCyclePosition pos = posIt.next();
			ReviewCyclePositionResult positionResult = reviewOperations.getReviewCyclePositionResult2(pos,
					task.getDocumentVersion(), reviewCycleNodeResult.getId());

			// Positions without a result are skipped; comparing with equals on the stored id means
			// a null orgPersonId never matches.
			if (positionResult != null
					&& positionResult.getProjectParticipant().getOrganisationPerson().getId().equals(orgPersonId)) {
				return true;
			}
		}
    	return false;
    }
    
	/**
	 * Collects the results recorded so far at the current node of a signature-folder task into the
	 * record: an HTML summary, the OOo result rows, all comments and a reviewed date. Positions
	 * are visited in the iteration order of the releases map.
	 */
	private void evalSignatureFolderPositions(ReviewableTask task, TaskTO te, final I18n i18n) {
		Iterator<ReviewCyclePosition> posIt = task.getReviewCyclePositionReleases().values().iterator();
		
		ReviewCycleNodeResult reviewCycleNodeResult = reviewOperations.getReviewCycleNodeResult(
				task.getDocumentVersion().getActualReviewCycleNode(), task.getDocumentVersion());

		// Both strings start empty so that separators are added only after the first real entry.
		String resultString = "";
		String reviewComment = "";

		Date reviewed = null;
		while (posIt.hasNext()) {
			ReviewCyclePosition pos = posIt.next();
			ReviewCyclePositionResult positionResult = reviewOperations.getReviewCyclePositionResult2(pos,
					task.getDocumentVersion(), reviewCycleNodeResult.getId());

			if (positionResult == null) {
				continue;
			}

			// Each result found overwrites this, so the reviewed date shown is the one from the
			// last result in iteration order.
			reviewed = positionResult.getResultDate();
			// Comments are separated by a blank line; for comments "A" and "B" the text becomes
			// "A", a blank line, then "B". A null comment adds nothing after its separator.
			if(!reviewComment.isEmpty()) {
				reviewComment += "\n\n";
			}
			reviewComment += positionResult.getComment() != null ? positionResult.getComment() : "";
			// Results without a chosen option still contribute their comment and date but no line
			// to the result summary.
			if (positionResult.getReviewCycleResultOption() != null) {
				// Options marked as finishing the cell are wrapped in a red span, closed after the
				// option name below.
				if(positionResult.getReviewCycleResultOption().isFinishCell()) {
					resultString += "<span style='color:red;'>";
				}
				// The realm label is the realm code and a space when the code is non-empty,
				// followed by the localized realm name when one exists; with neither it is empty.
				String realm = (positionResult.getRealm().getCode() != null && !positionResult.getRealm().getCode().isEmpty() ? positionResult.getRealm().getCode() + " " : "") + (positionResult.getRealm().getName() != null ? TapestryI18nHelper.getLocalizedString(positionResult.getRealm().getName()) : "");
				resultString += "<strong>" + realm + ":</strong> ";
				resultString += TapestryI18nHelper.getLocalizedString(positionResult.getReviewCycleResultOption().getName());
				// Each row for the OOo output holds the realm label, the localized option name and
				// the finish-cell flag as a Boolean, in that order.
				te.getReviewResultsOOo().add(new Object[] {realm, TapestryI18nHelper.getLocalizedString(positionResult.getReviewCycleResultOption().getName()), new Boolean(positionResult.getReviewCycleResultOption().isFinishCell())});
				if(positionResult.getReviewCycleResultOption() != null && positionResult.getReviewCycleResultOption().isFinishCell()) {
					resultString += "</span>";
				}
				// A line break separates entries while further positions remain in the iterator.
				if (posIt.hasNext()) {
					resultString += "<br/>";
				}
			}
		}
		te.setReviewed(reviewed);
		// The filter string is empty when no position had a result, so the column still gets a
		// string.
		te.setReviewedFilterString(reviewed != null ? dateFormat.format(reviewed) : "");
		te.setReviewComment(reviewComment);
		te.setReviewResult(resultString);
	}

	/**
	 * Builds the result summary for a finished review task from the position results stored on the
	 * task, in the iteration order of the result map. Only the two review done types have such
	 * results; any other type returns without changing the record.
	 */
	private void evalPositionResults(ReviewableTaskDone task, TaskTO te, final I18n i18n) {
		Iterator<ReviewCyclePositionResult> posResIt = null;
		if(task instanceof ReviewTaskDone) {
			posResIt = ((ReviewTaskDone) task).getReviewCyclePositionResults().values().iterator();
		} else if(task instanceof AttachedReviewTaskDone) {
			posResIt = ((AttachedReviewTaskDone) task).getReviewCyclePositionResults().values().iterator();
		} else {
			return;
		}
		
		String resultString = "";
		while (posResIt.hasNext()) {
			ReviewCyclePositionResult positionResult = posResIt.next();
			// Results without an option are left out of the summary and the OOo rows entirely.
			if(positionResult.getReviewCycleResultOption() != null) {
				if(positionResult.getReviewCycleResultOption().isFinishCell()) {
					resultString += "<span style='color:red;'>";
				}
				// Same realm label as in the signature-folder summary: the code and a space if the
				// code is non-empty, then the localized name if present.
				String realm = (positionResult.getRealm().getCode() != null && !positionResult.getRealm().getCode().isEmpty() ? positionResult.getRealm().getCode() + " " : "") + (positionResult.getRealm().getName() != null ? TapestryI18nHelper.getLocalizedString(positionResult.getRealm().getName()) : "");
				resultString += "<strong>" + realm + ":</strong> ";
				resultString += TapestryI18nHelper.getLocalizedString(positionResult.getReviewCycleResultOption().getName());
				te.getReviewResultsOOo().add(new Object[] {realm, TapestryI18nHelper.getLocalizedString(positionResult.getReviewCycleResultOption().getName()), new Boolean(positionResult.getReviewCycleResultOption().isFinishCell())});
				if(positionResult.getReviewCycleResultOption().isFinishCell()) {
					resultString += "</span>";
				}
				// A line break separates entries while more results remain in the iterator.
				if (posResIt.hasNext()) {
					resultString += "<br/>";
				}
			}
		}
		
		// The summary goes into the done-result field, while the signature-folder summary goes
		// into the review-result field.
		te.setDoneResult(resultString);
		// Overwrites the done date set by the caller with the same value, but only when one
		// exists.
		if(task.getDoneDate() != null) {
			te.setDoneDate(task.getDoneDate().getTime());
			te.setDoneDateFilterString(dateFormat.format(task.getDoneDate().getTime()));
		}
	}

	/**
	 * Finds the id of the active released version of the document's object planner. Returns null
	 * when the object operations service reports no active release, so callers store null rather
	 * than failing.
	 */
	private Integer getActiveObjectPlannerReleaseId(Document doc) {
		Integer objectPlannerImplId = doc.getObjectPlanner().getId();
		ReleasedObjectPlanner activeReleasedObjectPlanner = objectOperations.getActiveReleasedObjectPlanner(objectPlannerImplId);
		return  activeReleasedObjectPlanner != null ? activeReleasedObjectPlanner.getId() : null;
	}

	public void setObjectOperations(ObjectOperations objectOperations) {
		this.objectOperations = objectOperations;
	}

	public void setProjectOperations(ProjectOperations projectOperations) {
		this.projectOperations = projectOperations;
	}

	/**
	 * Writes the review-cycle status text. The day count is rendered with the same rules as the
	 * task status; HTML mode bolds it and adds a small line with the deadline, while OOo mode
	 * stores the bare count text, then the deadline on a new OOo line, and the deadline date
	 * itself.
	 */
	public void setReviewCycleStatusText(TaskTO te, final I18n i18n, int diff, Date endDate, boolean isContractual, boolean isOOOMode) {
		String statusText = "";
		if(!isOOOMode) {
			statusText += "<b>";
		}
		// Sign rule: -4 gives "in 4 Tagen" after the sign is flipped, -1 "in 1 Tag", 0 "heute", 1
		// "1 Tag verspätet" and 5 "5 Tage verspätet". The German strings are translation keys
		// passed through i18n.tr.
		if (diff < -1) {
			statusText += String.format(i18n.tr("in %s Tagen"),
					(diff * -1));
		} else if (diff == 0) {
			statusText += i18n.tr("heute");
		} else if (diff == -1) {
			statusText += i18n.tr("in 1 Tag");
		} else if (diff == 1) {
			statusText += i18n.tr("1 Tag verspätet");
		} else {
			statusText += String.format(i18n.tr("%s Tage verspätet"),
					diff);
		}
		
		if(!isOOOMode) {
			statusText += "</b>";
		}
		
		// The deadline label tells a contractual deadline from a calculated one, based on which
		// source the builder used for the date.
		if(!isOOOMode) {
			if (endDate != null) {
				statusText += "<br><small>("
						+ (isContractual ? i18n.tr("vereinbarter Termin") : i18n.tr("berechneter Termin")) + ": "
						+ dateFormat.format(endDate) + ")</small>";}
			}
		else {
			// The OOo status field is stored here, before the deadline is appended, so it holds
			// only the day-count text; the full text goes to the main status field at the end.
			te.setReviewCycleStatusTextOOo(statusText);

			if (endDate != null) {	
				statusText += "<text:line-break/>"
						+ (isContractual ? i18n.tr("vereinbarter Termin") : i18n.tr("berechneter Termin")) + ": "
						+ dateFormat.format(endDate);
				te.setReviewCycleStatusDeadlineOOo(endDate);
			}
		}
		
		te.setReviewCycleStatusText(statusText);
	}
	
	/**
	 * Writes the task status text from a working-day difference, in the same sign convention as
	 * the review-cycle status. In HTML mode the count is bold, followed by a small deadline line
	 * and, for signature-folder tasks, a bold signature-folder note; in OOo mode the OOo field
	 * keeps the count text, while the main field also gets the deadline and note on OOo line
	 * breaks.
	 */
	public void setTaskStatusText(TaskTO te, final I18n i18n, int diff, Date endDate, boolean isOOOMode, boolean isInSignatureFolder) {
		String statusText = "";
		if(!isOOOMode) {
			statusText += "<b>";
		}
		if (diff < -1) {
			statusText += String.format(i18n.tr("in %s Tagen"),
					(diff * -1));
		} else if (diff == 0) {
			statusText += i18n.tr("heute");
		} else if (diff == -1) {
			statusText += i18n.tr("in 1 Tag");
		} else if (diff == 1) {
			statusText += i18n.tr("1 Tag verspätet");
		} else {
			statusText += String.format(i18n.tr("%s Tage verspätet"),
					diff);
		}
		
		// In OOo mode, a task in a signature folder without a deadline gets the folder note on the
		// count text itself; with a deadline the note is appended after the deadline further down.
		if(isOOOMode) {
			if (isInSignatureFolder && endDate == null) {
				statusText += i18n.tr(" (in Signaturmappe)");
			}
			// Stored before the deadline is appended, so the OOo status field carries only the
			// count text plus the folder note in the no-deadline case.
			te.setTaskStatusTextOOo("" + statusText);
		}
		
		if(!isOOOMode) {
			statusText += "</b>";
		}
		
		if(!isOOOMode) {
			// Without an end date only the bold count remains, and in HTML mode the
			// signature-folder note is not shown either.
			if (endDate != null) {
				statusText += "<br><small>("
						+ i18n.tr("Termin") + ": "
						+ dateFormat.format(endDate) + ")</small>";
				if (isInSignatureFolder) {
					statusText += "<br/><b><small>" + i18n.tr("in Signaturmappe") + "</small></b>";
				}
			}
		}
		else {
			if (endDate != null) {
				statusText += "<text:line-break/>"
						+ i18n.tr("Termin") + ": "
						+ dateFormat.format(endDate);
				if (isInSignatureFolder) {
					statusText += "<text:line-break/>" + i18n.tr("(in Signaturmappe)");
				}
				
				// The raw deadline is kept as a separate OOo field only when a deadline exists.
				te.setTaskStatusDeadlineOOo(endDate);
			}
		}
		
		// The main status field receives the complete text for the current mode.
		te.setTaskStatusText(statusText);
	}

	public void setReviewOperations(ReviewOperations reviewOperations) {
		this.reviewOperations = reviewOperations;
	}
}
