/*
 * Holds one review cycle assignment of a person as fixed names plus two string lists of listeners.
 * The five names are final and set only by the constructor. The lists start empty and can be
 * changed through their getters, which return the stored lists.
 */
package at.cdes.bo.data.person;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonReviewCycleInstanceAssignmentDTO implements Serializable {
	private static final long serialVersionUID = 5864545180278170105L;
	private final String reviewCycleInstanceName;
	private final String reviewCycleCellName;
	private final String reviewCycleName;
	private final String reviewCycleNodeName;
	private final String realmName;
	private List<String> notificationListeners;
	private List<String> plotOrderListeners;

	/**
	 * Parameter order is instance, cycle, cell, node, realm, unlike the field order, where cell
	 * comes before cycle name. All five are Strings, so a swap still compiles.
	 */
	public PersonReviewCycleInstanceAssignmentDTO(String reviewCycleInstanceName, String reviewCycleName, String reviewCycleCellName, String reviewCycleNodeName, String realmName) {
		this.reviewCycleInstanceName = reviewCycleInstanceName;
		this.reviewCycleName = reviewCycleName;
		this.reviewCycleCellName = reviewCycleCellName;
		this.reviewCycleNodeName = reviewCycleNodeName;
		this.realmName = realmName;
		this.notificationListeners = new ArrayList<>();
		this.plotOrderListeners = new ArrayList<>();
	}

	public String getReviewCycleInstanceName() {
		return reviewCycleInstanceName;
	}

	public String getReviewCycleName() {
		return reviewCycleName;
	}

	public String getReviewCycleCellName() {
		return reviewCycleCellName;
	}

	public String getReviewCycleNodeName() {
		return reviewCycleNodeName;
	}

	public List<String> getNotificationListeners() {
		return notificationListeners;
	}

	public List<String> getPlotOrderListeners() {
		return plotOrderListeners;
	}

	public String getRealmName() {
		return realmName;
	}
}
