/*
 * Marks a step that exposes the organisation person it is tied to.
 */
package at.cdes.bo.data.order;

import at.cdes.bo.data.person.OrganisationPerson;

public interface OrganisationPersonStep {

    OrganisationPerson getOrganisationPerson();

}
