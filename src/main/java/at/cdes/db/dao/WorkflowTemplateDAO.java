/*
 * Declares save, update, merge, lookup by Integer id, deletion and unfiltered listing for
 * WorkflowTemplate records, each returning typed results.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.workflow.WorkflowTemplate;

import java.util.List;

public interface WorkflowTemplateDAO {

    public WorkflowTemplate save(WorkflowTemplate workflowTemplate);

    public WorkflowTemplate update(WorkflowTemplate workflowTemplate);

    public WorkflowTemplate merge(WorkflowTemplate workflowTemplate);

    public WorkflowTemplate get(Integer id);

    public void delete(WorkflowTemplate workflowTemplate);

    public List<WorkflowTemplate> getAll();
}
