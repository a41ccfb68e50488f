/*
 * Declares lookup by Integer id, saving, updating and deletion of WorkflowAction records. There is
 * no listing method.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.workflow.WorkflowAction;

public interface WorkflowActionDAO {

    public WorkflowAction get(Integer id);

    public WorkflowAction save(WorkflowAction workflowAction);

    public WorkflowAction update(WorkflowAction workflowAction);

    public void delete(WorkflowAction workflowAction);
}
