/*
 * Orders review cycle cells by code and, for equal codes, by name, using String natural order.
 * When the first argument is a ReviewCycleCellInstance, both arguments are unwrapped to their
 * cells, so the two must be of the same kind. A null code or name throws NullPointerException.
 */
package at.cdes.bo.data.cycle.cell;

import java.io.Serializable;
import java.util.Comparator;

public class ReviewCycleCellCodeNameComparator implements Comparator, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(Object o1, Object o2) {
        ReviewCycleCell ni0 = null;
        ReviewCycleCell ni1 = null;
        if (o1 instanceof ReviewCycleCellInstance) {
            ni0 = ((ReviewCycleCellInstance) o1).getReviewCycleCell();
            ni1 = ((ReviewCycleCellInstance) o2).getReviewCycleCell();
        } else {
            ni0 = (ReviewCycleCell) o1;
            ni1 = (ReviewCycleCell) o2;
        }
        if (ni0.getCode().equals(ni1.getCode())) {
            return (ni0.getName().compareTo(ni1.getName()));
        } else {
            return (ni0.getCode().compareTo(ni1.getCode()));
        }
    }
}
