/*
 * Copies an order step into a new instance of the same concrete class, which is chosen by visitor
 * dispatch through the step's accept method. Each overload copies the acceptance mode, comment,
 * creation and finish dates, digest, digest calculator type and signature, plus the references
 * specific to that class; none of them copies the order item id. The copy is returned as Object,
 * so callers cast it back to the step type they passed in.
 */
package at.cdes.bo.data.order;

/**
 * 
 * This visitor is used to copy OrderSteps.  
 */

public class OrderStepCopier implements OrderStepVisitor {

    public Object visit(OrganisationPersonOrderStep sourceStep) {
        OrganisationPersonOrderStep destStep = new OrganisationPersonOrderStep();
        destStep.setAcceptedMode(sourceStep.getAcceptedMode());
        destStep.setComment(sourceStep.getComment());
        destStep.setCreated(sourceStep.getCreated());
        destStep.setDigest(sourceStep.getDigest());
        destStep.setDigestCalculatorType(sourceStep.getDigestCalculatorType());
        destStep.setFinished(sourceStep.getFinished());
        destStep.setSignature(sourceStep.getSignature());
        
        destStep.setOrganisationPerson(sourceStep.getOrganisationPerson());
        
        return destStep;
    }

    public Object visit(ProjectParticipationOrderStep sourceStep) {
        ProjectParticipationOrderStep destStep = new ProjectParticipationOrderStep();
        destStep.setAcceptedMode(sourceStep.getAcceptedMode());
        destStep.setComment(sourceStep.getComment());
        destStep.setCreated(sourceStep.getCreated());
        destStep.setDigest(sourceStep.getDigest());
        destStep.setDigestCalculatorType(sourceStep.getDigestCalculatorType());
        destStep.setFinished(sourceStep.getFinished());
        destStep.setSignature(sourceStep.getSignature());
        
        // Both the signer and the participation are copied, because they are independent fields on
        // this class.
        destStep.setSigner(sourceStep.getSigner());
        destStep.setProjectParticipation(sourceStep.getProjectParticipation());
        
        return destStep;
    }

    public Object visit(OrganisationOrderStep sourceStep) {
        OrganisationOrderStep destStep = new OrganisationOrderStep();
        destStep.setAcceptedMode(sourceStep.getAcceptedMode());
        destStep.setComment(sourceStep.getComment());
        destStep.setCreated(sourceStep.getCreated());
        destStep.setDigest(sourceStep.getDigest());
        destStep.setDigestCalculatorType(sourceStep.getDigestCalculatorType());
        destStep.setFinished(sourceStep.getFinished());
        
        // Both the organisation and its signing person are copied, matching the two interfaces
        // this step implements.
        destStep.setOrganisation(sourceStep.getOrganisation());
        destStep.setOrganisationPerson(sourceStep.getOrganisationPerson());
        destStep.setSignature(sourceStep.getSignature());
        
        return destStep;
    }

}
