/*
 * Stores the configuration of one listener attached to a review cycle node: a display name, the
 * listener name and rule as plain strings, an ordering position and a pre flag. Nothing here runs
 * or parses the listener. Fields are read and written through plain accessors, and equality and
 * hashing go by id alone.
 */
package at.cdes.bo.data.cycle.node.listener;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;

/**
 * A listener configured at a review cycle node; listenerName names the executor, rule its
 * condition. Pre-listeners run before the node, the others after it.
 */
public class ReviewCycleNodeListener implements ReviewCycleNodeActionListenerType, CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String listenerName;
	private String rule;
	/**
	 * Nullable; ReviewCycleNodeListenerPositionComparator sorts by it and puts null positions
	 * after set ones.
	 */
	private Integer position;
	/**
	 * A primitive defaulting to false, so a listener counts as running after the node unless this
	 * is set.
	 */
	private boolean preListener;
	private ReviewCycleNode reviewCycleNode;

	public ReviewCycleNodeListener() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getListenerName() {
		return listenerName;
	}

	public void setListenerName(String listenerName) {
		this.listenerName = listenerName;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public boolean isPreListener() {
		return preListener;
	}

	public void setPreListener(boolean preListener) {
		this.preListener = preListener;
	}

	public ReviewCycleNode getReviewCycleNode() {
		return reviewCycleNode;
	}

	public void setReviewCycleNode(ReviewCycleNode reviewCycleNode) {
		this.reviewCycleNode = reviewCycleNode;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For id 5 this gives 31 + 5 = 36, and every listener without an id hashes to 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!ReviewCycleNodeListener.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCycleNodeListener other = (ReviewCycleNodeListener) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
