/*
 * Lets a holder produce its OrderAddress by dispatching to a supplied visitor.
 */
package at.cdes.bo.data.order;

public interface OrderAddressVisitorAcceptor {

    public OrderAddress accept(OrderAddressVisitor visitor);
}
