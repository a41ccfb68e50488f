/*
 * Declares the project service calls: listing, counting, reading, inserting, updating and deleting
 * projects and subprojects, maintaining project holidays, and managing participations with their
 * participants and subproject restrictions. Further calls gather a participation's open tasks by
 * task type, change or invalidate participations and subprojects, and export or copy projects.
 * Many listings return raw Lists and take a network ID and an organisation person ID as leading
 * Integer arguments.
 */
package at.cdes.service;

import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.person.PersonProjectParticipationAssignmentDTO;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectExport;
import at.cdes.bo.data.project.ProjectHoliday;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.oldGwtDto.ProjectDTO;
import at.cdes.service.exception.ActionException;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface ProjectOperations {

	/**
	 * The action name is a plain String, so the compiler cannot reject an unknown action name.
	 */
	public ProjectParticipant getSigner(Project project, String actionName);

	/**
	 * countProjects, getActiveProjectCount and getActiveSubProjectCount all return a primitive
	 * int.
	 */
	public int countProjects();

	/**
	 * networkId, organisationPersonId and projectStatus are all Integer, so any swap among them
	 * compiles; the result is a raw List.
	 */
	public List getAllProjects(Integer networkId, Integer organisationPersonId, String filter, Integer projectStatus);

	/**
	 * status is an Integer here, while changeProjectParticipationStatus takes a primitive int.
	 */
	public List getAllProjectsByStatus(Integer networkId, Integer organisationPersonId, Integer status);

	public List getAllPersonalProjects(Integer networkId, Integer organisationPersonId, String filter);


	public List getAllVisiblePersonalProjects(Integer networkId, Integer organisationPersonId, String filter);

	public Project getProject(Integer projectId);

	/**
	 * projectAdminRoleType and projectManagerRoleType are adjacent ints, so reversed arguments
	 * compile without error.
	 */
	public Project insertProject(Project project, OrganisationPerson projectAdmin, OrganisationPerson projectManager, Locale locale, boolean withoutRealms, int projectAdminRoleType, int projectManagerRoleType);

	public Project updateProject(Project project);

	public void deleteProject(Project projectEntity);

	/**
	 * Takes an ID, while deleteProject takes the entity.
	 */
	public void deleteProjectById(Integer projectId);

	public void deleteProjectHoliday(ProjectHoliday holiday);

	public ProjectHoliday getProjectHoliday(Integer projectHolidayId);

	/**
	 * activeOnly is a primitive boolean, so it cannot be null and callers must choose a value.
	 */
	public List getAllSubProjects(Integer networkId, Integer organisationPersonId, boolean activeOnly);

	public SubProject getSubProject(Integer subProjectId);

	public SubProject insertSubProject(SubProject subProject);

	public SubProject updateSubProject(SubProject subProject);

	public void deleteSubProjectById(Integer subProjectId);

	public void deletePlanningNotificationProject(Project projectEntity);

	public void deletePlanningNotificationProjectById(Integer projectId);

    /**
     * readOnly is a boolean, while changeProjectsAccessMode takes an int accessMode.
     */
    public void changeSubProjectAccessMode(Integer subProjectId, boolean readOnly);

	public ProjectParticipation getProjectParticipation(Integer projectParticipationId);

	/**
	 * participants and subProjectRestrictionSelections are raw Lists, so their element types are
	 * not checked and passing them in swapped order still compiles.
	 */
	public ProjectParticipation insertProjectParticipation(ProjectParticipation projectParticipation, List participants, List subProjectRestrictionSelections, Integer organisationPersonId);

	/**
	 * insert and delete share the type List<ProjectParticipant>, and
	 * subProjectRestrictionSelections and subProjectRestrictionDeletes share List<SubProject>;
	 * within each pair a swap compiles, so keep the declared order.
	 */
	public ProjectParticipation updateProjectParticipation(ProjectParticipation projectParticipation,
			ProjectParticipant mainParticipant, List<ProjectParticipant> insert,
			List<ProjectParticipant> delete,
			List<SubProject> subProjectRestrictionSelections,
			List<SubProject> subProjectRestrictionDeletes, Integer originalRoleTypeId, Locale locale, Integer organisationPersonId);

	public void deleteProjectParticipation(ProjectParticipation projectParticipation);

	public List getProjectParticipants(Person person);

	/**
	 * Declares the checked ActionException, unlike deleteProjectParticipation, which declares
	 * none.
	 */
	public ProjectParticipation invalidateProjectParticipation(Integer projectParticipationId) throws ActionException;

	public List getProjectParticipations(Integer organisationPersonId, Integer projectId, boolean invisibleProjects_also);

	public List getWriteableProjectParticipations(Integer organisationPersonId);

	public List<ReviewTask> getParticipationReviewTodos(Integer projectParticipationId);

	public List<SelectCellConnectionTask> getParticipationSelectCellConnectionTodos(Integer projectParticipationId);

	public List<ReviewCycleEntryTask> getParticipationReviewCycleEntryTodos(Integer projectParticipationId);

	public Project insertAndUpdateProjectHolidays(Integer projectId, List projectHolidays, @SuppressWarnings("rawtypes") List projectHolidaysToDelete);

	public ProjectParticipant getProjectParticipant(Integer projectParticipantId);

	public void copyRealmTemplatesToProject(Project project);

	/**
	 * Returns a Collection, where getParticipationReviewTodos returns a List.
	 */
	public Collection<AttachedReviewTask> getParticipationAttachedReviewTodos(Integer ppId);


	public boolean containsProjectCode(Integer networkId, Project project);

	public Collection<ReviewCyclePlottTask> getParticipationReviewCyclePlottTodos(Integer projectParticipationId);

	public List<Project> getProjects(Integer organisationPersonId);

	/**
	 * Takes no argument, unlike getProjects and getVisibleProjects, which take an organisation
	 * person ID.
	 */
	public List<Project> getPersonalProjects();

	public List<Project> getVisibleProjects(Integer organisationPersonId);
	public Collection<Organisation> getOrganisationsOfProject(Integer projectId);

	public Collection<OriginalDocumentTask> getParticipationOriginalDocumentTodos(Integer projectParticipationId);

	public ProjectExport exportProject(Integer projectId);

	public List<SubProject> getAllProjectsSubProjects(Integer projectId);

	/**
	 * accessMode is a bare int, so any int value compiles.
	 */
	public void changeProjectsAccessMode(Project project, int accessMode);

	public ProjectParticipant getParticipantByParticipation(Integer projectParticipationId, Integer organisationPersonId);

	/**
	 * fromDate and toDate share the Date type, so swapping them compiles.
	 */
	public List<Project> getProjectsByCreationDate(Integer networkId, Date fromDate, Date toDate);

	public List getSubProjectByType(Integer subProjectTypeId);

	public List getAllActiveProjectsByNetwork(Integer networkId);

	public List getAllParticipationTodos(Integer orgPersonId);

	public boolean isProjectParticipationInvalidatable(ProjectParticipation projectParticipation);

	public List getPersonsProjectParticipants(Integer personId);

	/**
	 * status is a primitive int; the changed participation is returned.
	 */
	public ProjectParticipation changeProjectParticipationStatus(Integer participationId, int status);

	public ProjectParticipation deleteAssignmentsOfParticipationAndInvalidateOrMarkForDeletion(Integer participationId);

	public void invalidateAllMarkedProjectParticipations(Project project);

	public List getVisibleSubProjectForOrganisationPerson(Integer projectId, Integer orgPersonId);

	public List getValidParticipationsForSubProject(Integer subProjectId, Integer projectId);

	public List getAllSubProjectsWithAssignmentsOfParticipation(Integer participationId);

    /**
     * actionName is a plain String as in getSigner; organisationPersonId and roleType are both
     * Integer, so swapping them compiles.
     */
    public List<ProjectParticipation> getAllProjectParticipationsForAction(String actionName, Integer organisationPersonId, Integer roleType);

	public void insertProjectAdministratorConnection(Integer projectId, Integer orgPersonId, boolean isPlanningNotificationProject);

	/**
	 * Es wird ein Array zurückgegeben mit den Klassennamen die gefunden wurden. Dabei lassen sich die
	 * Indizes wie folgt interpretieren 0,1,2: ProjectParticipantTask #,#,#  3: MessageProjectParticipation
	 * #  4: IMessageTaskForOrganisation,  #,#,#,#,# 5: WriteReviewTask, 6: ReviewCycleEntryTask
	 *
	 * @param participationId
	 */
	Object[] getAllReferencesOfParticipation(Integer participationId);

	/**
	 * Declared without public, which changes nothing in an interface; returns a primitive boolean.
	 */
	boolean invalidateSubProject(Integer subProjectId);

	/**
	 * Takes only a boolean, with no subproject ID, unlike changeSubProjectAccessMode.
	 */
	public void updateSubProjectAdditionalRoleTypesEvaluation(boolean readOnly);

	public boolean isProjectWithDocuments(Integer id);

	/**
	 * name and comment are both Strings, and they sit between Integer IDs; swapped
	 * arguments of the same type compile without error.
	 */
	public void insertCopyOfSubProjectWithSubElements(Integer sourceId, String name, String comment, Integer subProjectTypeId, Integer number);

	public List getProjectDTOsWithAsBuiltSubProjects(Integer networkId, Integer organisationPersonId);

	/**
	 * selectedItems is a raw Set, so its element type is not checked.
	 */
	public List getAllPersonProjectParticipationAssignmentDTOs(Integer organisationPersonId, Set selectedItems, Locale locale);

	public PersonProjectParticipationAssignmentDTO getProjectAssignmentsOfParticipationForPerson(Integer projectParticipantId, Locale locale, boolean withDetails);

	/**
	 * withInvalid is a primitive boolean; getActiveSubProjectCount takes the same flag.
	 */
	public int getActiveProjectCount(boolean withInvalid);

	public int getActiveSubProjectCount(boolean withInvalid);

	/**
	 * Returns a typed List<ProjectDTO>, unlike most listings here, which return raw Lists.
	 */
	public List<ProjectDTO> getPlanningNotificationProjects(Integer networkId);

	/**
	 * Takes and returns the ProjectDTO form, while insertProject works on the Project entity.
	 */
	public ProjectDTO insertPlanningNotificationProject(ProjectDTO projectDTO, Integer organisationPersonId);
}
