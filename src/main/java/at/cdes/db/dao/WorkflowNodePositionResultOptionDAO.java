/*
 * Declares lookup and persistence, including merge, of WorkflowNodePositionResultOption records,
 * plus a per-template listing.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.workflow.WorkflowNodePositionResultOption;

import java.util.List;

public interface WorkflowNodePositionResultOptionDAO {

    public WorkflowNodePositionResultOption get(Integer id);

    public WorkflowNodePositionResultOption save(WorkflowNodePositionResultOption workflowNodePositionResultOption);

    public WorkflowNodePositionResultOption update(WorkflowNodePositionResultOption workflowNodePositionResultOption);

    public WorkflowNodePositionResultOption merge(WorkflowNodePositionResultOption workflowNodePositionResultOption);

    public void delete(WorkflowNodePositionResultOption workflowNodePositionResultOption);

    /**
     * Lists options by an Integer template key rather than a WorkflowNodeTemplate object,
     * returning a typed list.
     */
    public List<WorkflowNodePositionResultOption> getByWorkflowNodeTemplate(Integer workflowNodeTemplate);
}
