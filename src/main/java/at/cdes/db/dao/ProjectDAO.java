/*
 * Declares persistence operations for projects and their holidays, configurations and status
 * changes, with filtered project listings by network, organisation, person and status and several
 * project counts. Most listings return raw Lists, so callers cast each element.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectConfig;
import at.cdes.bo.data.project.ProjectHoliday;
import at.cdes.bo.data.project.ProjectStatusChange;

import java.util.List;

public interface ProjectDAO {

    /**
     * Takes no filter, unlike getActiveProjectCount and getActiveSubProjectCount, which take a
     * withInvalid flag.
     */
    int countProjects();

    Project get(Integer id);

    /**
     * There are three Integer arguments and a String filter, and networkId, organisationId and
     * projectStatus can be swapped without a compile error.
     */
    List getAll(Integer networkId, Integer organisationId, String filterString, Integer projectStatus);

    /**
     * networkId, organisationId and status are three adjacent Integers, so any swap compiles.
     */
    List getAllProjectsByStatus(Integer networkId, Integer organisationId, Integer status);

    /**
     * networkId and organisationPersonId are both Integer, so a swap compiles, and
     * getAllVisiblePersonal below has the same signature.
     */
    List getAllPersonal(Integer networkId, Integer organisationPersonId, String searchBy);

    List getAllVisiblePersonal(Integer networkId, Integer organisationPersonId, String searchBy);

    Project save(Project newProject);

    Project update(Project project);

    void delete(Project project);

    ProjectHoliday getProjectHoliday(Integer id);

    ProjectHoliday save(ProjectHoliday newHoliday);

    ProjectHoliday update(ProjectHoliday holiday);

    void delete(ProjectHoliday holiday);

    ProjectConfig getProjectConfig(Integer id);

    ProjectConfig save(ProjectConfig newConfig);

    ProjectConfig update(ProjectConfig config);

    void delete(ProjectConfig config);

    /**
     * Has the same parameter type as update(Project), so only the method name selects this
     * operation.
     */
    Project updateProject(Project project);

    /**
     * Takes the Project entity and returns a single status change.
     */
    ProjectStatusChange getLastStatusChange(Project project);

    ProjectStatusChange getLastExportStatusChange(Project project);

    ProjectStatusChange getStatusChange(Integer id);

    ProjectStatusChange save(ProjectStatusChange newChange);

    ProjectStatusChange update(ProjectStatusChange change);

    List getAllFromNetwork(Integer networkId);

    List getAllActiveFromNetwork(Integer networkId);

    List<Project> getAllProjectsWithMonitoringParticipation(Integer orgPersonId);

    /**
     * withInvalid is a primitive boolean, and the count is returned as an int.
     */
    int getActiveProjectCount(boolean withInvalid);

    int getActiveSubProjectCount(boolean withInvalid);

    List getAllPlanningNotificationProjectsFromNetwork(Integer networkId);
}
