/*
 * Sorts cell connections by their destination cell's position, ascending. Null connections sort
 * first, while connections whose destination position is null sort last. A null destination cell
 * throws NullPointerException.
 */
package at.cdes.bo.data.cycle.cell;

import java.io.Serializable;
import java.util.Comparator;

public class ReviewCycleCellConnectionComparator implements Comparator, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(Object o1, Object o2) {
        if (o1 == null) {
            if (o2 == null) {
                return 0;
            }
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        ReviewCycleCellConnection ni0 = (ReviewCycleCellConnection) o1;
        ReviewCycleCellConnection ni1 = (ReviewCycleCellConnection) o2;
        if (ni0.getDestinationCell().getPosition() == null) {
            if (ni1.getDestinationCell().getPosition() == null) {
                return 0;
            }
            return 1;
        }
        if (ni1.getDestinationCell().getPosition() == null) {
            return -1;
        }
        // Returns the difference of the positions; for example, positions 2 and 5 give -3, so the
        // connection at position 2 sorts first.
        return (ni0.getDestinationCell().getPosition().intValue() - ni1.getDestinationCell().getPosition().intValue());
    }
}
