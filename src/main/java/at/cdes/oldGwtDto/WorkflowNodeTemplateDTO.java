/*
 * Describes one node of a workflow template: its owning WorkflowTemplateDTO, action listeners
 * keyed by Integer, a name, a position, whether it is the start node, whether it allows multiple
 * positions, and a role type id. The two flags and the position are held as wrapper objects but
 * exposed through primitive getters and setters. They therefore carry a value only after the full
 * constructor or the matching setter has filled them.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Map;

public class WorkflowNodeTemplateDTO implements Serializable {
    private static final long serialVersionUID = 5693062528138867393L;

    private Integer id;
    private WorkflowTemplateDTO workflowTemplate;
    private Map<Integer, WorkflowActionListenerDTO> workflowActionListeners;
    private String name;
    /**
     * These Boolean and Integer wrappers are null after the no-arg constructor.
     * isWithMultiplePositions, getPosition and isStartNode unbox them, so each throws
     * NullPointerException while its field is still null.
     */
    private Boolean withMultiplePositions;
    private Integer position;
    private Boolean startNode;
    private Integer roleTypeId;

    public WorkflowNodeTemplateDTO() {}

    /**
     * Autoboxes the primitive arguments into the wrapper fields. roleTypeId is not a parameter and
     * stays null until setRoleTypeId is called.
     */
    public WorkflowNodeTemplateDTO(final Integer id, final WorkflowTemplateDTO workflowTemplate, final Map<Integer, WorkflowActionListenerDTO> workflowActionListeners, final String name, final boolean startNode, final int position, final boolean withMultiplePositions) {
        this.id = id;
        this.workflowTemplate = workflowTemplate;
        // Assigns through the setter, which stores the map reference exactly as passed.
        setWorkflowActionListeners(workflowActionListeners);
        this.name = name;
        this.startNode = startNode;
        this.position = position;
        this.withMultiplePositions = withMultiplePositions;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public WorkflowTemplateDTO getWorkflowTemplate() {
        return workflowTemplate;
    }

    public void setWorkflowTemplate(WorkflowTemplateDTO workflowTemplate) {
        this.workflowTemplate = workflowTemplate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isStartNode() {
        return startNode;
    }

    public void setStartNode(boolean startNode) {
        this.startNode = startNode;
    }

    public Map<Integer, WorkflowActionListenerDTO> getWorkflowActionListeners() {
        return workflowActionListeners;
    }

    public void setWorkflowActionListeners(Map<Integer, WorkflowActionListenerDTO> workflowActionListeners) {
        this.workflowActionListeners = workflowActionListeners;
    }

    public boolean isWithMultiplePositions() {
        return withMultiplePositions;
    }

    public void setWithMultiplePositions(boolean withMultiplePositions) {
        this.withMultiplePositions = withMultiplePositions;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns a nullable Integer, unlike getPosition, so an unset role type reads as null instead
     * of throwing.
     */
    public Integer getRoleTypeId() {
        return roleTypeId;
    }

    public void setRoleTypeId(Integer roleTypeId) {
        this.roleTypeId = roleTypeId;
    }

}
