/*
 * Holds an order for an original document: where it is placed, job number, billing address, the
 * request, acceptance and completion steps, the receipt steps and one item per receiver. Setters
 * store their argument as given and getters return the same reference, so changing a map got from
 * a getter changes the order itself.
 */
package at.cdes.bo.data.order.orig;

import at.cdes.bo.data.order.Order;
import at.cdes.bo.data.order.OrderAddress;
import at.cdes.bo.data.order.OrderStepImpl;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;

import java.util.Map;

/**
 * An order for the original (signed) document of a document version, placed with its owner.
 */
public class OriginalDocumentOrder implements Order {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private SubProject subProject;
	/**
	 * The participation that has to provide the original document.
	 */
	private ProjectParticipation documentOwner;
	private String fileName;
	/**
	 * A primitive, so it reads 0 until set; nothing here assigns or checks it.
	 */
	private long jobNumber;
	private boolean outdated;
	/**
	 * Each of the three step fields stays null until set, so callers check for null before reading
	 * a step.
	 */
	private OrderStepImpl request;
	private OrderStepImpl acceptance;
	private OrderStepImpl completed;
	private OrderAddress billingAddress;
	/**
	 * The steps (OrderStepImpl) confirming receipt, keyed by id.
	 */
	private Map received;
	/**
	 * Keyed by item id; each item refers back through its orderContract, which setOrderItems does
	 * not set, so the caller keeps both sides in step.
	 */
	private Map<Integer, OriginalDocumentOrderItem> orderItems;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public SubProject getSubProject() {
		return subProject;
	}

	public void setSubProject(SubProject subProject) {
		this.subProject = subProject;
	}

	public ProjectParticipation getDocumentOwner() {
		return documentOwner;
	}

	public void setDocumentOwner(ProjectParticipation documentOwner) {
		this.documentOwner = documentOwner;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getJobNumber() {
		return jobNumber;
	}

	public void setJobNumber(long jobNumber) {
		this.jobNumber = jobNumber;
	}

	public boolean isOutdated() {
		return outdated;
	}

	public void setOutdated(boolean outdated) {
		this.outdated = outdated;
	}

	public OrderStepImpl getRequest() {
		return request;
	}

	public void setRequest(OrderStepImpl request) {
		this.request = request;
	}

	public OrderStepImpl getAcceptance() {
		return acceptance;
	}

	public void setAcceptance(OrderStepImpl acceptance) {
		this.acceptance = acceptance;
	}

	public OrderStepImpl getCompleted() {
		return completed;
	}

	public void setCompleted(OrderStepImpl completed) {
		this.completed = completed;
	}

	public OrderAddress getBillingAddress() {
		return billingAddress;
	}

	public void setBillingAddress(OrderAddress billingAddress) {
		this.billingAddress = billingAddress;
	}

	public Map getReceived() {
		return received;
	}

	/**
	 * The raw Map does no type check, so keeping only OrderStepImpl values keyed by their id is up
	 * to the caller.
	 */
	public void setReceived(Map received) {
		this.received = received;
	}

	public Map<Integer, OriginalDocumentOrderItem> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(Map<Integer, OriginalDocumentOrderItem> orderItems) {
		this.orderItems = orderItems;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With id 7 this gives 31 * 1 + 7 = 38, and 31 with a null id; since the hash follows the
		// id, an order put in a hash set before it gets an id is not found there afterwards.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!OriginalDocumentOrder.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final OriginalDocumentOrder other = (OriginalDocumentOrder) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
