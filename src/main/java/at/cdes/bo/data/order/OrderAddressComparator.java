/*
 * Orders plot order items by their delivery address, using a locale-aware collator and an
 * ascending or descending flag that is fixed at construction.
 */
package at.cdes.bo.data.order;

import at.cdes.bo.data.order.plott.PlottOrderItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class OrderAddressComparator implements Comparator {

    private static final long serialVersionUID = 1;

    private Comparator comparator;

    private boolean ascending;

    public OrderAddressComparator(Locale locale, boolean ascending) {
        Collator coll = Collator.getInstance(locale);
        // Tertiary strength makes base letters, accents and case all count, so "a" and "A" compare
        // as unequal.
        coll.setStrength(Collator.TERTIARY);
        this.comparator = coll;
        this.ascending = ascending;
    }

    public int compare(Object o1, Object o2) {

        // Both arguments must be PlottOrderItem instances; anything else throws ClassCastException
        // here.
        PlottOrderItem op0 = (PlottOrderItem) o1;
        PlottOrderItem op1 = (PlottOrderItem) o2;

        int res = comparator.compare(op0.getDeliveryAddress().getOrganisationName(), op1.getDeliveryAddress()
                .getOrganisationName());
        // A tie on organisation name falls back to the given name joined to the surname, and then
        // to the street, postal code and locality joined together.
        if (res == 0) {
            res = comparator.compare(
                    op0.getDeliveryAddress().getGivenName() + op0.getDeliveryAddress().getSurName(),
                    op1.getDeliveryAddress().getGivenName() + op1.getDeliveryAddress().getSurName());
        }
        if (res == 0) {
            res = comparator.compare(
                    op0.getDeliveryAddress().getPostalAddress() + op0.getDeliveryAddress().getPostalCode()
                            + op0.getDeliveryAddress().getLocalityName(),
                    op1.getDeliveryAddress().getPostalAddress() + op1.getDeliveryAddress().getPostalCode()
                            + op1.getDeliveryAddress().getLocalityName());
        }

        return (ascending) ? res : -res;
    }

}
