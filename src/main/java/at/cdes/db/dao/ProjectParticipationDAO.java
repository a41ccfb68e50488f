/*
 * Declares persistence operations for project participations: get by id or by participant id,
 * listing by project with role, deletion and invalidation filters, by organisation person or by
 * action, save, merge, update and delete. Unlike most DAOs here, the listings return typed lists.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipation;

import java.util.List;

public interface ProjectParticipationDAO {

    ProjectParticipation get(Integer id);

    /**
     * Both lookups take a bare Integer, so passing a participation id here, or a participant id to
     * get, compiles without error.
     */
    ProjectParticipation getByParticipant(Integer participantId);

    List<ProjectParticipation> getAll(Integer projectId);

    ProjectParticipation save(ProjectParticipation newPart);

    /**
     * merge and update both take and return a participation, so only the method name selects the
     * operation.
     */
    ProjectParticipation merge(ProjectParticipation participation);

    ProjectParticipation update(ProjectParticipation part);

    void delete(ProjectParticipation part);

    /**
     * showMarkedForDeletion and showInvalidated are adjacent booleans, so swapping them still
     * compiles.
     */
    List<ProjectParticipation> getAll(Integer projectId, Integer roleTypeId, boolean showMarkedForDeletion, boolean showInvalidated);

    /**
     * projectId comes before organisationPersonId, and both are Integer, so a swap compiles.
     */
    List<ProjectParticipation> getAllOfOrganisationPerson(Integer projectId, Integer organisationPersonId);

    List<ProjectParticipation> getAllForAction(String actionName, Integer organisationpersonId, Integer roleType);

    /**
     * organisationPersonId and roleTypeId are both Integer, with the project list between them.
     */
    List<ProjectParticipation> getAllForRoleTypeAndProjects(Integer organisationPersonId, List<Project> projects, Integer roleTypeId);
}
