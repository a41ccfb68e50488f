/*
 * Persists workflow node positions through the current Hibernate session and runs two lookups. One
 * finds the positions of a single node that are assigned to a given organisation person; the other
 * finds the positions of a project through their project participation.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.workflow.WorkflowNodePosition;
import at.cdes.db.dao.WorkflowNodePositionDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class WorkflowNodePositionDAOHibernate extends HibernateDaoSupport implements WorkflowNodePositionDAO {

    @Override
    public List<WorkflowNodePosition> getAll() {
        return loadAllHibernate(WorkflowNodePosition.class);
    }

    @Override
    public WorkflowNodePosition save(WorkflowNodePosition workflowNodePosition) {
        // save returns the new id, which get uses to return the session's instance.
        return get((Integer) getSession().save(workflowNodePosition));
    }

    @Override
    public WorkflowNodePosition update(WorkflowNodePosition workflowNodePosition) {
        // update reattaches this very instance, so the argument itself is returned.
        getSession().update(workflowNodePosition);
        return workflowNodePosition;
    }

    @Override
    public WorkflowNodePosition merge(WorkflowNodePosition workflowNodePosition) {
        // The caller gets back the managed copy returned by the merge, not its own detached
        // instance.
        return (WorkflowNodePosition) getSession().merge(workflowNodePosition);
    }

    @Override
    public WorkflowNodePosition get(Integer id) {
        return (WorkflowNodePosition) getSession().get(WorkflowNodePosition.class, id);
    }

    @Override
    public void delete(WorkflowNodePosition workflowNodePosition) {
        getSession().delete(workflowNodePosition);
    }

    @Override
    public List<WorkflowNodePosition> getPositionsForNode(Integer workflowNodeId, Integer organisationPersonId) {
        Criteria crit = getSession().createCriteria(WorkflowNodePosition.class);
        // The node join and the person join are both inner joins, so positions without a project
        // participation never appear.
        crit.createCriteria("workflowNode").add(Restrictions.idEq(workflowNodeId));
        // The join over the participants collection returns one row per matching participant.
        // Repeated positions are reduced to one by the distinct root result.
        crit.createCriteria("projectParticipation").createCriteria("projectParticipants").createCriteria("organisationPerson")
                .add(Restrictions.idEq(organisationPersonId));
        crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

        return crit.list();
    }

    @Override
    public List<WorkflowNodePosition> getPositionsForProject(Integer projectId) {
        Criteria crit = getSession().createCriteria(WorkflowNodePosition.class);
        // The inner join through projectParticipation leaves out positions that have no
        // participation, and an unknown project id gives an empty list.
        crit.createCriteria("projectParticipation").createCriteria("project").add(Restrictions.idEq(projectId));
        return crit.list();
    }

}
