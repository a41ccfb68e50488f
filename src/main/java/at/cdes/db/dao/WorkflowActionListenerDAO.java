/*
 * Declares get by Integer id, save, update and delete for WorkflowActionListener records. There is
 * no listing method, so callers must already hold an id.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.workflow.WorkflowActionListener;

public interface WorkflowActionListenerDAO {

    public WorkflowActionListener get(Integer id);

    public WorkflowActionListener save(WorkflowActionListener workflowActionListener);

    public WorkflowActionListener update(WorkflowActionListener workflowActionListener);

    public void delete(WorkflowActionListener workflowActionListener);
}
