/*
 * Hibernate data access for object planner definitions, their templates, and the position
 * definitions and position templates that go with them, all through the session from getSession().
 * Saves read the new row back by its generated Integer key, and most updates merge the argument
 * and then return it unchanged. The template update also carries the template's network map across
 * the merge. Only one method builds a query, the definition lookup by project.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ObjectPlannerDefinition;
import at.cdes.bo.data.object.ObjectPlannerDefinitionTemplate;
import at.cdes.bo.data.object.ObjectPlannerPositionDefinition;
import at.cdes.bo.data.object.ObjectPlannerPositionDefinitionTemplate;
import at.cdes.db.dao.ObjectPlannerDefinitionDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ObjectPlannerDefinitionDAOHibernate extends HibernateDaoSupport implements ObjectPlannerDefinitionDAO {

    public ObjectPlannerDefinitionTemplate getObjectPlannerDefinitionTemplate(Integer id) {
        return (ObjectPlannerDefinitionTemplate) getSession().get(ObjectPlannerDefinitionTemplate.class, id);
    }

    @Override
    public List<ObjectPlannerDefinitionTemplate> getAllObjectPlannerDefinitionTemplates() {
        return loadAllHibernate(ObjectPlannerDefinitionTemplate.class);
    }

    public ObjectPlannerDefinitionTemplate save(ObjectPlannerDefinitionTemplate cons) {
        return getObjectPlannerDefinitionTemplate((Integer) getSession().save(cons));
    }

    /**
     * Merges the template and re-adds its networks to the merged instance before updating it.
     */
    public ObjectPlannerDefinitionTemplate update(ObjectPlannerDefinitionTemplate cons) {
        // Copies the networks out before merging; a null map on the argument gives an empty copy,
        // so the loop below then does nothing.
        ArrayList<Network> networks = cons.getNetworks() != null ? new ArrayList<Network>(cons.getNetworks().values()) : new ArrayList<Network>();
        // merge returns the session's persistent instance, so cons is reassigned and the remaining
        // steps act on that instance.
        cons = (ObjectPlannerDefinitionTemplate) getSession().merge(cons);
        // Each network is put under its id, so an entry that already has that id is replaced, not
        // duplicated.
        for (Network net : networks)
            cons.getNetworks().put(net.getId(), net);
        // Reattaches the merged instance, now holding the copied networks, and returns it instead
        // of the caller's object.
        getSession().update(cons);
        return cons;
    }

    public void delete(ObjectPlannerDefinitionTemplate cons) {
        getSession().delete(cons);
    }


    public void delete(ObjectPlannerDefinition cons) {
        getSession().delete(cons);
    }

    @Override
    public ObjectPlannerDefinition getObjectPlannerDefinitionByProject(Integer projectId) {
        Criteria crit = getSession().createCriteria(ObjectPlannerDefinition.class);
        crit.createCriteria("project")
                .add(Restrictions.idEq(projectId));
        // There is no ordering, so if several definitions belong to one project the returned one
        // is not fixed; no match gives null.
        List<ObjectPlannerDefinition> result = crit.list();
        return (result.size() > 0) ? result.get(0) : null;
    }


    @Override
    public ObjectPlannerDefinition getObjectPlannerDefinition(Integer id) {
        return (ObjectPlannerDefinition) getSession().get(ObjectPlannerDefinition.class, id);
    }

    @Override
    public ObjectPlannerDefinition save(ObjectPlannerDefinition cons) {
        return getObjectPlannerDefinition((Integer) getSession().save(cons));
    }


    public ObjectPlannerPositionDefinitionTemplate getObjectPlannerPositionDefinitionTemplate(Integer id) {
        return (ObjectPlannerPositionDefinitionTemplate) getSession().get(ObjectPlannerPositionDefinitionTemplate.class, id);
    }

    @Override
    public ObjectPlannerPositionDefinitionTemplate save(ObjectPlannerPositionDefinitionTemplate cons) {
        return getObjectPlannerPositionDefinitionTemplate((Integer) getSession().save(cons));
    }

    @Override
    public ObjectPlannerPositionDefinitionTemplate update(ObjectPlannerPositionDefinitionTemplate cons) {
        // The instance produced by merge is discarded and the argument is returned as passed.
        getSession().merge(cons);
        return cons;
    }

    public void delete(ObjectPlannerPositionDefinitionTemplate cons) {
        getSession().delete(cons);
    }

    /**
     * Position entries
     */

    @Override
    public ObjectPlannerPositionDefinition getObjectPlannerPositionDefinition(Integer id) {
        return (ObjectPlannerPositionDefinition) getSession().get(ObjectPlannerPositionDefinition.class, id);
    }

    @Override
    public ObjectPlannerPositionDefinition save(ObjectPlannerPositionDefinition cons) {
        return getObjectPlannerPositionDefinition((Integer) getSession().save(cons));
    }

    @Override
    public ObjectPlannerPositionDefinition update(ObjectPlannerPositionDefinition cons) {
        getSession().merge(cons);
        return cons;
    }

    @Override
    public void delete(ObjectPlannerPositionDefinition cons) {
        getSession().delete(cons);
    }

    @Override
    public ObjectPlannerDefinition update(ObjectPlannerDefinition cons) {
        getSession().merge(cons);
        return cons;
    }
}
