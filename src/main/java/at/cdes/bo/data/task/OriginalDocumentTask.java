package at.cdes.bo.data.task;

import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.orig.OriginalDocumentOrder;

import java.io.Serializable;

/**
 * Open task tied to an OriginalDocumentOrder and one of its steps. Only the implicit default
 * constructor exists, so order and step start null until set.
 */
public class OriginalDocumentTask extends DocumentVersionTaskBase implements
		Serializable {

	private static final long serialVersionUID = 1L;

	private OrderStep orderStep;

	private OriginalDocumentOrder order;

	public Object accept(TaskVisitor visitor) {
		return visitor.visit(this);
	}

	/**
	 * Display Name for GUI
	 * @return Display Name
	 */
	public String getDisplayName() {
		return getName();
	}

	/**
	 * Name of Action Button Image
	 * @return Action Button Image Name
	 */
	public String getActionImageName() {
		return "upload.gif";
	}

	/**
	 * Order Step
	 * @return Order Step
	 */
	public OrderStep getOrderStep() {
		return orderStep;
	}

	/**
	 * Order step
	 * @param orderStep
	 * Order step
	 */
	public void setOrderStep(OrderStep orderStep) {
		this.orderStep = orderStep;
	}

	/**
	 * Order
	 * @return Order
	 */
	public OriginalDocumentOrder getOrder() {
		return order;
	}

	/**
	 * Order
	 * @param order The order
	 */
	public void setOrder(OriginalDocumentOrder order) {
		this.order = order;
	}

}
