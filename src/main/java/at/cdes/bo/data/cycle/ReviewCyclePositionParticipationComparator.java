/*
 * Orders review cycle positions by ascending project participation id through one shared instance.
 * For ids 4 and 9, compare returns 4 - 9 = -5, so id 4 comes first.
 */
package at.cdes.bo.data.cycle;

import java.util.Comparator;

public class ReviewCyclePositionParticipationComparator implements Comparator {

    private static final ReviewCyclePositionParticipationComparator INSTANCE = new ReviewCyclePositionParticipationComparator();

    public static ReviewCyclePositionParticipationComparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        ReviewCyclePosition pos1 = (ReviewCyclePosition) arg0;
        ReviewCyclePosition pos2 = (ReviewCyclePosition) arg1;
        return pos1.getProjectParticipation().getId().intValue() - pos2.getProjectParticipation().getId().intValue();
    }

}
