package at.cdes.bo.data.task;

import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.plott.PlottOrder;

import java.io.Serializable;

/**
 * Open task tied to a PlottOrder and one of its steps, using upload.gif as its action image. Only
 * the implicit default constructor exists, so order and step start null until set.
 */
public class ReviewCyclePlottTask extends DocumentVersionTaskBase implements
		Serializable {

	private static final long serialVersionUID = 1L;

	private OrderStep orderStep;

	private PlottOrder order;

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
	 * Order Step
	 * @param orderStep Order Step
	 */
	public void setOrderStep(OrderStep orderStep) {
		this.orderStep = orderStep;
	}

	/**
	 * Order
	 * @return Order
	 */
	public PlottOrder getOrder() {
		return order;
	}

	/**
	 * Order
	 * @param order Order
	 */
	public void setOrder(PlottOrder order) {
		this.order = order;
	}

}
