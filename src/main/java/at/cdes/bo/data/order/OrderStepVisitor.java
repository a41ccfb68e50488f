/*
 * Provides one overload per concrete order step class; each step's accept method selects the
 * matching overload.
 */
package at.cdes.bo.data.order;

public interface OrderStepVisitor {
    
    public Object visit(OrganisationPersonOrderStep step);
    
    public Object visit(ProjectParticipationOrderStep step);
    
    public Object visit(OrganisationOrderStep step);
}
