/*
 * Declares listing, lookup and persistence of Workflow records, with getWithNodes as a second
 * lookup by the same id alongside get.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.workflow.Workflow;

import java.util.List;

public interface WorkflowDAO {

    public List<Workflow> getAll();

    public Workflow get(Integer workflowId);

    public Workflow getWithNodes(Integer workflowId);

    public Workflow save(Workflow workflow);

    public Workflow update(Workflow workflow);

    public void delete(Workflow workflow);
}
