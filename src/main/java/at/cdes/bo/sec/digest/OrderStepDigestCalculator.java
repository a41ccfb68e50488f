/*
 * Base for calculators that hash order steps by double dispatch: an OrderStep accepts this
 * visitor, and the matching visit overload, supplied by a subclass, returns the Base64 digest
 * text. Signable content, digest calculation and validation all route through that dispatch, and
 * hashing uses SHA1 from the BC provider.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.OrderStepVisitor;
import at.cdes.bo.data.order.OrganisationPersonOrderStep;
import at.cdes.bo.data.order.ProjectParticipationOrderStep;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.apache.log4j.Logger;

public abstract class OrderStepDigestCalculator implements
    DigestCalculator, OrderStepVisitor, Serializable
{
  static Logger             logger           = Logger
                                                 .getLogger(OrderStepDigestCalculator.class);


  @Override
  public abstract String visit(OrganisationPersonOrderStep step);

  @Override
  public abstract String visit(ProjectParticipationOrderStep step);

  /**
   * Collects the step's digest into a DigestList and returns that list's text form.
   */
  @Override
  public String getSignableContent(Object o) throws DigestCalculatorException {
    DigestList<String> list = new DigestList<String>();
    getSignableContentIteration(o, list);
    return list.toString();
  }

  public void getSignableContentIteration(Object o, DigestList<String> list)
      throws DigestCalculatorException {
    // A null input adds nothing, leaving the list empty.
    if (o == null) {
      return;
    }

    if (o instanceof OrderStep) {
        OrderStep step = (OrderStep) o;
        // A step that already carries a digest contributes it unchanged instead of being rehashed.
        if (step.getDigest()==null)
            list.add((String) step.accept(this));
        else
            list.add(step.getDigest());
        return;
    } else
      throw new DigestCalculatorException("Class " + o.getClass().getName()
          + " is not supported in this DigestCalculation (OrderStepDigestCalculator)");


  }

  protected MessageDigest getMessageDigest() throws DigestCalculatorException {
    MessageDigest messageDigest;
    try {
      // A new instance is built on each call, so separate hash calls share no digest state; an
      // unregistered BC provider ends up wrapped in DigestCalculatorException.
      messageDigest = MessageDigest.getInstance("SHA1",
          "BC");
    } catch (NoSuchAlgorithmException e) {
      throw new DigestCalculatorException("Init Message Digest", e);
    } catch (NoSuchProviderException e) {
      throw new DigestCalculatorException("Init Message Digest", e);
    }
    return messageDigest;
  }

  @Override
  public String getDigest(Object o) throws DigestCalculatorException {
    if (o instanceof OrderStep) {
      // This always dispatches to visit; the subclass visit methods still return a stored digest
      // when one is set.
      return (String) ((OrderStep) o).accept(this);
    } else
      throw new DigestCalculatorException("Class " + o.getClass().getName()
          + " is not supported in this DigestCalculation (ReviewResultDigestCalculator)");
  }

  @Override
  public boolean validate(byte[] digest, Object o)
      throws DigestCalculatorException {
    // The recomputed Base64 text is compared as bytes, so the supplied digest must be that encoded
    // text, not the raw hash; arrays of different length compare as unequal.
    byte[] newDigest = getDigest(o).getBytes();
    return MessageDigest.isEqual(newDigest, digest);
  }

}
