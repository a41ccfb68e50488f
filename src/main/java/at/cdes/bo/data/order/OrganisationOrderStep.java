/*
 * An order step addressed to an organisation, holding both the organisation and the person who
 * signs for it. The signer passed to setSignerFromObject is stored as the organisation person, and
 * accept dispatches to the visitor's OrganisationOrderStep overload.
 */
package at.cdes.bo.data.order;

import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.person.OrganisationPerson;

public class OrganisationOrderStep extends OrderStepImpl implements OrganisationPersonStep, OrganisationStep {

    private static final long serialVersionUID = 1;

    private OrganisationPerson organisationPerson;
    private Organisation organisation;
    
    /* (non-Javadoc)
     * @see at.cdes.bo.data.order.OrganisationStep#getOrganisation()
     */
    public Organisation getOrganisation() {
        return organisation;
    }

    public void setOrganisation(Organisation organisation) {
        this.organisation = organisation;
    }

    /* (non-Javadoc)
     * @see at.cdes.bo.data.order.OrganisationPersonStep#getOrganisationPerson()
     */
    public OrganisationPerson getOrganisationPerson() {
        return organisationPerson;
    }

    public void setOrganisationPerson(OrganisationPerson organisationPerson) {
        this.organisationPerson = organisationPerson;
    }

    public void setSignerFromObject(Object o) {
        // The cast is unchecked, so an argument that is not an OrganisationPerson throws
        // ClassCastException; null is accepted and clears the person.
        setOrganisationPerson((OrganisationPerson)o);
        
    }

    public Object accept(OrderStepVisitor visitor) {
        return visitor.visit(this);
    }    
}
