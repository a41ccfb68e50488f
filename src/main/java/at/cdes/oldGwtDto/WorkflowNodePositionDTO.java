/*
 * Carries one workflow node position through Java serialization. It holds the node the position
 * belongs to, the assigned project participation, planning notification meta information keyed by
 * Integer, two due dates, a due-date remark and an owner-token flag. Every field is a plain
 * get/set pair except the remark, which is stored raw and read two ways: getDueDateRemarkValue
 * returns the stored string, and getDueDateRemark turns a stored dateRemarks constant name into a
 * German display label. Objects passed to the constructor and setters are kept by reference and
 * are not copied.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class WorkflowNodePositionDTO implements Serializable {
    /**
     * Fixed version id, so Java serialization treats instances as compatible with this class for
     * as long as this number stays unchanged.
     */
    private static final long serialVersionUID = -4001218725144105543L;

    /**
     * The constant names are the values expected in dueDateRemark. toString on these constants
     * returns the name, and getDueDateRemark compares against that. whileConstruction and
     * duringConstruction are distinct keys with distinct labels.
     */
    public static enum dateRemarks {
        noEntries,
        beforeConstruction,
        whileConstruction,
        duringConstruction,
        beforeStarting,
        afterConstruction,
        inOperation,
        tillOperationApproval
    }

    private Integer id;
    private WorkflowNodeDTO workflowNode;
    private ProjectParticipationDTO projectParticipation;
    private Map<Integer, PlanningNotificationMetaInformationDTO> metaInfos;
    private Date dueDate;
    private Date optionalDueDate;
    private String dueDateRemark;
    /**
     * Primitive, so it is false until set, while the other fields start as null.
     */
    private boolean hasOwnerToken;

    public WorkflowNodePositionDTO() {}

    public WorkflowNodePositionDTO(final Integer id, final WorkflowNodeDTO workflowNode, final ProjectParticipationDTO projectParticipation, final Map<Integer, PlanningNotificationMetaInformationDTO> metaInfos, final Date dueDate, final Date optionalDueDate, final String dueDateRemark, final boolean hasOwnerToken) {
        this.id = id;
        this.workflowNode = workflowNode;
        this.projectParticipation = projectParticipation;
        this.metaInfos = metaInfos;
        this.dueDate = dueDate;
        this.optionalDueDate = optionalDueDate;
        this.dueDateRemark = dueDateRemark;
        this.hasOwnerToken = hasOwnerToken;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public WorkflowNodeDTO getWorkflowNode() {
        return workflowNode;
    }

    public void setWorkflowNode(WorkflowNodeDTO workflowNode) {
        this.workflowNode = workflowNode;
    }

    public ProjectParticipationDTO getProjectParticipation() {
        return projectParticipation;
    }

    public void setProjectParticipation(ProjectParticipationDTO projectParticipation) {
        this.projectParticipation = projectParticipation;
    }

    public Map<Integer, PlanningNotificationMetaInformationDTO> getMetaInfos() {
        return metaInfos;
    }

    public void setMetaInfos(Map<Integer, PlanningNotificationMetaInformationDTO> metaInfos) {
        this.metaInfos = metaInfos;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getOptionalDueDate() {
        return optionalDueDate;
    }

    public void setOptionalDueDate(Date optionalDueDate) {
        this.optionalDueDate = optionalDueDate;
    }

    /**
     * Returns the stored remark untranslated, e.g. "inOperation", which is the form
     * setDueDateRemark must receive for getDueDateRemark to produce a label.
     */
    public String getDueDateRemarkValue() {
        return dueDateRemark;
    }

    /**
     * A null remark gives null. A string equal to one of the dateRemarks names becomes its label.
     * Any other string is returned unchanged, including one that differs only in case, such as
     * "InOperation".
     */
    public String getDueDateRemark() {
        String result = dueDateRemark;

        // The early return keeps the equals calls below from running on a null remark.
        if (result == null) {
            return null;
        }
        if (dueDateRemark.equals(dateRemarks.noEntries.toString())) {
            result = "Keine Einträge";
        } else if (dueDateRemark.equals(dateRemarks.beforeConstruction.toString())) {
            result = "vor Baubeginn";
        } else if (dueDateRemark.equals(dateRemarks.whileConstruction.toString())) {
            result = "während Bau";
        } else if (dueDateRemark.equals(dateRemarks.duringConstruction.toString())) {
            result = "während der gesamten Bauzeit";
        } else if (dueDateRemark.equals(dateRemarks.beforeStarting.toString())) {
            result = "vor Inbetriebnahme";
        } else if (dueDateRemark.equals(dateRemarks.afterConstruction.toString())) {
            result = "nach Bau";
        } else if (dueDateRemark.equals(dateRemarks.inOperation.toString())) {
            result = "Betriebsphase";
        } else if (dueDateRemark.equals(dateRemarks.tillOperationApproval.toString())) {
            result = "bis zur Betriebsbewilligung";
        }

        return result;
    }

    /**
     * Stores the raw string without checking it against dateRemarks. For example, after
     * setDueDateRemark("inOperation"), getDueDateRemark gives "Betriebsphase" and
     * getDueDateRemarkValue gives "inOperation".
     */
    public void setDueDateRemark(String dueDateRemark) {
        this.dueDateRemark = dueDateRemark;
    }

    public boolean isHasOwnerToken() {
        return hasOwnerToken;
    }

    public void setHasOwnerToken(boolean hasOwnerToken) {
        this.hasOwnerToken = hasOwnerToken;
    }

}
