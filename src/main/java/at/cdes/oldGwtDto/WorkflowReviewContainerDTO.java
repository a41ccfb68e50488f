/*
 * Bundles the data for one workflow review step: the ids of the workflow entity and node, the
 * signing participant and signature password, and four lists of node positions, tokens, position
 * results and possible result options. The lists start as empty ArrayLists, so a fresh container
 * returns empty, non-null lists that callers can add to directly. A setter swaps in the given list
 * reference, and passing null makes the matching getter return null. There is no logic beyond the
 * accessors.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkflowReviewContainerDTO implements Serializable {
    private static final long serialVersionUID = 3702336980922067986L;

    private Integer workflowEntityId;
    private Integer workflowNodeId;
    private ProjectParticipantDTO signerParticipantDTO;
    /**
     * Held as a plain String and serialized with the rest of the container.
     */
    private String signaturePassword;
    /**
     * Each list is created per instance, so two containers share a list only if the same list is
     * passed to both of their setters.
     */
    private List<WorkflowNodePositionDTO> workflowNodePositions = new ArrayList<WorkflowNodePositionDTO>();
    private List<WorkflowTokenDTO> workflowTokens = new ArrayList<WorkflowTokenDTO>();
    /**
     * Holds WorkflowActivityPositionResultDTO entries. possibleResultOptions holds
     * WorkflowNodePositionResultOptionDTO entries, and nothing here links the two lists.
     */
    private List<WorkflowActivityPositionResultDTO> positionResultDTOs = new ArrayList<WorkflowActivityPositionResultDTO>();
    private List<WorkflowNodePositionResultOptionDTO> possibleResultOptions = new ArrayList<WorkflowNodePositionResultOptionDTO>();

    public WorkflowReviewContainerDTO() {}

    public Integer getWorkflowEntityId() {
        return workflowEntityId;
    }

    public void setWorkflowEntityId(Integer workflowEntityId) {
        this.workflowEntityId = workflowEntityId;
    }

    public List<WorkflowActivityPositionResultDTO> getPositionResultDTOs() {
        return positionResultDTOs;
    }

    public void setPositionResultDTOs(List<WorkflowActivityPositionResultDTO> positionResultDTOs) {
        this.positionResultDTOs = positionResultDTOs;
    }

    public ProjectParticipantDTO getSignerParticipantDTO() {
        return signerParticipantDTO;
    }

    public void setSignerParticipantDTO(ProjectParticipantDTO signerParticipantDTO) {
        this.signerParticipantDTO = signerParticipantDTO;
    }

    public String getSignaturePassword() {
        return signaturePassword;
    }

    public void setSignaturePassword(String signaturePassword) {
        this.signaturePassword = signaturePassword;
    }

    public List<WorkflowNodePositionResultOptionDTO> getPossibleResultOptions() {
        return possibleResultOptions;
    }

    public void setPossibleResultOptions(List<WorkflowNodePositionResultOptionDTO> possibleResultOptions) {
        this.possibleResultOptions = possibleResultOptions;
    }

    public Integer getWorkflowNodeId() {
        return workflowNodeId;
    }

    public void setWorkflowNodeId(Integer workflowNodeId) {
        this.workflowNodeId = workflowNodeId;
    }

    public List<WorkflowTokenDTO> getWorkflowTokens() {
        return workflowTokens;
    }

    public void setWorkflowTokens(List<WorkflowTokenDTO> workflowTokens) {
        this.workflowTokens = workflowTokens;
    }

    public List<WorkflowNodePositionDTO> getWorkflowNodePositions() {
        return workflowNodePositions;
    }

    public void setWorkflowNodePositions(List<WorkflowNodePositionDTO> workflowNodePositions) {
        this.workflowNodePositions = workflowNodePositions;
    }

}
