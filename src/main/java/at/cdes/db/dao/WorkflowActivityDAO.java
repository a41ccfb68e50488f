package at.cdes.db.dao;

import at.cdes.bo.data.workflow.WorkflowActivity;
import at.cdes.bo.data.workflow.WorkflowActivityHistoryEntry;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;

import java.util.List;

public interface WorkflowActivityDAO {

    public WorkflowActivity get(Integer id);

    public WorkflowActivity save(WorkflowActivity workflowActivity);

    public WorkflowActivity update(WorkflowActivity workflowActivity);

    public WorkflowActivity merge(WorkflowActivity workflowActivity);

    /**
     * delete is overloaded with delete(WorkflowActivityPositionResult), so a bare null argument is
     * ambiguous and will not compile.
     */
    public void delete(WorkflowActivity workflowActivity);

    /**
     * Deletes the given workflow activity position result.
     */
    void delete(WorkflowActivityPositionResult workflowActivityPositionResult);

    /**
     * Get all workflow activities by workflow id
     * @param workflowId
     * @return List of workflow activities
     */
    public List<WorkflowActivity> getByWorkflow(Integer workflowId);

    /**
     * Get all workflow activity position results by workflow id
     * @param workflowId
     */
    List<WorkflowActivityPositionResult> getPositionResultsByWorkflow(Integer workflowId);

    List<WorkflowActivityHistoryEntry> getWorkflowActivityHistoryEntriesByWorkflow(Integer workflowId);

    /**
     * Keyed by a position id, unlike the workflow-id queries above.
     */
    List<WorkflowActivityPositionResult> getPositionResultsByInitiator(Integer positionId);
}
