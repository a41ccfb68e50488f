package at.cdes.db.dao;

import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectConfig;
import at.cdes.bo.data.project.ProjectHoliday;
import at.cdes.bo.data.project.ProjectStatusChange;

import java.util.List;

public interface ProjectDAO {

    /**
     * countProjects and the active counts return int, capped at Integer.MAX_VALUE.
     */
    int countProjects();

    Project get(Integer id);

    /**
     * There are three Integer ids and a String filter, and networkId, statusId and personId can be
     * swapped without a compile error.
     */
    List getAll(Integer networkId, Integer statusId, String filterString, Integer personId);

    List getAllProjectsByStatus(Integer networkId, Integer statusId, Integer personId);

    List getAllPersonal(Integer networkId, Integer personId, String searchBy);

    List getAllVisiblePersonal(Integer networkId, Integer personId, String searchBy);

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
     * This has the same signature shape as update(Project), so the name alone selects which one
     * runs.
     */
    Project updateProject(Project project);

    /**
     * Both status-change lookups take the Project entity, not its id.
     */
    ProjectStatusChange getLastStatusChange(Project project);

    ProjectStatusChange getLastExportStatusChange(Project project);

    ProjectStatusChange getStatusChange(Integer id);

    ProjectStatusChange save(ProjectStatusChange newChange);

    ProjectStatusChange update(ProjectStatusChange change);

    List getAllFromNetwork(Integer networkId);

    List getAllActiveFromNetwork(Integer networkId);

    List<Project> getAllProjectsWithMonitoringParticipation(Integer personId);

    int getActiveProjectCount(boolean includeTemplates);

    int getActiveSubProjectCount(boolean includeSubTemplates);

    List getAllPlanningNotificationProjectsFromNetwork(Integer networkId);
}
