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
     * Needs both the node id and the organisation person id, while getPositionsForProject takes a
     * project id alone.
     */
    public List<WorkflowNodePosition> getPositionsForNode(Integer nodeId, Integer organisationPersonId);

    public List<WorkflowNodePosition> getPositionsForProject(Integer projectId);
}
