/*
 * Completed counterpart of the plot order acceptance task, keeping the same order, step, action
 * image and display name, and adding obsoleted and done dates stored in this class.
 */
package at.cdes.bo.data.task;

import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.plott.PlottOrder;

import java.io.Serializable;
import java.util.Calendar;

public class PlotOrderAcceptanceTaskDone extends DocumentVersionTaskBase
		implements Serializable {

	private OrderStep orderStep;

	private PlottOrder order;

	/**
	 * Only the implicit default constructor exists, so both dates, like the order and step, stay
	 * null until their setters run.
	 */
	private java.util.Calendar obsoletedDate;

	private java.util.Calendar doneDate;

	private static final long serialVersionUID = -7856817965410002474L;

	/**
	 * Overload resolution picks the visitor method whose parameter best matches this Done type.
	 */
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

	public java.util.Calendar getObsoletedDate() {
		return obsoletedDate;
	}

	public void setObsoletedDate(java.util.Calendar obsoletedDate) {
		this.obsoletedDate = obsoletedDate;
	}

	public java.util.Calendar getDoneDate() {
		return doneDate;
	}

	public void setDoneDate(java.util.Calendar doneDate) {
		this.doneDate = doneDate;
	}

}
