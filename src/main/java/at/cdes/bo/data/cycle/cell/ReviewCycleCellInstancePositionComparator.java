package at.cdes.bo.data.cycle.cell;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders review cycle cell instances (by the position of their cell) by position, null positions last.
 */
public class ReviewCycleCellInstancePositionComparator implements Comparator, Serializable {
	static final long serialVersionUID = 1L;

	/**
	 * Compares two review cycle cell instances (by the position of their cell) by position. A null object sorts before any other, a null position
	 * after any set position; equal positions give 0.
	 */
	public int compare(Object first, Object second) {
		if (first == null) {
			if (second == null) return(0);
			return(-1);
		}
		if (second == null) return(+1);
		Integer p0 = ((ReviewCycleCellInstance) first).getReviewCycleCell().getPosition();
		Integer p1 = ((ReviewCycleCellInstance) second).getReviewCycleCell().getPosition();
		if (p0 == null) {
			if (p1 == null) return(0);
			return(1);
		}
		if (p1 == null) return(-1);
		return(p0.intValue() - p1.intValue());
	}
}
