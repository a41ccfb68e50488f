package at.cdes.bo.data.cycle;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.project.ProjectParticipation;

/**
 * The Interface ReviewCyclePosition represents the participants and their
 * reviews cycles and cycle nodes.
 */

public interface ReviewCyclePosition extends CdesDataObject {

    /**
     * Gets the realm.
     *
     * @return the realm
     */
    Realm getRealm();

    /**
     * Gets the review cycle node instance.
     *
     * @return the review cycle node instance
     */
    ReviewCycleNodeInstance getReviewCycleNodeInstance();

    /**
     * Gets the project participation.
     *
     * @return the project participation
     */
    public ProjectParticipation getProjectParticipation();

}
