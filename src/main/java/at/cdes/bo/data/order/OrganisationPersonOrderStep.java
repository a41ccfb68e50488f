/*
 * An order step whose only extra state is the signing organisation person; setSignerFromObject
 * stores its argument there, and accept dispatches to the visitor's matching overload.
 */
package at.cdes.bo.data.order;

import at.cdes.bo.data.person.OrganisationPerson;

public class OrganisationPersonOrderStep extends OrderStepImpl implements OrganisationPersonStep {

    private static final long serialVersionUID = 1;

    private OrganisationPerson organisationPerson;

  
    /* (non-Javadoc)
     * @see at.cdes.bo.data.order.OrganisationPersonStep#getOrganisationPerson()
     */
    public OrganisationPerson getOrganisationPerson(){
        return organisationPerson;
    }
    
    public void setOrganisationPerson(OrganisationPerson organisationPerson) {
        this.organisationPerson = organisationPerson;
    }

    public void setSignerFromObject(Object o) {
        // The cast is unchecked: an argument that is not an OrganisationPerson throws
        // ClassCastException, while null clears the person.
        setOrganisationPerson((OrganisationPerson)o);
        
    }

    public Object accept(OrderStepVisitor visitor) {
        return visitor.visit(this);
    }    
}
