/*
 * Records a finished ReviewCyclePlottTask as its own Hibernate-mapped entity. It holds the
 * PlottOrder and OrderStep that task belonged to, plus the dates it was obsoleted and done. Both
 * constructors mark the instance done. The copying constructor takes the order and step from the
 * open task, while the two dates stay null until their setters are called.
 */
package at.cdes.bo.data.task;

import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.plott.PlottOrder;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 
 * @hibernate.class table="ReviewCyclePlottTaskDone" lazy="true" polymorphism = "explicit"
 * @hibernate.joined-subclass-key column="id"
 */

public class ReviewCyclePlottTaskDone extends DocumentVersionTaskBase implements Serializable {
  private static final long serialVersionUID = 1L;
  private PlottOrder order;
  private OrderStep orderStep;
  private Calendar obsoletedDate;
  private Calendar doneDate;

  public ReviewCyclePlottTaskDone() {
    super();
    setDone(true);
  }

  /**
   * Beyond what super(task) copies, only the order and order step are carried over; doneDate and
   * obsoletedDate start null.
   */
  public ReviewCyclePlottTaskDone(ReviewCyclePlottTask task) {
    super(task);
    this.orderStep = task.getOrderStep();
    this.order = task.getOrder();
    setDone(true);
  }

  /**
   * Passes this with its own class type, so TaskProjectResolver walks the planner chain and
   * TaskStateValidator answers true.
   */
  public Object accept(TaskVisitor visitor) {
    return visitor.visit(this);
  }

  public String getDisplayName() {
    return getName();
  }

  public String getActionImageName() {
    return "upload.gif";
  }

  /**
   * @hibernate.many-to-one column = "orderStepID" foreign-key="orderStepFKReviewCyclePlottTaskDone" cascade="none"
   */
  public OrderStep getOrderStep() {
    return orderStep;
  }

  public void setOrderStep(OrderStep orderStep) {
    this.orderStep = orderStep;
  }

  /**
   * @hibernate.property type="calendar"
   */
  public Calendar getDoneDate() {
    return doneDate;
  }

  public void setDoneDate(Calendar doneDate) {
    this.doneDate = doneDate;
  }

  /**
   * @hibernate.property type="calendar"
   */
  public Calendar getObsoletedDate() {
    return obsoletedDate;
  }

  public void setObsoletedDate(Calendar obsoletedDate) {
    this.obsoletedDate = obsoletedDate;
  }

  /**
   * @hibernate.many-to-one column = "orderID" foreign-key="orderFKReviewCyclePlottTaskDone" cascade="none" lazy="false"
   * @struts.validator type="none"
   */
  public PlottOrder getOrder() {
    return order;
  }

  public void setOrder(PlottOrder order) {
    this.order = order;
  }

}
