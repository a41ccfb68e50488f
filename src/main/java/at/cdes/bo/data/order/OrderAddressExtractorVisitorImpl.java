/*
 * Builds a fresh OrderAddress from a person's organisation membership, copying location, personal
 * and organisation fields into it. A project participation is first resolved to its main
 * participant's organisation person and then handled the same way.
 */
package at.cdes.bo.data.order;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.project.ProjectParticipation;

import java.io.Serializable;

public class OrderAddressExtractorVisitorImpl implements OrderAddressVisitor, Serializable {

    private static final long serialVersionUID = 1;

    public OrderAddressExtractorVisitorImpl() {
    }

    public OrderAddress getOrderAddress(OrganisationPerson op) {
        OrderAddress address = new OrderAddress();
        address.setCountry(op.getCountry());
        address.setPostalAddress(op.getPostalAddress());
        address.setPostalCode(op.getPostalCode());
        address.setLocalityName(op.getLocalityName());

        // The linked person and organisation must be non-null, or the getters below throw
        // NullPointerException.
        Person person = op.getPerson();
        address.setTitle(person.getTitle());
        address.setGender(person.getGender());

        address.setGivenName(person.getGivenName());
        address.setSurName(person.getSurName());

        address.setOrganisationalUnitName(op.getOrganisationalUnitName());
        address.setOrganisationName(op.getOrganisation().getName());
        return address;

    }

    public OrderAddress getOrderAddress(ProjectParticipation pp) {
        // Delegating here makes both overloads fill the address identically.
        return getOrderAddress(pp.getMainParticipant().getOrganisationPerson());
    }

}
