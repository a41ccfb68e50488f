/*
 * Declares lookup, listing and persistence of WorkflowEntityStatus records, plus access to the
 * status that counts as initial.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.workflow.WorkflowEntityStatus;

import java.util.List;

public interface WorkflowEntityStatusDAO {

    public WorkflowEntityStatus get(Integer id);

    /**
     * Takes no argument, so which status is initial is settled inside the implementation, not by
     * the caller.
     */
    public WorkflowEntityStatus getInitialEntityStatus();

    public List<WorkflowEntityStatus> getAll();

    public WorkflowEntityStatus save(WorkflowEntityStatus workflowEntityStatus);

    public WorkflowEntityStatus update(WorkflowEntityStatus workflowEntityStatus);

    public void delete(WorkflowEntityStatus workflowEntityStatus);
}
