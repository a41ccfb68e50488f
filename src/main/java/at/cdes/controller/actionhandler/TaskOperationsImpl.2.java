package at.cdes.controller.actionhandler;
import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.mail.StatusEMailSnippet;
import at.cdes.bo.data.mail.TaskEMailSnippet;
import at.cdes.bo.data.mail.TaskFutureEMail;
import at.cdes.bo.data.order.orig.OriginalDocumentOrderItem;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.DocumentTask;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.data.task.ReviewCycleTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.EMailDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.db.dao.TaskDAO;
import at.cdes.service.MailOperations;
import at.cdes.service.TaskOperations;
import at.cdes.util.TapestryI18nHelper;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.clazzes.util.datetime.CalendarHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskOperationsImpl implements TaskOperations {

	private TaskDAO taskDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
	private DocumentDAO documentDAO;
	private EMailDAO mailDAO;
	private HolidayCalculatorFactory holidayCalculatorFactory;
	private ProjectParticipationDAO projectParticipationDAO;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private MailOperations mailOperations;
	private OrganisationPersonDAO organisationPersonDAO;

	private static Logger log = LoggerFactory.getLogger(TaskOperationsImpl.class);
	private ProjectDAO projectDAO;
	


	/**
	 * Sets begin, end, deltaT and, for cycle tasks, the overall end from the released counterpart
	 * of the given document. It returns without touching the task when there is no active document
	 * list or the released document has no start date.
	 */
	private void generateTaskDeadlinesInner(DocumentTask task,Integer projectId,Integer unreleasedDocumentId,int remaining_cycle_duration, int cyclePreDuration) {
		DocumentList releasedDocumentList = documentDAO.get(unreleasedDocumentId).getDocumentList().getSubProject().getActiveDocumentList();
		Calendar begin = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		Project project = projectDAO.get(projectId);
		HolidayCalculator hcalc = holidayCalculatorFactory.getInstance(project);
		if (releasedDocumentList == null) {
			return;
		}
		Document releasedDocument = documentDAO.getReleased(unreleasedDocumentId,releasedDocumentList.getId());
		if (releasedDocument == null || releasedDocument.getStartDate() == null) {
			return;
		}
		
		// A task without a begin date starts now. A preset begin date, such as a restored arrival
		// date, is kept.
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
		// The end date is moved back by cyclePreDuration working days unless reverse preduration
		// is on. A preduration of 0 keeps the released document's start date as the end date.
		if (cyclePreDuration != 0 && !isReversePreduration() ) {
			task.setEndDate(hcalc.addWorkingDays(end,-cyclePreDuration));
		} else {
			task.setEndDate(end);
		}
		long diff = end.getTimeInMillis() - begin.getTimeInMillis();
				
		// deltaT counts whole days from begin to the released start date, truncated by integer
		// division, e.g. a gap of 2 days 18 hours gives 2. It uses end before the preduration
		// shift, not the stored end date.
		task.setDeltaT((int) (diff / 1000 / 3600 / 24));
		
		if (task instanceof ReviewCycleTask) {
			// With an end date on the released document, the overall end equals the task end.
			// Without one, it is pushed out by the remaining cycle duration in working days.
			if (releasedDocument.getEndDate() != null) {
				((ReviewCycleTask) task).setOverallEndDate(end);
			} else {
				((ReviewCycleTask) task).setOverallEndDate(hcalc.addWorkingDays(end,remaining_cycle_duration));
			}
		}
	}

	/**
	 * Writes one task snippet per active participant that has a next send time, and schedules a
	 * reminder for each of them.
	 */
	private void generateTaskEMailSnippets(Task task,
			ProjectParticipation projectParticipation, int type) {
		if (log.isDebugEnabled()) {
			log.debug("........ Called generateTaskEmailSnippets: task ["+task.getId()+"]; Participation ["+projectParticipation.getId()+"]; type = "+type);
		}
		ProjectParticipant pp;
		TaskEMailSnippet ts;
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
				// Inactive persons get neither a task snippet nor a reminder. The status snippets
				// below do not skip them.
				if (pp.getOrganisationPerson().isInActive()) {
					if (log.isDebugEnabled()) {
						log.debug(".......... Ignoring it since OrgPerson ["+pp.getOrganisationPerson().getId()+"] is inactive.");
					}
					continue;
				}
				ts = new TaskEMailSnippet();
				ts.setOrganisationPersonId(pp.getOrganisationPerson().getId());
				ts.setSendTime(pp.getOrganisationPerson().getNextEMailSendTime(now));
				ts.setTask(task);
				ts.setType(type);

				if (log.isDebugEnabled()) {
					log.debug(".......... Filling TaskEmailSnippet: OrgPerson ["+pp.getOrganisationPerson().getId()+"]; sendTime ["+calendarToDebugString(now)+"]; task ["+task.getId()+"]; type ["+type+"]");
				}
				
				// The reminder is scheduled even when the person has no next send time and no
				// snippet is stored.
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
	 * Writes a status snippet per participant for the task's document version. Types other than 2
	 * and 3 also schedule a reminder.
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

				// Types 2 and 3 are the invalidate and obsolete notices sent just before the task
				// is removed, so no reminder is scheduled for them.
				if (type != 2 && type != 3) {
					generateTaskReminderFutureEMail(task, pp1);
				}
				
				if (st.getSendTime() != null) {
					mailDAO.insertSnippet(st);
				}
			}
		}
	}

	@Override
	public void generateStatusEMailSnippetForOriginalDocumentOrderItem(
			OriginalDocumentOrderItem item, int type) {
		OrganisationPerson orgPerson = null;
		
		// Only receiver type 2 is resolved to an organisation person. Any other type, or an
		// unknown id, returns without a snippet.
		if (item.getReceiverType() == 2) {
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
	 * Does nothing for a task without an end date.
	 */
	private void generateTaskReminderFutureEMail(Task task, ProjectParticipant participant) {
		if (log.isDebugEnabled()) {
			log.debug("............ Called generateTaskReminderFutureEMail for task ["+task.getId()+"]; participant ["+participant.getId()+"]");
		}
		if (task.getEndDate() != null) {
			HolidayCalculator holidayCalc = getHolidayCalculatorFactory().getInstance(participant.getParticipation().getProject());
			int diffDays = holidayCalc.getWorkingDaysBetween(task.getBeginDate(), task.getEndDate());
			// The reminder lead time depends on the task length in working days: more than 3 days
			// warns 3 working days before the end (e.g. 5 gives 3), otherwise 1 day before (e.g. 2
			// gives 1).
			int warnBefore = diffDays>3?3:1;
			if (log.isDebugEnabled()) {
				log.debug("............ task.endDate = ["+calendarToDebugString(task.getEndDate())+"]; diffDays = "+diffDays+"; warnBefore = "+warnBefore);
			}
			Calendar sendTime = holidayCalc.addWorkingDays(task.getEndDate(),-warnBefore);

			Collection<TaskFutureEMail> futureMailsOfTask = mailDAO.getFutureMailsOfTask(task.getId());
			for (TaskFutureEMail femail: futureMailsOfTask) {
				if (log.isDebugEnabled()) {
					log.debug("............ Processing TaskFutureEMail ["+femail.getId()+"]");
				}
				// Type -1 marks reminder future mails. Earlier reminders for this participation
				// are deleted before a new one is inserted, so regenerating a task does not stack
				// reminders.
				if (femail.getType() == -1 && femail.getParticipationId().equals(participant.getParticipation().getId())) {
					if (log.isDebugEnabled()) {
						log.debug(".............. Deleting it since type = "+femail.getType()+"; participation ["+participant.getParticipation().getId()+"] matches.");
					}
					mailDAO.deleteFutureEMail(femail);
				}
			}
			
			if (log.isDebugEnabled()) {
				log.debug(".............. Considering to send it: "+calendarToDebugString(task.getBeginDate())+"; sendTime = "+calendarToDebugString(sendTime));
			}

			// The reminder is inserted only when its send time falls after the task begin. For
			// short tasks the send time can land on or before the begin, and then no reminder is
			// written.
			if (CalendarHelper.daysBetween(task.getBeginDate(), sendTime) > 0) {
				TaskFutureEMail ts = new TaskFutureEMail();
				ts.setType(-1);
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


	private void generateTaskLateFutureEMail(Task task, Project project) {
		if (log.isDebugEnabled()) {
			log.debug("........ Called generateTaskLateFutureEmail with task ["+task.getId()+"]; Project ["+project.getId()+"]");
		}
		Collection<TaskFutureEMail> futureMailsOfTask = mailDAO.getFutureMailsOfTask(task.getId());
		
		Collection<ProjectParticipation> projectParticipations = project.getProjectParticipations().values();
		for (ProjectParticipation pp: projectParticipations) {
			if (log.isDebugEnabled()) {
				log.debug("............ Processing Participation "+pp.getId());
			}
			// Only participations whose role type has type 2 are considered, and of those only
			// roles holding the monitorLateReviews action.
			if (pp.getRole().getType() == null || pp.getRole().getType().getType() != 2) {
				continue;
			}
			if (pp.getRole().hasAction("monitorLateReviews")) {
				if (log.isDebugEnabled()) {
					log.debug("............ Case Project_surveillant");
				}
				for (TaskFutureEMail femail: futureMailsOfTask) {
					// Type -2 marks late-task future mails. Existing ones for this participation
					// are removed before createLateTaskFutureEmail is called.
					if (femail.getType() == -2 && femail.getParticipationId().equals(pp.getId())) {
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
	 * The snippets are written before the task is removed, while its document version is still
	 * reachable.
	 */
	private void obsoleteReviewableTask(ReviewableTask task) {
		generateStatusEMailSnippetsForReviewTask(task, 3);

		removeTask(task.getId());
	}

	/**
	 * Same order as the obsolete case, but with notice type 2.
	 */
	private void invalidateReviewableTask(ReviewableTask task) {
		generateStatusEMailSnippetsForReviewTask(task, 2);

		removeTask(task.getId());

	}

	@Override
	public boolean generateReviewTask(DocumentVersion documentVersion, ProjectParticipation projectParticipation,
			ReviewCycleNodeInstanceRelease nextNodeInstance, Map reviewCyclePositionReleases, Integer nodeResultId, boolean fixMissingTasks, boolean checkAndRestore) {
		ReviewTask task = new ReviewTask();
		ReviewCyclePositionRelease pos;

		ReviewCycleNode node = nextNodeInstance.getReviewCycleNode();
		Collection<ReviewCyclePositionRelease> positions = reviewCyclePositionReleases.values();
		List<ReviewTask> tasks = taskDAO.getProjectParticipationReviewTodos(projectParticipation.getId(), nextNodeInstance.getReviewCycleNodeInstance().getId(), documentVersion.getId());
		
		Iterator it = positions.iterator();
		
		boolean hasUnSignedPositionResult = false;

		Map reviewCyclePositionsForTask = new HashMap();
		while (it.hasNext()) {
			pos = (ReviewCyclePositionRelease) it.next();
			
			for(ReviewTask reviewTask: tasks){
				if(reviewTask.getReviewCyclePositionReleases().containsKey(pos.getId())){
					log.info("task already exists for documentVersion=["+documentVersion.getName()+"] docVerId=["+documentVersion.getId()+"] participationId=["+projectParticipation.getId()+"]");
					return false;
				}
			}
			
			ReviewCyclePositionResult res = reviewCyclePositionResultDAO.getSigned(pos.getRealm().getId(), node.getId(), documentVersion.getId(),
					pos.getProjectParticipation().getId(),nodeResultId);
			// Only positions without a signed result for this node, version and participation are
			// put into the new task.
			if (res == null) {// no signed position result for this position yet
			   hasUnSignedPositionResult = true;
			   reviewCyclePositionsForTask.put(pos.getId(), pos);
			}
		}
		if(!hasUnSignedPositionResult){
			log.info("no unSignedPositionResult found for documentVersion=["+documentVersion.getName()+"] docVerId=["+documentVersion.getId()+"] participationId=["+projectParticipation.getId()+"]");
			return false;
		}
		
		log.info("++++++++ generating "+(fixMissingTasks?"missing ":"")+(checkAndRestore?"":"(only checkmode) ")+"reviewTask for documentVersion=["+documentVersion.getName()+"], nodeName=["+TapestryI18nHelper.getLocalizedString(node.getName())+"], projectParticipationId=["+projectParticipation.getId()+"]"+(checkAndRestore?"":" --> just a ceck!!"));
		// In check mode the method only reports that a task would be created and returns true
		// without saving anything.
		if(!checkAndRestore){
			return true;
		}
		
		ReviewCycleNodeResult nodeResult=null;
		boolean allPreviousNodesAreNotEmpty = true; //this check is not needed if nodeResultId == null 

		//restore begin date and check the finished node results for empty ones
		if (nodeResultId != null) {
			nodeResult = reviewCycleNodeResultDAO.get(nodeResultId);
			// When repairing missing tasks, the begin date is taken from the document's arrival at
			// the node instead of now.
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
				// The flag becomes false as soon as one finished node result carries the cycle's
				// empty-node option. Unfinished results are ignored.
				allPreviousNodesAreNotEmpty &= (reviewCycleNodeResult.getReviewCycleResultOption().getValue() != emptyNodeOption.getValue());
			}

		} 
		Project project = documentVersion.getDocument().getDocumentList().getSubProject().getProject();
		boolean usePDCStartDateForTasks = project.isUsePDCStartDateForTasks();
		
		// The document's start date drives deadlines only when the project enables it and the
		// document has exactly one version. There must also be either no node result or an earlier
		// empty node.
		boolean usePDCStart = usePDCStartDateForTasks && (nodeResultId == null || !allPreviousNodesAreNotEmpty) 
			&& documentVersion.getDocument().getDocumentVersions() != null && documentVersion.getDocument().getDocumentVersions().size() == 1; // case of new document
		
		generateTaskDeadlines(task, projectParticipation.getProject().getId(),documentVersion.getDocument().getId(), nextNodeInstance, usePDCStart);
		task.setReviewCyclePositionReleases(reviewCyclePositionsForTask);

		task.setName(TapestryI18nHelper.getLocaleString(nextNodeInstance
				.getReviewCycleNode().getName(), project
				.getLocalisation().getLanguageCode()));
		task.setObjectPlanner(documentVersion.getDocument().getObjectPlanner());
		task.setDocumentVersion(documentVersion);
		task.setProjectParticipationId(projectParticipation.getId());
		task.makeRealmDescription();
		task.setReviewCycleNodeInstanceId(nextNodeInstance.getReviewCycleNodeInstance().getId());
		if (nextNodeInstance.getReviewCycleNode().getReviewCyclePositionType()
				.getSampleControlReviewCyclePositionType() != null) {
			task.setSampleControlReview(true);
		} else {
			task.setSampleControlReview(false);
		}

		// The task is saved before snippets and future mails are generated, because they reference
		// it.
		taskDAO.save(task);
		generateTaskEMailSnippets(task, projectParticipation, 1);
		generateTaskLateFutureEMail(task,projectParticipation.getProject());
		mailOperations.createAttachmentMailForProjectParticipation(documentVersion,projectParticipation);
		return true;
	}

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
		
		// Unlike review tasks, the begin date is restored only when a node result was loaded.
		if(fixMissingTasks && nodeResult!=null && nodeResult.getDocumentArrivalDate()!=null){
			Calendar begin = Calendar.getInstance();
			begin.setTime(nodeResult.getDocumentArrivalDate());
			task.setBeginDate(begin);
		}
		
		// Attached review tasks never use the document start date for deadlines.
		generateTaskDeadlines(task, projectParticipation.getProject().getId(),documentVersion.getDocument().getId(), nextNodeInstance, false);
		task.setReviewCyclePositionReleases(reviewCyclePositionReleases);
		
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
		generateTaskEMailSnippets(task, projectParticipation, 1);
		generateTaskLateFutureEMail(task,projectParticipation.getProject());
		mailOperations.createAttachmentMailForProjectParticipation(documentVersion,projectParticipation);
		return true;
	}
}
