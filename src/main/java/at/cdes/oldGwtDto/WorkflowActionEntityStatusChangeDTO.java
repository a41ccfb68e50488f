/*
 * Workflow action that carries the status an entity should move to. The id and name go to the
 * WorkflowActionDTO constructor, and only targetStatus is held here.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class WorkflowActionEntityStatusChangeDTO extends WorkflowActionDTO implements Serializable {
    
    private static final long serialVersionUID = 4941182113650047001L;
    private WorkflowEntityStatusDTO targetStatus;
    
    public WorkflowActionEntityStatusChangeDTO() {
        // Passes a null id and name to the superclass; the target status also stays null until it
        // is set.
        super(null, null);
    }
    
    public WorkflowActionEntityStatusChangeDTO(Integer id, String name,
                                               WorkflowEntityStatusDTO targetStatus) {
        super(id, name);
        this.setTargetStatus(targetStatus);
    }
    
    public WorkflowEntityStatusDTO getTargetStatus() {
        return targetStatus;
    }
    
    public void setTargetStatus(WorkflowEntityStatusDTO targetStatus) {
        this.targetStatus = targetStatus;
    }
}
