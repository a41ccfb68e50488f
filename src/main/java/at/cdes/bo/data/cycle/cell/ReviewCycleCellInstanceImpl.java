package at.cdes.bo.data.cycle.cell;

import java.io.Serializable;

/**
 * Is a 'snapshot' of a ReviewCycleCell.
 */
public class ReviewCycleCellInstanceImpl extends ReviewCycleCellInstanceBase implements Serializable, ReviewCycleCellInstance {
	
	static final long serialVersionUID = 1;
	
	/** ReviewCycleCell is unchanged */
	public static final int STATUS_UNCHANGED = 0;
	/** ReviewCycleCell exists and is changed */
	public static final int STATUS_CHANGED = 1;
	/** ReviewCycleCell is new */
	public static final int STATUS_NEW = 2;
	
	/**
	 * No-argument constructor; all fields keep their default values.
	 */
	public ReviewCycleCellInstanceImpl() {
	}
	
	/**
	 * Creates a new ReviewCycleCellInstanceImpl with the information from the given cell instance.
	 * The node instances map is shared, not copied.
	 * @param cell cell instance whose information will be given to this cell.
	 */
	public ReviewCycleCellInstanceImpl(ReviewCycleCellInstance cell) {
		// The id, change status, free node instances and projects flag are not taken over, so the
		// copy starts with a null id and status 0 (unchanged).
		this.duration = cell.getDuration();
		this.reviewCycleInstance = cell.getReviewCycleInstance();
		this.reviewCycleCell = cell.getReviewCycleCell();
		// Both cells now hold the same map, so adding or removing node instances in one shows in
		// the other.
		this.reviewCycleNodeInstances = cell.getReviewCycleNodeInstances();
		this.startCell = cell.isStartCell();
	}
}
