/*
 * Orders review cycle positions by walking from each position's node instance to its cell
 * instance, cycle instance and sub project. At every level the ids decide whether both positions
 * share that level; at the first level where the ids differ, a readable key decides the order.
 * getInstance hands out one shared instance, which holds no state.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.project.SubProject;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders review cycle positions by sub project code, review cycle instance
 * name, cell name, node position and finally participant name.
 */
public class ReviewCyclePositionComparator implements Comparator, Serializable {
    private static final ReviewCyclePositionComparator INSTANCE = new ReviewCyclePositionComparator();

    public static ReviewCyclePositionComparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Object o1, Object o2) {
        ReviewCyclePosition pos1 = (ReviewCyclePosition) o1;
        ReviewCyclePosition pos2 = (ReviewCyclePosition) o2;

        ReviewCycleCellInstance ci1 = pos1.getReviewCycleNodeInstance().getReviewCycleCellInstance();
        ReviewCycleCellInstance ci2 = pos2.getReviewCycleNodeInstance().getReviewCycleCellInstance();

        SubProject sp1 = ci1.getReviewCycleInstance().getSubProject();
        SubProject sp2 = ci2.getReviewCycleInstance().getSubProject();

        // Each nested test checks id equality first and only then falls to a name or number. For
        // example, the same sub project and cycle instance but different cell instances are ranked
        // by cell name.
        if (sp1.getId().equals(sp2.getId())) {
            if (ci1.getReviewCycleInstance().getId().equals(ci2.getReviewCycleInstance().getId())) {
                if (ci1.getId().equals(ci2.getId())) {
                    if (pos1.getReviewCycleNodeInstance().getId()
                            .equals(pos2.getReviewCycleNodeInstance().getId())) {
                        // Same node instance, so only the participant differs. String compareTo on
                        // the inverse common name gives a case-sensitive lexicographic order.
                        return pos1.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName()
                                .compareTo(
                                        pos2.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonName());
                    } else {
                        // Different node instances in the same cell are ranked by node position.
                        // Positions 1 and 3 give a negative result, so position 1 comes first.
                        return pos1.getReviewCycleNodeInstance().getReviewCycleNode().getPosition()
                                .compareTo(pos2.getReviewCycleNodeInstance().getReviewCycleNode().getPosition());
                    }
                } else {
                    return ci1.getReviewCycleCell().getName().compareTo(ci2.getReviewCycleCell().getName());
                }
            } else {
                return ci1.getReviewCycleInstance().getName().compareTo(ci2.getReviewCycleInstance().getName());
            }
        } else {
            return sp1.getCode().compareTo(sp2.getCode());
        }
    }

}
