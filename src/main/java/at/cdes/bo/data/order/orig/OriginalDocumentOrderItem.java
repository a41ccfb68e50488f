/*
 * Holds one receiver of an original document order: the document version and file name, the
 * delivery address and the receiver, given as an id whose meaning receiverType sets. It only
 * stores values, and identity rests on id alone.
 */
package at.cdes.bo.data.order.orig;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.order.Order;
import at.cdes.bo.data.order.OrderAddress;
import at.cdes.bo.data.order.OrderItem;

/**
 * A receiver of the original document of an OriginalDocumentOrder.
 */
public class OriginalDocumentOrderItem implements OrderItem {

	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Back reference to the owning order; setting it does not add this item to that order's
	 * orderItems map.
	 */
	private OriginalDocumentOrder orderContract;
	private DocumentVersion documentVersion;
	private String fileName;
	private OrderAddress deliveryAddress;
	/**
	 * Null until set; together with receiverType it picks out the receiver, as the id alone does
	 * not say what kind of receiver it is.
	 */
	private Integer receiverId;
	/**
	 * One of the OrderItem.*RECEIVER values; says what receiverId is the id of.
	 */
	private int receiverType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public OriginalDocumentOrder getOrderContract() {
		return orderContract;
	}

	public void setOrderContract(OriginalDocumentOrder orderContract) {
		this.orderContract = orderContract;
	}

	public DocumentVersion getDocumentVersion() {
		return documentVersion;
	}

	public void setDocumentVersion(DocumentVersion documentVersion) {
		this.documentVersion = documentVersion;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public OrderAddress getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(OrderAddress deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public Integer getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(Integer receiverId) {
		this.receiverId = receiverId;
	}

	public int getReceiverType() {
		return receiverType;
	}

	/**
	 * An int, so it reads 0 until set; the value is stored without a check against the OrderItem
	 * constants.
	 */
	public void setReceiverType(int receiverType) {
		this.receiverType = receiverType;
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
		// isAssignableFrom also admits subclass instances, so only the id decides equality between
		// this class and its subclasses.
		if (!OriginalDocumentOrderItem.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final OriginalDocumentOrderItem other = (OriginalDocumentOrderItem) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
