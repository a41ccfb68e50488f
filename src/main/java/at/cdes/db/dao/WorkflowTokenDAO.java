/*
 * Declares persistence of WorkflowToken records and queries for tokens by owning node, owner
 * position, initiator position and organisation person.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.workflow.WorkflowToken;

import java.util.List;

public interface WorkflowTokenDAO {

    public List<WorkflowToken> getAll();

    public WorkflowToken save(WorkflowToken workflowToken);

    public WorkflowToken update(WorkflowToken workflowToken);

    public WorkflowToken get(Integer id);

    public void delete(WorkflowToken workflowToken);

    public List<WorkflowToken> getAllTokensOwnedByWorkflowNode(Integer nodeId);

    public List<WorkflowToken> getAllTokensByOwnerPosition(Integer positionId);

    /**
     * Returns a single token for an initiator position, unlike the list-returning owner queries.
     */
    public WorkflowToken getTokenByInitiatorPosition(Integer initiatorPositionId);

    public List<WorkflowToken> getAllTokensOwnedByOrganisationPerson(Integer organisationPersonId);

    /**
     * Answers with a boolean for a workflow id rather than returning its tokens.
     */
    public boolean isWorkflowInitialized(Integer workflowId);
}
