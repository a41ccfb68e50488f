/*
 * Declares listing, lookup and persistence, including merge, of WorkflowNodeTemplate records.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.workflow.WorkflowNodeTemplate;

import java.util.List;

public interface WorkflowNodeTemplateDAO {

    public List<WorkflowNodeTemplate> getAll();

    public WorkflowNodeTemplate save(WorkflowNodeTemplate workflowNodeTemplate);

    public WorkflowNodeTemplate update(WorkflowNodeTemplate workflowNodeTemplate);

    public WorkflowNodeTemplate merge(WorkflowNodeTemplate workflowNodeTemplate);

    public WorkflowNodeTemplate get(Integer id);

    public void delete(WorkflowNodeTemplate workflowNodeTemplate);

    /**
     * Narrows the templates to those of one workflow template, given by its Integer id.
     */
    public List<WorkflowNodeTemplate> getByWorkflowTemplate(Integer workflowTemplateId);
}
