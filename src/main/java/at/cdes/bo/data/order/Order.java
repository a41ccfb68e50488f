package at.cdes.bo.data.order;

import at.cdes.bo.data.CdesDataObject;

import java.util.Map;

/**
 * A contract whose items are kept as map values rather than in a list.
 */
public interface Order extends CdesDataObject {

    OrderAddress getBillingAddress();

    
    /**
     * Get a Map of objects implementing the {@link OrderItem} Interface.
     */
    Map getOrderItems();
}
