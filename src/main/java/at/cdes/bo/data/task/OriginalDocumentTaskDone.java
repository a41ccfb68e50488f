package at.cdes.bo.data.task;

import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.orig.OriginalDocumentOrder;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Finished counterpart of OriginalDocumentTask. Both constructors call setDone(true), and the done
 * and obsoleted dates start null.
 */
public class OriginalDocumentTaskDone extends DocumentVersionTaskBase implements
		Serializable {

	private static final long serialVersionUID = 1L;

	private OriginalDocumentOrder order;

	private OrderStep orderStep;

	private java.util.Calendar obsoletedDate;

	private java.util.Calendar doneDate;

	/**
	 * Default Constructor
	 */
	public OriginalDocumentTaskDone() {
		super();
		setDone(true);
	}

	/**
	 * Copy Constructor
	 * @param task
	 * Task to copy
	 */
	public OriginalDocumentTaskDone(OriginalDocumentTask task) {
		// Takes every version-task field from the open task through the base copy constructor,
		// then the order and step. The done and obsoleted dates are left for the caller to set.
		super(task);
		this.orderStep = task.getOrderStep();
		this.order = task.getOrder();
		setDone(true);
	}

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
	 * @return order Step
	 */
	public OrderStep getOrderStep() {
		return orderStep;
	}

	/**
	 * Order step
	 * @param orderStep
	 * order step
	 */
	public void setOrderStep(OrderStep orderStep) {
		this.orderStep = orderStep;
	}

	public java.util.Calendar getDoneDate() {
		return doneDate;
	}

	public void setDoneDate(java.util.Calendar doneDate) {
		this.doneDate = doneDate;
	}

	public java.util.Calendar getObsoletedDate() {
		return obsoletedDate;
	}

	public void setObsoletedDate(java.util.Calendar obsoletedDate) {
		this.obsoletedDate = obsoletedDate;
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
	 * @param order Order
	 */
	public void setOrder(OriginalDocumentOrder order) {
		this.order = order;
	}

}
