package at.cdes.db.dao;

import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipation;

import java.util.List;

public interface ProjectParticipationDAO {

    ProjectParticipation get(Integer id);

    ProjectParticipation getByParticipant(Integer participantId);

    List<ProjectParticipation> getAll(Integer secUserId);

    ProjectParticipation save(ProjectParticipation newPart);

    /**
     * save, merge and update all take and return ProjectParticipation, so the name alone selects
     * which runs.
     */
    ProjectParticipation merge(ProjectParticipation participation);

    ProjectParticipation update(ProjectParticipation part);

    void delete(ProjectParticipation part);

    /**
     * onlyCurrent and sortByOrg are adjacent booleans, so swapping them still compiles.
     */
    List<ProjectParticipation> getAll(Integer projectId, Integer orgPersonId, boolean onlyCurrent, boolean sortByOrg);

    List<ProjectParticipation> getAllOfOrganisationPerson(Integer orgPersonId, Integer projectId);

    List<ProjectParticipation> getAllForAction(String actionClassName, Integer secUserId, Integer projectId);

    List<ProjectParticipation> getAllForRoleTypeAndProjects(Integer roleTypeId, List<Project> projects, Integer secUserId);
}
