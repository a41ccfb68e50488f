/*
 * Marks a step that exposes the organisation it is tied to.
 */
package at.cdes.bo.data.order;

import at.cdes.bo.data.organisation.Organisation;

public interface OrganisationStep {
    public Organisation getOrganisation();
}
