package at.cdes.bo.data.order.plott;

import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeListener;

/**
 * Places a plot order from a template when a document version passes a review cycle node
 * instance.
 */
public class ReviewCycleNodeInstancePlottOrderListener implements ReviewCycleNodeInstanceListener {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private ReviewCycleNodeInstance reviewCycleNodeInstance;
	private ReviewCycleNodeListener reviewCycleNodeListener;
	/**
	 * The template the orders are made from.
	 */
	private PlottOrderTemplate reference;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ReviewCycleNodeInstance getReviewCycleNodeInstance() {
		return reviewCycleNodeInstance;
	}

	public void setReviewCycleNodeInstance(ReviewCycleNodeInstance reviewCycleNodeInstance) {
		this.reviewCycleNodeInstance = reviewCycleNodeInstance;
	}

	public ReviewCycleNodeListener getReviewCycleNodeListener() {
		return reviewCycleNodeListener;
	}

	public void setReviewCycleNodeListener(ReviewCycleNodeListener reviewCycleNodeListener) {
		this.reviewCycleNodeListener = reviewCycleNodeListener;
	}

	public PlottOrderTemplate getReference() {
		return reference;
	}

	public void setReference(PlottOrderTemplate reference) {
		this.reference = reference;
	}

	/**
	 * Plot orders are only placed for released node instances (a PlottOrderItem refers to a
	 * ReviewCycleNodeInstanceRelease).
	 */
	public boolean isUnreleasedExecutionAllowed() {
		return false;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!ReviewCycleNodeInstancePlottOrderListener.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final ReviewCycleNodeInstancePlottOrderListener other = (ReviewCycleNodeInstancePlottOrderListener) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
