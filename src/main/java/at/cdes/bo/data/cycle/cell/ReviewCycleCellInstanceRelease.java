package at.cdes.bo.data.cycle.cell;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Is a 'snapshot' of a ReviewCycleCell.
 */
public class ReviewCycleCellInstanceRelease extends ReviewCycleCellInstanceBase implements Serializable, ReviewCycleCellInstance {
	
	static final long serialVersionUID = 1;
	
	/** ReviewCycleCell is unchanged */
	public static final int STATUS_UNCHANGED = 0;
	/** ReviewCycleCell exists and is changed */
	public static final int STATUS_CHANGED = 1;
	/** ReviewCycleCell is new */
	public static final int STATUS_NEW = 2;
	
	private ReviewCycleCellInstance reviewCycleCellInstance;
	
	public ReviewCycleCellInstanceRelease() {
	}
	
	/**
	 * Creates a new ReviewCycleCellInstanceRelease with the information from the given cell instance,
	 * starting with an empty node instances map.
	 * @param cell cell instance whose information will be given to this cell.
	 */
	public ReviewCycleCellInstanceRelease(ReviewCycleCellInstance cell) {
		// As in the Impl copy, the id, change status, free node instances and projects flag stay
		// at their defaults.
		this.duration = cell.getDuration();
		this.reviewCycleInstance = cell.getReviewCycleInstance();
		this.reviewCycleCell = cell.getReviewCycleCell();
		// A fresh map, unlike the Impl copy, so node instances of the source cell are not carried
		// over.
		this.reviewCycleNodeInstances = new HashMap();
		this.startCell = cell.isStartCell();
		// Keeps a reference to the source cell instance, read back through
		// getReviewCycleCellInstance.
		reviewCycleCellInstance = cell;
	}

	public ReviewCycleCellInstance getReviewCycleCellInstance() {
		return reviewCycleCellInstance;
	}

	public void setReviewCycleCellInstance(
			ReviewCycleCellInstance reviewCycleCellInstance) {
		this.reviewCycleCellInstance = reviewCycleCellInstance;
	}
	
}
