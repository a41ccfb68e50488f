/*
 * Declares lookup, persistence and a time-based listing of WorkflowActivityNotificationSnippet
 * records.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.workflow.WorkflowActivityNotificationSnippet;

import java.util.List;

public interface WorkflowActivityNotificationSnippetDAO {

    public WorkflowActivityNotificationSnippet get(Integer id);

    public WorkflowActivityNotificationSnippet save(WorkflowActivityNotificationSnippet snippet);

    public WorkflowActivityNotificationSnippet update(WorkflowActivityNotificationSnippet snippet);

    /**
     * Deletes by id rather than by a snippet instance.
     */
    public void delete(Integer id);

    /**
     * Takes no time argument, so the caller cannot choose the cut-off.
     */
    public List<WorkflowActivityNotificationSnippet> getAllBeforeNow();
}
