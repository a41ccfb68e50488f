package at.cdes.bo.data.order;

import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.Date;

/**
 * Common state of an order step. The subclasses say who signs the step (setSignerFromObject)
 * and dispatch to the matching visitor method (accept).
 */
public abstract class OrderStepImpl implements OrderStep {

    private static final long serialVersionUID = 1L;

    private Integer id;
    /**
     * The order item the step is about; null for steps on the whole order.
     */
    private Integer orderItemId;
    private Date created;
    private Date finished;
    /**
     * One of OrderStep.UNDEFINED, ACCEPTED, DECLINED; a new step is UNDEFINED, as callers compare
     * it unboxed before the step is decided.
     */
    private Integer acceptedMode = UNDEFINED;
    private String comment;
    private String digest;
    private DigestCalculatorType digestCalculatorType;
    private CDESSignature signature;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(Integer orderItemId) {
        this.orderItemId = orderItemId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getFinished() {
        return finished;
    }

    public void setFinished(Date finished) {
        this.finished = finished;
    }

    public Integer getAcceptedMode() {
        return acceptedMode;
    }

    public void setAcceptedMode(Integer acceptedMode) {
        this.acceptedMode = acceptedMode;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public DigestCalculatorType getDigestCalculatorType() {
        return digestCalculatorType;
    }

    public void setDigestCalculatorType(DigestCalculatorType digestCalculatorType) {
        this.digestCalculatorType = digestCalculatorType;
    }

    public CDESSignature getSignature() {
        return signature;
    }

    public void setSignature(CDESSignature signature) {
        this.signature = signature;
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
        if (!OrderStepImpl.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        final OrderStepImpl other = (OrderStepImpl) obj;
        if (getId() == null) {
            if (other.getId() != null)
                return false;
        } else if (!getId().equals(other.getId()))
            return false;
        return true;
    }
}
