/*
 * Declares get by Integer id, save, update and delete for WorkflowActionPrecondition records.
 * There is no listing method, so callers must already hold an id.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.workflow.WorkflowActionPrecondition;

public interface WorkflowActionPreconditionDAO {

    public WorkflowActionPrecondition get(Integer id);

    public WorkflowActionPrecondition save(WorkflowActionPrecondition workflowActionPrecondition);

    public WorkflowActionPrecondition update(WorkflowActionPrecondition workflowActionPrecondition);

    public void delete(WorkflowActionPrecondition workflowActionPrecondition);
}
