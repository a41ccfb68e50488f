/*
 * Stores values only: the template is held as an object, the delivery address only as an id that
 * the caller must resolve, and identity rests on id alone.
 */
package at.cdes.bo.data.order.plott;

import at.cdes.bo.data.CdesDataObject;

/**
 * A line of a PlottOrderTemplate: plot settings and where the prints go.
 */
public class PlottOrderItemTemplate implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Back reference to the template; setting it does not put this line into that template's
	 * orderItems map.
	 */
	private PlottOrderTemplate orderContract;
	private PlottProperties plottProperties;
	/**
	 * Only the id is kept, not an address object, so it can be null; nothing here resolves it.
	 */
	private Integer deliveryAddressId;
	private boolean evaluateMailReceivers;
	/**
	 * False until set; invalidated lines stay in the object and are not removed by anything here.
	 */
	private boolean invalidated;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public PlottOrderTemplate getOrderContract() {
		return orderContract;
	}

	public void setOrderContract(PlottOrderTemplate orderContract) {
		this.orderContract = orderContract;
	}

	public PlottProperties getPlottProperties() {
		return plottProperties;
	}

	public void setPlottProperties(PlottProperties plottProperties) {
		this.plottProperties = plottProperties;
	}

	public Integer getDeliveryAddressId() {
		return deliveryAddressId;
	}

	public void setDeliveryAddressId(Integer deliveryAddressId) {
		this.deliveryAddressId = deliveryAddressId;
	}

	public boolean isEvaluateMailReceivers() {
		return evaluateMailReceivers;
	}

	public void setEvaluateMailReceivers(boolean evaluateMailReceivers) {
		this.evaluateMailReceivers = evaluateMailReceivers;
	}

	public boolean isInvalidated() {
		return invalidated;
	}

	public void setInvalidated(boolean invalidated) {
		this.invalidated = invalidated;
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
		// A subclass instance passes this check, so only the id decides equality.
		if (!PlottOrderItemTemplate.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final PlottOrderItemTemplate other = (PlottOrderItemTemplate) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
