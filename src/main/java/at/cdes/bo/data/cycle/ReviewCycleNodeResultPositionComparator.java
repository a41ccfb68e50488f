package at.cdes.bo.data.cycle;

import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This comparator class is used to compare two ReviewCycleNodeResult objects
 * together (when one has more than one Result objects) by comparing the node
 * position.
 */
@SuppressWarnings("rawtypes")
public class ReviewCycleNodeResultPositionComparator implements Comparator, Serializable {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Object o1, Object o2) {
        // Null results sort before any non-null result.
        if (o1 == null) {
            if (o2 == null) {
                return 0;
            } else {
                return -1;
            }
        } else if (o2 == null) {
            return 1;
        }

        ReviewCycleNodeResult first = (ReviewCycleNodeResult) o1;
        ReviewCycleNodeResult second = (ReviewCycleNodeResult) o2;

        // Results whose node has no position sort after those with one. Two without a position
        // tie.
        if (first.getReviewCycleNode().getPosition() == null) {
            if (second.getReviewCycleNode().getPosition() == null) {
                return 0;
            } else {
                return 1;
            }
        } else { // first.getReviewCycleNode().getPosition() != null
            if (second.getReviewCycleNode().getPosition() == null) {
                return -1;
            } else {
                // Ascending by node position: positions 2 and 5 give -3.
                return first.getReviewCycleNode().getPosition().intValue() - second.getReviewCycleNode().getPosition().intValue();
            }

        }

    }

}
