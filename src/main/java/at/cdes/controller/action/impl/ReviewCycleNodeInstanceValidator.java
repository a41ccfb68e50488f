/*
 * Tests whether a person is a participant in any review cycle position of a node instance,
 * matching organisation person ids with equals.
 */
package at.cdes.controller.action.impl;

import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipant;

import java.util.Iterator;

/**
 * Check whether an action is possible for a given ReviewCycleNodeInstance
 *
 */
public class ReviewCycleNodeInstanceValidator extends ProjectValidator {

    public boolean validateMember(ReviewCycleNodeInstance nodeInstance, OrganisationPerson organisationPerson) {

        // A null position map, or a position whose participation has no participant map, counts as
        // no match and is skipped rather than failing.
        if (nodeInstance.getReviewCyclePositions() == null) {
            return false;
        }
        Iterator it = nodeInstance.getReviewCyclePositions().values().iterator();
        while (it.hasNext()) {
            ReviewCyclePosition pos = (ReviewCyclePosition) it.next();

            if (pos.getProjectParticipation().getProjectParticipants() == null) {
                continue;
            }

            Iterator it2 = pos.getProjectParticipation().getProjectParticipants().values().iterator();

            while (it2.hasNext()) {
                ProjectParticipant part = (ProjectParticipant) it2.next();

                // Returns on the first matching id; if no position holds the person, both loops
                // finish and false is returned.
                if (part.getOrganisationPerson().getId().equals(organisationPerson.getId())) {
                    return true;
                }

            }

        }

        return false;

    }


}
