package at.cdes.db.dao;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipantDateHistoryPart;

import java.util.List;

public interface ProjectParticipantDAO {

    ProjectParticipant get(Integer id);

    List getAll(Integer id);

    ProjectParticipant save(ProjectParticipant newInst);

    ProjectParticipant update(ProjectParticipant inst);

    ProjectParticipantDateHistoryPart save(ProjectParticipantDateHistoryPart newPart);

    ProjectParticipantDateHistoryPart update(ProjectParticipantDateHistoryPart part);

    void delete(ProjectParticipantDateHistoryPart part);

    void delete(ProjectParticipant part);

    /**
     * The boolean is the last argument in both OrganisationPerson overloads, with opposite senses:
     * true for active_only leaves inactive entries out, true for withInactive keeps them.
     */
    List getAll(OrganisationPerson orgPerson, boolean active_only);

    List getAll(OrganisationPerson orgPerson, Project project, boolean withInactive);

    /**
     * projectParticipationId comes before organisationPersonId, and since both are Integer, a swap
     * compiles, while the one-argument get(Integer) is a separate overload.
     */
    ProjectParticipant get(Integer projectParticipationId, Integer organisationPersonId);

    List getAllPersons(Integer personId);

    List getForProjectAndOrganisationPerson(Project project, OrganisationPerson orgPerson);
}
