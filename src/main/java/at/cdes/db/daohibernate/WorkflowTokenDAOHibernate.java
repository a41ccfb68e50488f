/*
 * Hibernate data access for workflow tokens. It covers plain create, read, update and delete
 * through the inherited session. It also runs Criteria queries that walk a token's associations
 * (its owner, the owner's workflow node, that node's workflow, the initiator, or a chain through
 * project participation to an organisation person) and match the id of the last entity reached.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.workflow.WorkflowToken;
import at.cdes.db.dao.WorkflowTokenDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class WorkflowTokenDAOHibernate extends HibernateDaoSupport implements WorkflowTokenDAO {

    @Override
    public List<WorkflowToken> getAll() {
        return loadAllHibernate(WorkflowToken.class);
    }

    @Override
    public WorkflowToken save(WorkflowToken token) {
        // Session.save returns the generated identifier, and the token is then fetched again by
        // that id through get.
        return get((Integer) getSession().save(token));
    }

    @Override
    public WorkflowToken update(WorkflowToken token) {
        getSession().update(token);
        return token;
    }

    @Override
    public WorkflowToken get(Integer id) {
        return (WorkflowToken) getSession().get(WorkflowToken.class, id);
    }

    @Override
    public void delete(WorkflowToken token) {
        getSession().delete(token);
    }

    @Override
    public List<WorkflowToken> getAllTokensOwnedByWorkflowNode(Integer workflowNodeId) {

        Criteria crit = getSession().createCriteria(WorkflowToken.class);
        // Each createCriteria on an association path adds an inner join, so tokens without an
        // owner or an owner node never match.
        crit.createCriteria("owner").createCriteria("workflowNode").add(Restrictions.idEq(workflowNodeId));

        return crit.list();
    }

    @Override
    public List<WorkflowToken> getAllTokensByOwnerPosition(Integer workflowNodePositionId) {

        Criteria crit = getSession().createCriteria(WorkflowToken.class);
        crit.createCriteria("owner").add(Restrictions.idEq(workflowNodePositionId));

        return crit.list();
    }

    @Override
    public WorkflowToken getTokenByInitiatorPosition(Integer workflowNodePositionId) {

        Criteria crit = getSession().createCriteria(WorkflowToken.class);
        crit.createCriteria("initiator").add(Restrictions.idEq(workflowNodePositionId));

        // uniqueResult yields null when no token matches and throws when more than one does.
        return (WorkflowToken) crit.uniqueResult();
    }

    @Override
    public List<WorkflowToken> getAllTokensOwnedByOrganisationPerson(Integer organisationPersonId) {

        Criteria crit = getSession().createCriteria(WorkflowToken.class);
        crit.createCriteria("owner").createCriteria("projectParticipation").createCriteria("projectParticipants")
                .createCriteria("organisationPerson").add(Restrictions.idEq(organisationPersonId));
        return crit.list();
    }

    @Override
    public boolean isWorkflowInitialized(Integer workflowId) {
        Criteria crit = getSession().createCriteria(WorkflowToken.class);
        crit.createCriteria("owner").createCriteria("workflowNode").createCriteria("workflow")
                .add(Restrictions.idEq(workflowId));
        // All matching tokens are loaded only to test whether at least one exists.
        return !crit.list().isEmpty();
    }

}
