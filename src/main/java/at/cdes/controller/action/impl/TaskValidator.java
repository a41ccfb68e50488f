package at.cdes.controller.action.impl;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.db.dao.ProjectParticipationDAO;

/**
 * Check whether an action is possible for a given task. Currently just an unrestricted check if the task allows an action by a rule.
 *
 */
public class TaskValidator extends ProjectValidator {

    /**
     * Hides the inherited projectParticipationDAO. Both methods here read this field, and the
     * setter below fills only this one.
     */
    private ProjectParticipationDAO projectParticipationDAO;

    /**
     * Depends only on the role of the task's project participation; organisationPerson is not
     * consulted. The participation must exist, since its role is read directly.
     */
    public boolean validateAction(DocumentVersionTask task, OrganisationPerson organisationPerson, ActionRule action) {

        // just check if the task (i.e. the ProjectParticipation itself has this action in its role)
        Integer id = task.getProjectParticipationId();
        ProjectParticipation p = projectParticipationDAO.get(id);

        return p.getRole().hasAction(action.getAction().getName());

	}

    /**
     * Returns whether the given organisation person has the privilege to edit a given task.
     */
    public boolean validateMember(DocumentVersionTask task, OrganisationPerson organisationPerson, ActionRule action) {

        // only check if we are in readonly mode, depending on the action
        if (task.getDocumentVersion().getDocument().getDocumentList().getSubProject().isReadOnly() && action.getAction().getReadOnly() != 1) {
            // Same rule as in ObjectPlannerValidator: a read-only sub project blocks actions whose
            // readOnly flag is not 1.
            return false;
        }

        // check: does the task's project participation exist and is the person one of its participants?
        Integer id = task.getProjectParticipationId();
        ProjectParticipation p = projectParticipationDAO.get(id);
        // A missing participation, participant map or person gives no access rather than an
        // exception.
        if (p == null || p.getProjectParticipants() == null || organisationPerson == null) {
            return false;
        }

        for (ProjectParticipant participant : (java.util.Collection<ProjectParticipant>) p.getProjectParticipants().values()) {
            // Participants without a person or person id are passed over instead of breaking the
            // comparison.
            if (participant.getOrganisationPerson() != null
                    && participant.getOrganisationPerson().getId() != null
                    && participant.getOrganisationPerson().getId().equals(organisationPerson.getId())) {
                return true;
            }
        }

		return false;
	}

    @Override
    public void setProjectParticipationDAO(ProjectParticipationDAO projectParticipationDAO) {
        this.projectParticipationDAO = projectParticipationDAO;
    }
}
