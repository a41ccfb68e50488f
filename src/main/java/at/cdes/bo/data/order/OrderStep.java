/*
 * Defines a signed step of an order, holding a digest, a signature and the digest calculator used,
 * creation and finish times, an acceptance mode, a comment and the id of the order item. Concrete
 * steps differ in their signer, which setSignerFromObject receives untyped, and in how they
 * dispatch to an OrderStepVisitor.
 */
package at.cdes.bo.data.order;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.SignedObject;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.Date;

public interface OrderStep extends CdesDataObject, SignedObject {

    int UNDEFINED = 0;
    int ACCEPTED = 1;
    int DECLINED = 2;

    String getDigest();

    void setDigest(String digest);

    CDESSignature getSignature();

    void setSignature(CDESSignature signature);

    DigestCalculatorType getDigestCalculatorType();

    void setDigestCalculatorType(DigestCalculatorType digestCalculatorType);

    Date getFinished();

    void setFinished(Date finished);

    Date getCreated();

    void setCreated(Date created);

    Integer getAcceptedMode();

    void setAcceptedMode(Integer acceptedMode);
    
    /**
     * Cast the signer object on the actually type and set it as signer for the step
     */
    void setSignerFromObject(Object o);
    
    /**
     * Each step class here passes itself to the visitor overload for its own class and returns
     * that call's result.
     */
    Object accept(OrderStepVisitor visitor);
    
    Integer getOrderItemId();
    
    void setOrderItemId(Integer id);
    
    String getComment();
    
    void setComment(String comment);

}
