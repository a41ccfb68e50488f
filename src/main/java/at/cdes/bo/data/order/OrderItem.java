/*
 * Describes one ordered item: its owning order, its delivery address, and a receiver given by an
 * id and an int type, with three type codes defined here.
 */
package at.cdes.bo.data.order;

import at.cdes.bo.data.CdesDataObject;

public interface OrderItem extends CdesDataObject {

    int PROJECTPARTICIPATIONRECEIVER = 0;
    int ORGANISATIONRECEIVER = 1;
    int ORGANISATIONPERSONRECEIVER = 2;

    Order getOrderContract();

    OrderAddress getDeliveryAddress();

    Integer getReceiverId();

    int getReceiverType();
}
