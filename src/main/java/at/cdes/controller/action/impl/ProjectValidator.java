package at.cdes.controller.action.impl;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.Role;
import at.cdes.bo.role.RoleMapEntry;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.RoleDAO;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Check whether an action is possible for a given project via the roles of the project participants.
 */
public class ProjectValidator {

    protected RoleDAO roleDAO;
    protected ProjectDAO projectDAO;
    protected ProjectParticipationDAO projectParticipationDAO;
    protected ProjectParticipantDAO projectParticipantDAO;
    static Logger logger = Logger.getLogger("Action validation");

    /**
     * Returns true if any of the given role map entries allows the action.
     */
    public boolean validateAction(List projectRoles, ActionRule action) {
        // Returns true on the first entry whose role has the action. An empty list gives false.
        // Elements must be RoleMapEntry instances or the cast throws.
        Iterator it = projectRoles.iterator();

        while (it.hasNext()) {
            RoleMapEntry entry = (RoleMapEntry) it.next();

            if (this.validateAction(entry, action)) {
                return true;
            }
        }

        return false;
    }

    public boolean validateAction(RoleMapEntry entry, ActionRule action) {
        // The entry's id is used as the role id, and the role is reloaded through roleDAO on each
        // call.
        Role role = roleDAO.get(entry.getId());

        if (role.hasAction(action.getAction().getName())) {
            return true;
        }

        return false;
    }

    /**
     * Overridden in ObjectPlannerValidator with the same rule. Only the role's own action set
     * counts, never the target object.
     */
    public boolean validateAction(Role role, ActionRule action) {

        // simple check just for the role itself, irrespective to any task or planner
        if (role.hasAction(action.getAction().getName())) {
            return true;
        }

        return false;
    }

    /**
     * Check if the given organisation person participates in the given project.
     */
    public boolean validateMember(Project project, OrganisationPerson organisationPerson) {

        // Membership only: any participant record for this project and person counts, whatever its
        // role. A null or empty result means the person is not a member.
        List<ProjectParticipant> participants = projectParticipantDAO.getForProjectAndOrganisationPerson(project, organisationPerson);

        if (participants != null && participants.size() > 0) {
            return true;
        }

        return false;
    }

    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    public void setRoleDAO(RoleDAO roleDAO) {
        this.roleDAO = roleDAO;
    }

    public void setProjectParticipationDAO(ProjectParticipationDAO ppDAO) {
        this.projectParticipationDAO = ppDAO;
    }

    public void setProjectParticipantDAO(ProjectParticipantDAO projectParticipantDAO) {
        this.projectParticipantDAO = projectParticipantDAO;
    }
}
