/*
 * Declares persistence for WorkflowNode records and, through overloads, for WorkflowNodeTemplate
 * records too. For save, update and delete, the static type of the argument picks the overload.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.workflow.WorkflowNode;
import at.cdes.bo.data.workflow.WorkflowNodeTemplate;

import java.util.List;

public interface WorkflowNodeDAO {

    public List<WorkflowNode> getAll();

    public WorkflowNode get(Integer id);

    public WorkflowNode save(WorkflowNode workflowNode);

    public WorkflowNode update(WorkflowNode workflowNode);

    public void delete(WorkflowNode workflowNode);

    /**
     * Needs its own name because get(Integer) already returns a WorkflowNode, and Java cannot
     * overload on return type alone.
     */
    public WorkflowNodeTemplate getTemplate(Integer id);

    public WorkflowNodeTemplate save(WorkflowNodeTemplate workflowNodeTemplate);

    public WorkflowNodeTemplate update(WorkflowNodeTemplate workflowNodeTemplate);

    public void delete(WorkflowNodeTemplate workflowNodeTemplate);
}
