/*
 * Declares how an OrderAddress is derived from either an organisation person or a project
 * participation.
 */
package at.cdes.bo.data.order;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipation;

public interface OrderAddressVisitor {

    public OrderAddress getOrderAddress(OrganisationPerson op);

    public OrderAddress getOrderAddress(ProjectParticipation pp);

}
