/*
 * Describes one selectable result for a workflow node position: an id, a title, a description, the
 * WorkflowNodeTemplateDTO it is tied to, and WorkflowActionDTO objects keyed by Integer. It is a
 * serializable holder with paired getters and setters and no logic. WorkflowReviewContainerDTO
 * keeps a list of these as its possible result options.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Map;

public class WorkflowNodePositionResultOptionDTO implements Serializable {
    private static final long serialVersionUID = -5153791770189186519L;

    private Integer id;
    private String title;
    private String description;
    private WorkflowNodeTemplateDTO workflowNodeTemplate;
    /**
     * The map passed to the constructor or setter is stored as the same reference, so later
     * changes made by the caller show through getWorkflowActions.
     */
    private Map<Integer, WorkflowActionDTO> workflowActions;

    /**
     * The no-arg constructor leaves every field null.
     */
    public WorkflowNodePositionResultOptionDTO() {}

    public WorkflowNodePositionResultOptionDTO(final Integer id, final String title, final String description, final WorkflowNodeTemplateDTO workflowNodeTemplate, Map<Integer, WorkflowActionDTO> workflowActions) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.workflowNodeTemplate = workflowNodeTemplate;
        this.workflowActions = workflowActions;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public WorkflowNodeTemplateDTO getWorkflowNodeTemplate() {
        return workflowNodeTemplate;
    }

    public void setWorkflowNodeTemplate(WorkflowNodeTemplateDTO workflowNodeTemplate) {
        this.workflowNodeTemplate = workflowNodeTemplate;
    }

    public Map<Integer, WorkflowActionDTO> getWorkflowActions() {
        return workflowActions;
    }

    public void setWorkflowActions(Map<Integer, WorkflowActionDTO> workflowActions) {
        this.workflowActions = workflowActions;
    }
}
