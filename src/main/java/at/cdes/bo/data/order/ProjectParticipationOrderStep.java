/*
 * An order step tied to a project participation, with a separate project participant as its
 * signer. accept dispatches to the visitor's ProjectParticipationOrderStep overload.
 */
package at.cdes.bo.data.order;

import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;

public class ProjectParticipationOrderStep extends OrderStepImpl implements  ProjectParticipationStep {

    private static final long serialVersionUID = 1;

    private ProjectParticipation projectParticipation;
    private ProjectParticipant signer;
    
    /* (non-Javadoc)
     * @see at.cdes.bo.data.order.ProjectParticipationStep#getProjectParticipation()
     */
    public ProjectParticipation getProjectParticipation(){
        return projectParticipation;
    }

    public void setProjectParticipation(ProjectParticipation projectParticipation) {
        this.projectParticipation = projectParticipation;
    }

    
    public ProjectParticipant getSigner() {
        return signer;
    }

    public void setSigner(ProjectParticipant signer) {
        this.signer = signer;
    }

    public void setSignerFromObject(Object o) {
        // Unlike the other step classes, this one checks the type: any argument that is not a
        // ProjectParticipant, including null, is ignored and leaves the current signer in place.
        if (o instanceof ProjectParticipant) {
            setSigner((ProjectParticipant)o);
        }
    }

    public Object accept(OrderStepVisitor visitor) {
        return visitor.visit(this);
    }
}
