package at.cdes.db.dao;

import at.cdes.bo.data.workflow.WorkflowNodePosition;

import java.util.List;

public interface WorkflowNodePositionDAO {

    public List<WorkflowNodePosition> getAll();

    public WorkflowNodePosition save(WorkflowNodePosition workflowNodePosition);

    public WorkflowNodePosition update(WorkflowNodePosition workflowNodePosition);

    public WorkflowNodePosition merge(WorkflowNodePosition workflowNodePosition);

    public WorkflowNodePosition get(Integer id);

    public void delete(WorkflowNodePosition workflowNodePosition);

    /**
     * Needs both the node id and the entity id, while getPositionsForProject takes the entity id
     * alone.
     */
    public List<WorkflowNodePosition> getPositionsForNode(Integer nodeId, Integer entityId);

    public List<WorkflowNodePosition> getPositionsForProject(Integer entityId);
}
