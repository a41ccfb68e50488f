/*
 * Holds a plot order: the project, the template it came from, the plotter organisation, billing
 * address, job number, kind of delivery and comment, plus the request, acceptance, completion and
 * receipt steps and the ordered items. Each setter stores its argument as given and each getter
 * returns the same reference, so a map got from a getter is the order's own.
 */
package at.cdes.bo.data.order.plott;

import at.cdes.bo.data.order.Order;
import at.cdes.bo.data.order.OrderAddress;
import at.cdes.bo.data.order.OrderStepImpl;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.project.Project;

import java.util.Map;

/**
 * An order for paper prints of document versions, placed with a plotter.
 */
public class PlottOrder implements Order {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Project project;
	private PlottOrderTemplate template;
	private Organisation plotter;
	private OrderAddress billingAddress;
	/**
	 * A primitive, so it reads 0 until set.
	 */
	private long jobNumber;
	/**
	 * A free string; nothing here checks it against a list of delivery kinds.
	 */
	private String kindOfDelivery;
	private String comment;
	/**
	 * Step of the client placing the order.
	 */
	private OrderStepImpl request;
	/**
	 * Step of the plotter accepting the order.
	 */
	private OrderStepImpl acceptance;
	/**
	 * Step of the plotter completing the order.
	 */
	private OrderStepImpl completed;
	/**
	 * The steps (OrderStepImpl) confirming receipt of the prints, keyed by id.
	 */
	private Map received;
	/**
	 * The items (PlottOrderItem), keyed by id.
	 */
	private Map orderItems;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public PlottOrderTemplate getTemplate() {
		return template;
	}

	public void setTemplate(PlottOrderTemplate template) {
		this.template = template;
	}

	public Organisation getPlotter() {
		return plotter;
	}

	public void setPlotter(Organisation plotter) {
		this.plotter = plotter;
	}

	public OrderAddress getBillingAddress() {
		return billingAddress;
	}

	public void setBillingAddress(OrderAddress billingAddress) {
		this.billingAddress = billingAddress;
	}

	public long getJobNumber() {
		return jobNumber;
	}

	public void setJobNumber(long jobNumber) {
		this.jobNumber = jobNumber;
	}

	public String getKindOfDelivery() {
		return kindOfDelivery;
	}

	public void setKindOfDelivery(String kindOfDelivery) {
		this.kindOfDelivery = kindOfDelivery;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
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

	public Map getReceived() {
		return received;
	}

	/**
	 * The raw Map does no check that its values are receipt steps.
	 */
	public void setReceived(Map received) {
		this.received = received;
	}

	public Map getOrderItems() {
		return orderItems;
	}

	/**
	 * The raw Map takes values of any class; keeping PlottOrderItem values keyed by their id is up
	 * to the caller.
	 */
	public void setOrderItems(Map orderItems) {
		this.orderItems = orderItems;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With id 12 this is 31 * 1 + 12 = 43, and a null id gives 31. As the hash follows the id,
		// an order put in a hash set before it gets an id is not found there afterwards.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// A subclass instance passes this check, so it is equal to a PlottOrder with the same id.
		if (!PlottOrder.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final PlottOrder other = (PlottOrder) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
