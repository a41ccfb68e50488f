/*
 * Open task tied to a plot order and one of its order steps; accept hands it to the visitor's
 * visit method that best matches this type, and it displays its own name with a fixed confirmation
 * image.
 */
package at.cdes.bo.data.task;

import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.plott.PlottOrder;

import java.io.Serializable;

public class PlotOrderAcceptanceTask extends DocumentVersionTaskBase implements
		Serializable {

	/**
	 * No constructor sets these, so both start null.
	 */
	private OrderStep orderStep;

	private PlottOrder order;

	private static final long serialVersionUID = -7856817965410002474L;

	public Object accept(TaskVisitor visitor) {
		return visitor.visit(this);
	}

	public String getActionImageName() {
		return "plotauftrag_bestaetigen.gif";
	}

	public String getDisplayName() {
		return getName();
	}

	public OrderStep getOrderStep() {
		return orderStep;
	}

	public void setOrderStep(OrderStep orderStep) {
		this.orderStep = orderStep;
	}

	public PlottOrder getOrder() {
		return order;
	}

	public void setOrder(PlottOrder order) {
		this.order = order;
	}
}
