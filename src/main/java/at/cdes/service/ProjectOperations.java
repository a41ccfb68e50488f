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
	 * The role is a plain String, so the compiler cannot reject an unknown role name.
	 */
	public ProjectParticipant getSigner(Project project, String role);

	public int countProjects();

	public List getAllProjects(Integer maxResults, Integer personId, String name, Integer networkId);

	public List getAllProjectsByStatus(Integer networkId, Integer statusId, Integer personId);

	public List getAllPersonalProjects(Integer filterProjectType, Integer personId, String projectName);


	public List getAllVisiblePersonalProjects(Integer filterProjectType, Integer personId, String projectName);

	public Project getProject(Integer projectId);

	/**
	 * firstIndex and lastIndex are adjacent ints, so reversed arguments compile without error.
	 */
	public Project insertProject(Project entity, OrganisationPerson owner, OrganisationPerson admin, Locale locale, boolean useTestAccount, int firstIndex, int lastIndex);

	public Project updateProject(Project project);

	public void deleteProject(Project projectEntity);

	public void deleteProjectById(Integer projectId);

	public void deleteProjectHoliday(ProjectHoliday holiday);

	public ProjectHoliday getProjectHoliday(Integer projectHolidayId);

	public List getAllSubProjects(Integer fetchFirst, Integer projectId, boolean onlyActive);

	public SubProject getSubProject(Integer subProjectId);

	public SubProject insertSubProject(SubProject subProject);

	public SubProject updateSubProject(SubProject subProject);

	public void deleteSubProjectById(Integer subProjectId);

	public void deletePlanningNotificationProject(Project projectEntity);

	public void deletePlanningNotificationProjectById(Integer projectId);

    public void changeSubProjectAccessMode(Integer parentId, boolean readOnly);

	public ProjectParticipation getProjectParticipation(Integer projectParticipationId);

	/**
	 * assignments and activeSubProjects are raw Lists, so their element types are not checked and
	 * passing them in swapped order still compiles.
	 */
	public ProjectParticipation insertProjectParticipation(ProjectParticipation projectParticipation, List assignments, List activeSubProjects, Integer oldParticipationId);

	/**
	 * newAssignments and invalidateAssignments share the type List<ProjectParticipant>, and
	 * newActiveSubProjects and inactivateSubProjects share List<SubProject>; within each pair a
	 * swap compiles, so keep the declared order.
	 */
	public ProjectParticipation updateProjectParticipation(ProjectParticipation projectParticipation,
			ProjectParticipant updater, List<ProjectParticipant> newAssignments,
			List<ProjectParticipant> invalidateAssignments,
			List<SubProject> newActiveSubProjects,
			List<SubProject> inactivateSubProjects, Integer copyFromParticipationId, Locale locale, Integer addressAreaId);

	public void deleteProjectParticipation(ProjectParticipation projectParticipation);

	public List getProjectParticipants(Person person);

	/**
	 * Declares the checked ActionException, unlike changeProjectParticipationStatus.
	 */
	public ProjectParticipation invalidateProjectParticipation(Integer projectParticipationId) throws ActionException;

	public List getProjectParticipations(Integer relatedPersonId, Integer relatedOrganisationId, boolean readonly);

	public List getWriteableProjectParticipations(Integer personId);

	public List<ReviewTask> getParticipationReviewTodos(Integer personId);

	public List<SelectCellConnectionTask> getParticipationSelectCellConnectionTodos(Integer addressAreaId);

	public List<ReviewCycleEntryTask> getParticipationReviewCycleEntryTodos(Integer addressAreaId);

	/**
	 * The annotation suppresses the raw-type warning only for projectHolidaysToDelete;
	 * projectHolidays is a raw List too.
	 */
	public Project insertAndUpdateProjectHolidays(Integer projectId, List projectHolidays, @SuppressWarnings("rawtypes") List projectHolidaysToDelete);

	public ProjectParticipant getProjectParticipant(Integer projectParticipantId);

	public void copyRealmTemplatesToProject(Project project);

	public Collection<AttachedReviewTask> getParticipationAttachedReviewTodos(Integer organisationId);


	public boolean containsProjectCode(Integer networkId, Project projectTO);

	public Collection<ReviewCyclePlottTask> getParticipationReviewCyclePlottTodos(Integer organisationId);

	public List<Project> getProjects(Integer networkId);

	public List<Project> getPersonalProjects();

	public List<Project> getVisibleProjects(Integer networkId);
	public Collection<Organisation> getOrganisationsOfProject(Integer addressAreaId);

	public Collection<OriginalDocumentTask> getParticipationOriginalDocumentTodos(Integer organisationId);

	public ProjectExport exportProject(Integer projectId);

	public List<SubProject> getAllProjectsSubProjects(Integer projectId);

	/**
	 * Here the access mode is an int and the target a Project; changeSubProjectAccessMode takes a
	 * parent ID and a read-only flag instead.
	 */
	public void changeProjectsAccessMode(Project project, int accessMode);

	public ProjectParticipant getParticipantByParticipation(Integer organisationId, Integer participationId);

	public List<Project> getProjectsByCreationDate(Integer networkId, Date fromDate, Date toDate);

	public List getSubProjectByType(Integer repositoryId);

	public List getAllActiveProjectsByNetwork(Integer networkId);

	public List getAllParticipationTodos(Integer personId);

	public boolean isProjectParticipationInvalidatable(ProjectParticipation projectParticipation);

	public List getPersonsProjectParticipants(Integer personId);

	public ProjectParticipation changeProjectParticipationStatus(Integer participationId, int status);

	public ProjectParticipation deleteAssignmentsOfParticipationAndInvalidateOrMarkForDeletion(Integer participationId);

	public void invalidateAllMarkedProjectParticipations(Project project);

	public List getVisibleSubProjectForOrganisationPerson(Integer organisationPersonId, Integer projectId);

	public List getValidParticipationsForSubProject(Integer subProjectId, Integer participationId);

	public List getAllSubProjectsWithAssignmentsOfParticipation(Integer participationId);

    public List<ProjectParticipation> getAllProjectParticipationsForAction(String version, Integer projectId, Integer networkId);

	public void insertProjectAdministratorConnection(Integer projectId, Integer networkId, boolean createParticipation);

	/**
	 * Es wird ein Array zurückgegeben mit den Klassennamen die gefunden wurden. Dabei lassen sich die
	 * Indizes wie folgt interpretieren 0,1,2: ProjectParticipantTask #,#,#  3: MessageProjectParticipation
	 * #  4: IMessageTaskForOrganisation,  #,#,#,#,# 5: WriteReviewTask, 6: ReviewCycleEntryTask
	 *
	 * @param participationId
	 */
	Object[] getAllReferencesOfParticipation(Integer participationId);

	/**
	 * Declared without "public", but implicitly public like getAllReferencesOfParticipation above.
	 */
	boolean invalidateSubProject(Integer systemId);

	public void updateSubProjectAdditionalRoleTypesEvaluation(boolean evaluate);

	public boolean isProjectWithDocuments(Integer id);

	/**
	 * targetNo and targetName are both Strings, and they sit between Integer IDs; swapped
	 * arguments of the same type compile without error.
	 */
	public void insertCopyOfSubProjectWithSubElements(Integer sourceId, String targetNo, String targetName, Integer targetProjectId, Integer newId);

	public List getProjectDTOsWithAsBuiltSubProjects(Integer networkId, Integer parentProjectId);

	public List getAllPersonProjectParticipationAssignmentDTOs(Integer parentRoleId, Set rolesToCheck, Locale locale);

	public PersonProjectParticipationAssignmentDTO getProjectAssignmentsOfParticipationForPerson(Integer participationId, Locale locale, boolean createHierarchy);

	/**
	 * The flag is a primitive boolean, so it cannot be null; getActiveSubProjectCount takes the
	 * same flag.
	 */
	public int getActiveProjectCount(boolean filterFor7Days);

	public int getActiveSubProjectCount(boolean filterFor7Days);

	public List<ProjectDTO> getPlanningNotificationProjects(Integer roleId);

	public ProjectDTO insertPlanningNotificationProject(ProjectDTO projectDTO, Integer roleId);
}
