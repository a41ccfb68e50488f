package at.cdes.controller.actionhandler;

import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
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
import at.cdes.bo.data.task.ReviewCycleTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.ReviewTaskDone;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.task.ReviewableTaskDone;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.SelectCellConnectionTaskDone;
import at.cdes.bo.data.task.Task;
import at.cdes.bo.data.task.TaskTO;
import at.cdes.bo.data.task.TaskTOContainer;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.controller.helper.TaskOverviewTaskTOGenerator;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.TaskDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.MailOperations;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.TaskOperations;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.xnap.commons.i18n.I18n;

public class TaskOperationsImpl implements TaskOperations {

	private TaskDAO taskDAO;
	private HolidayCalculatorFactory holidayCalculatorFactory;
	private ProjectParticipationDAO projectParticipationDAO;
	private ObjectOperations objectOperations;
	private MailOperations mailOperations;
	private ProjectOperations projectOperations;
	private OrganisationPersonDAO organisationPersonDAO;

	private TaskOverviewTaskTOGenerator taskOverviewTaskTOGenerator;
	private ProjectDAO projectDAO;

	@Override
	public TaskTOContainer evalGetAllTaskTOs(Integer organisationPersonId,
			String viewMode, String proxyMode, Locale locale,
			boolean isObjectOriented, 
			boolean showProxySignatureFolderTasks,
			boolean gwtRendering, 
			boolean applyGwtTimeFilter, 
			Date gwtTimeFilterStart, 
			Date gwtTimeFilterEnd) {
		
		I18n i18n = I18nFactory.getI18n(locale);
		
		// the wrapper that is returned
		TaskTOContainer result = new TaskTOContainer();
		
		// list of all project participations on which the organisation person has writeable
		// participation rights
		List<ProjectParticipation> projectParticipations = projectOperations
				.getWriteableProjectParticipations(organisationPersonId);
		
		
		// The person must exist, because its person variables are read unconditionally below.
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
		// fromX is now minus the displayed days of done tasks. For example, a setting of 14 starts
		// the done-task window two weeks back.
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

			// diff is reset to 0 for each task. It is only set for tasks judged by end date.
			int diff;

			// determine which tasks shall be fetched
			List<Task> tasks = new ArrayList<>();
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
				// Any task that is not a DocumentTask is cast to DocumentVersionTaskBase. Another
				// type would throw a ClassCastException here and in the done-task loop.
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

                // A sub-group code and name are set on the TO only when both ids are present and
                // an active released object planner is found.
                if (objectPlannerId != null && subProjectId != null) {
                    relObjectPlanner = objectOperations
                            .getReleasedObjectPlannerFromActiveObjectList(objectPlannerId, subProjectId);
				}

                boolean addToContainer = false;
				
				// This depends only on the participation, so it has the same value for every task
				// in this loop.
				boolean isMainParticipantTask = organisationPersonId.equals(pp
						.getMainParticipant().getOrganisationPerson().getId());
				
				diff = 0;
				
                boolean isOwnSignatureFolderTask = false;

                // check if task is in signature folder and act accordingly
                if (viewMode.equals("7")
                        && task instanceof ReviewableTask
                        && ((ReviewableTask) task).isTaskInSignatureFolder()) {
                    isOwnSignatureFolderTask = taskOverviewTaskTOGenerator
                            .isOwnSignatureFolderTask((ReviewableTask) task,
                                    organisationPersonId);

                    // determine if container should contain proxy signature
                    // folder tasks in any case
                    if (!isOwnSignatureFolderTask) {
                        // This flag is set before the proxy-mode filter below, so the container
                        // reports proxy signature folder tasks even when they are filtered out of
                        // the list.
                        result.setContainingProxySignatureFolderTasks(true);
                    }

                    // Proxy mode "4" (deputy tasks) drops the person's own signature folder tasks,
                    // and "5" (own tasks) drops everyone else's.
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
					// Only these task types are judged by end date. Every other type, including
					// original document and plot tasks, is counted as dateless.
					if(task instanceof ReviewableTask || task instanceof ReviewCycleEntryTask || task instanceof SelectCellConnectionTask) {
						// A negative value means the end date is still ahead and 0 means it is
						// today. Overdue tasks give a positive value and are counted only through
						// the delayed check.
						diff = holicalc.getWorkingDaysBetween(task.getEndDate(), now);
						
						// Being delayed does not exclude the today or future buckets below, so a
						// single task can raise delayedTasks and also todaysTasks or distantTasks.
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
				
					
					// The view-mode checks above and the proxy-mode checks here can each set
					// addToContainer, so a match on either one adds the task. The counters
					// increase whatever the modes are.
					if(isMainParticipantTask) {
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
					allTasks++;
				}
				
				
				// The TO is built only for tasks that passed the filters. Tasks that only raised
				// counters are not built.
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
            // Without GWT, done tasks come from the person's own window (fromX to today). Under
            // GWT they come only in view mode "8" and use the filter range, so
            // doneInLastXDaysTasks is 0 in other GWT modes.
            if (!gwtRendering) {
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

                if (t instanceof ReviewableTaskDone) {
                    Collection<ReviewCyclePositionResult> results = null;

                    // Any ReviewableTaskDone that is not a ReviewTaskDone is assumed to be an
                    // AttachedReviewTaskDone.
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
                    // Done original document tasks always count as the person's own, with no
                    // signature check.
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
				
				// Done tasks count and show only when the organisation person signed them.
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

		// Monitored projects are processed without GWT, or under GWT only in view mode "6".
		// Without GWT, their late tasks are counted in overrideTasks but added to the list only in
		// mode "6".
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

					// Monitored tasks are skipped only for read-only sub projects. Archived
					// objects are not checked here, unlike in the participation loop.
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
						// The main participant and holiday calendar come from the monitored task's
						// own participation and project, not from the viewer's.
						ProjectParticipation pp = projectParticipationDAO.get(((ReviewCycleTask)m).getProjectParticipationId());
						ProjectParticipant mainParticipant = pp.getMainParticipant();
						boolean isMainParticipantTask = mainParticipant.getOrganisationPerson().getId().equals(organisationPersonId);
						
						// ownLateTaskIds is filled only by the participation loop above, so this
						// block has to run after it. It holds only open tasks that passed the
						// personal deadline check.
						boolean isOwnLateTask = ownLateTaskIds.contains(m.getId());
		
						TaskTO mTO = taskOverviewTaskTOGenerator.generateSurveillanceTaskTO(m, now, holidayCalculatorFactory.getInstance(pp.getProject()), isOwnLateTask, isMainParticipantTask, i18n, isObjectOriented);
		
						result.addTaskTO(mTO);
					}
				}
			}
		}
		
		//transfer collected data into the container
		result.setAllTasks(allTasks);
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
		
		I18n i18n = I18nFactory.getI18n(locale);
		// The task must be a ReviewCycleTask, otherwise the cast throws. Its holiday calendar
		// comes from the project that owns the task's object list.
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
			// The main participant, or any participant of the task's participation, gets the
			// own-task flag set to true. Anyone else gets false.
			if(isMainParticipant) {
				return taskOverviewTaskTOGenerator.generateSurveillanceTaskTO(task, now, holicalc, true, isMainParticipant, i18n, isObjectOriented);
			}
			else {
				// The participants map is raw, so its values are cast without a type check.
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


	
}
