package at.cdes.controller.action.impl;

import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.object.ObjectPlannerPosition;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.Role;
import at.cdes.db.dao.ReviewCyclePositionDAO;

import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Check whether an action is possible for a given ObjectPlanner. The action is possible if the role of a responsible project participant allows it.
 */
public class ObjectPlannerValidator extends ProjectValidator {
    private static final Logger log = LoggerFactory.getLogger(ObjectPlannerValidator.class);

    public ReviewCyclePositionDAO reviewCyclePositionDAO;

    /**
     * Same plain role check as the inherited version. Steps 1 to 3 of validateMember call it on
     * the planner role and on each participation role.
     */
    @Override
    public boolean validateAction(Role role, ActionRule action) {

        // simple check just for the role itself, irrespective to any task or planner
        if (role.hasAction(action.getAction().getName())) {
            return true;
        }

        return false;
    }

    /**
     * @param objectPlanner      the planner object - related to an object list instance and specific object
     * @param organisationPerson the logged in person
     * @param action             defined in context
     * @param network            used for debug output
     * @return true if the person may perform the action on this planner
     */
    public boolean validateMember(ObjectPlanner objectPlanner, OrganisationPerson organisationPerson, ActionRule action, Network network) {

        // network is used only in this message, but it is dereferenced whenever debug logging is
        // on.
        if (log.isDebugEnabled()) {
            log.debug("........ ObjectPlannerValidator called: ObjPl = [" + objectPlanner.getId() + "]; OrgPerson = [" + organisationPerson.getId() + "]; action: [" + action.getAction().getName() + "]; Net = [" + network.getId() + "]");
        }

        // only check if we are in readonly mode, depending on the action
        if (objectPlanner.getObject().getObjectList().getSubProject().isReadOnly() && action.getAction().getReadOnly() != 1) {
            if (log.isDebugEnabled()) {
                log.debug("............ Returning false because sub project is readonly.");
            }
            // A read-only sub project blocks every action whose readOnly flag is not 1, before any
            // participant is looked at.
            return false;
        }

        // Steps 2 and 3 are nested in this branch. Without a planner, or with a null participant
        // map, the person is refused even if named in a planner position or a review cycle
        // position.
        if (objectPlanner.getPlanner() != null && objectPlanner.getPlanner().getProjectParticipants() != null) {

            // 1.) the planner (assignee, responsible) is allowed if its role has the action
            Iterator<ProjectParticipant> it = objectPlanner.getPlanner().getProjectParticipants().values().iterator();

            if (log.isDebugEnabled()) {
                log.debug("............ Step 1: Return true if the OrganisationPerson is planner.");
            }

            while (it.hasNext()) {
                // The planner's role is the same for every participant. A person passes only if
                // listed among the planner's participants and that role has the action. Ids are
                // compared with equals, so by value.
                boolean ppRoleHasAction = this.validateAction(objectPlanner.getPlanner().getRole(), action);
                ProjectParticipant part = it.next();

                if (log.isDebugEnabled()) {
                    log.debug("................ ppRoleHasAction = [" + ppRoleHasAction + "]; Checking participant [" + part.getId() + "] with orgPerson = [" + part.getOrganisationPerson().getId() + "]");
                }

                if (ppRoleHasAction && part.getOrganisationPerson().getId().equals(organisationPerson.getId())) {
                    if (log.isDebugEnabled()) {
                        log.debug("............ Returning true.");
                    }
                    return true;
                }

            }

            // 2.) check if the person is selected in a position of this planner
            if (log.isDebugEnabled()) {
                log.debug("............ Step 2: Return true if the OrganisationPerson is selected in a ObjectPlannerPosition");
            }

            // Step 2. Each position carries its own participation, so its role is checked
            // separately, and a person passes only through a position whose role has the action.
            // getPositions() must not return null here.
            Collection<ObjectPlannerPosition> positions = objectPlanner.getPositions().values();
            for (ObjectPlannerPosition position : positions) {
                ProjectParticipation pp = position.getProjectParticipation();
                boolean ppRoleHasAction = this.validateAction(pp.getRole(), action);

                if (log.isDebugEnabled()) {
                    log.debug("................ Checking ObjectPlannerPosition = [" + position.getId() + "]; ppRoleHasAction = [" + ppRoleHasAction + "]");
                }

                Collection<ProjectParticipant> participants = pp.getProjectParticipants().values();
                for (ProjectParticipant participant : participants) {

                    if (log.isDebugEnabled()) {
                        log.debug(".................... Checking participant = [" + participant.getId() + "] with orgPerson = [" + participant.getOrganisationPerson().getId() + "]");
                    }

                    if (ppRoleHasAction && participant.getOrganisationPerson().getId().equals(organisationPerson.getId())) {
                        if (log.isDebugEnabled()) {
                            log.debug(".................... Returning true.");
                        }

                        return true;
                    }
                }
            }

            // 3.) check if the person is selected in any review cycle position
            if (log.isDebugEnabled()) {
                log.debug("............ Step 3: Return true if the OrganisationPerson is selected in a ReviewCyclePosition");
            }

            if (objectPlanner.getReviewCycleInstance() != null) {
                // Step 3. The DAO returns only this person's positions in the planner's review
                // cycle instance, so no participant comparison is needed. Any of them whose role
                // has the action is enough. Without a review cycle instance this step is skipped.
                Collection<ReviewCyclePosition> rcpositions = reviewCyclePositionDAO.getAll(organisationPerson, objectPlanner.getReviewCycleInstance());

                for (ReviewCyclePosition rcposition : rcpositions) {

                    if (log.isDebugEnabled()) {
                        log.debug("................ Checking ReviewCyclePosition = [" + rcposition.getId() + "]");
                    }

                    // action possible by this position?
                    if (this.validateAction(rcposition.getProjectParticipation().getRole(), action)) {
                        if (log.isDebugEnabled()) {
                            log.debug(".................... Returning true.");
                        }
                        return true;
                    }
                }
            }

            if (log.isDebugEnabled()) {
                log.debug("............ Returning false since none of the options above matched.");
            }

            return false;

        } else {    // If no planner is set, disallow the operation
            if (log.isDebugEnabled()) {
                log.debug("............ Returning false because objectPlanner.planner is null, or no participants given.");
            }

            return false;
        }
    }

    public void setReviewCyclePositionDAO(ReviewCyclePositionDAO reviewCyclePositionDAO) {
        this.reviewCyclePositionDAO = reviewCyclePositionDAO;
    }
}
