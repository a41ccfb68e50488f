package at.cdes.bo.data.cycle.cell;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares two ReviewCycleCells by their positions.
 * A cell with position n is sorted before a cell with position n+1.
 * Cells with null positions are sorted afterwards. 
 */
public class ReviewCycleCellPositionComparator implements Comparator, Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Compares two cells, ordering by position. If both have the same position, they are
	 * equal (result is 0).
	 * @param first First cell to compare with second.
	 * @param second Second cell to compare with first.
	 * @return The result value as described above. If all positions are null, they are equal.
	 */
	public int compare(Object first, Object second) {
		// A null cell sorts before any non-null cell, whereas a null position sorts after any set
		// position. Example: positions 2, null, 1 sort as 1, 2, null.
		if(first == null) {	
			if(second == null) return(0);
			return(-1);	
		}			
		if(second == null) return(+1);
		ReviewCycleCell ni0 = (ReviewCycleCell) first;
		ReviewCycleCell ni1 = (ReviewCycleCell) second;
		if(ni0.getPosition() == null) {
			if(ni1.getPosition() == null) return(0);
			return(1);
		}
		if(ni1.getPosition() == null) return(-1);
		// The sign of the difference gives the order; positions 3 and 5 give -2.
		return(ni0.getPosition().intValue() - ni1.getPosition().intValue());
	}
}
