/*
 * Hibernate data access for consortia, which are organisations flagged consortiumHead, with
 * filters by name prefix and by network membership. merge carries the network map over to the
 * managed instance and delete clears it before the row is removed. Finders build Criteria on the
 * current session.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.db.dao.ConsortiumDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ConsortiumDAOHibernate extends HibernateDaoSupport implements
        ConsortiumDAO
{
    @Override
    public Organisation get(final Integer id)
    {
        return (Organisation) getSession().load(Organisation.class, id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getAll(final Integer networkId, final Integer networkMemberId,
            final String filter)
    {
        Criteria crit = getSession().createCriteria(Organisation.class).add(
                Restrictions.eq("consortiumHead", true));

        if (filter != null)
        {
            // A prefix match: filter "Ab" becomes LIKE "Ab%", and wildcard characters inside
            // filter pass through unescaped.
            crit.add(Restrictions.like("name", filter + "%"));
        }

        // return only consortia of this network
        if (networkId != null)
        {
            crit.createCriteria("networks").add(Restrictions.idEq(networkId));
        }
        // return only consortia of networks a certain organisation is member of
        else if (networkMemberId != null)
        {
            // Applies only when networkId is null. A consortium sharing several networks with that
            // organisation yields one row per network, so the distinct transformer collapses them.
            crit.createCriteria("networks").createCriteria("organisations").add(Restrictions.idEq(networkMemberId));
            crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        }

        return crit.list();
    }

    @Override
    public Organisation save(final Organisation cons)
    {
        Integer id = (Integer) (getSession().save(cons));
        return get(id);
    }

    @Override
    public void delete(final Organisation cons)
    {
        // detach the networks before deleting
        cons.setNetworks(null);
        // Merging first yields a managed instance, with its network map now null, so delete acts
        // on an attached object.
        getSession().delete(getSession().merge(cons));
    }

    @Override
    public Organisation merge(Organisation cons)
    {
        // keep a copy of the networks before merging
        ArrayList<Network> networks = new ArrayList<Network>(cons.getNetworks().values());
        
        // The networks are copied first because merge returns a different managed instance; they
        // are put back into its map by id, and update then reattaches it.
        cons = (Organisation) getSession().merge(cons);
        
        // put the networks back on the merged instance
        for (Network net : networks)
        {
            cons.getNetworks().put(net.getId(), net);
        }
        
        getSession().update(cons);
        return cons;
    }
    
    @Override
    public List<Organisation> getOtherNetworksAllConsortiums(final Integer networkId, final String filter) 
    {
        Criteria crit = getSession().createCriteria(Organisation.class).add(
                Restrictions.eq("consortiumHead", true));

        if (filter != null)
        {
            crit.add(Restrictions.like("name", filter + "%"));
        }

        // return only consortia from networks except a given network
        if (networkId != null)
        {
            // Keeps consortia linked to at least one network other than networkId, so a consortium
            // in that network and another one still appears.
            crit.createCriteria("networks").add(Restrictions.not(Restrictions.idEq(networkId)));
        }
        
        crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        
        return crit.list();
    }
    
    @Override
    public Organisation update(final Organisation cons) 
    {
        getSession().update(cons);
        // After update the object is in the session, so get returns that same instance for its id.
        return (Organisation) getSession().get(Organisation.class, cons.getId());
    }
}
