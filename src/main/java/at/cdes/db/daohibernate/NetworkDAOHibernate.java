/*
 * Data access for networks and their people, built on a Hibernate session taken from the
 * HibernateDaoSupport base class. Reads use either load, which gives back a proxy, or get, which
 * gives back null when no row exists. Saves persist the object and then read it back by its new
 * id. merge keeps the organisations, review cycles and planner templates held in a detached
 * network by copying their values aside, merging, and putting them back under their ids. The
 * person-based lookup filters the output of getAll in memory.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkPerson;
import at.cdes.bo.data.network.NetworkType;
import at.cdes.bo.data.object.ObjectPlannerDefinitionTemplate;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;

public class NetworkDAOHibernate extends HibernateDaoSupport implements NetworkDAO {

	public Network get(Integer id) {
		// load returns a proxy without querying, so a missing id fails only when the proxy is
		// first used.
		return (Network)this.getSession().load(Network.class, id);
	}

	public List getAll() {
		Criteria c = this.getSession().createCriteria(Network.class);
		// Networks come back in ascending name order. The person lookup below depends on this
		// order too.
		c.addOrder(Order.asc("name"));
		return c.list();
	}

	public Network save(Network network) {
		// save returns the generated key, and the network is then loaded again under that key.
		return get((Integer)this.getSession().save(network));
	}

	public void delete(Network network) {
		if (network == null)
			return;
		this.getSession().delete(network);
	}

	public Network save(Network newNetwork, Map map) {
		Integer pk =(Integer) this.getSession().save(newNetwork);
		return get(pk);
	}

	/**
	 * The values of the three collections are copied into plain lists before session.merge runs,
	 * then put back into the maps of the merged instance. If a collection is null, an empty list
	 * is used, so nothing is put back for it.
	 */
	public Network merge(Network network) {
		ArrayList orgs;
		if (network.getOrganisations() != null)
		    orgs = new ArrayList(network.getOrganisations().values());
        else
            orgs = new ArrayList();
		
		ArrayList rcs;
		if (network.getReviewCycles() != null)
		    rcs = new ArrayList(network.getReviewCycles().values());
		else
		    rcs = new ArrayList();
		
		ArrayList opd;
		if (network.getObjectPlannerDefinitions() != null)
		    opd = new ArrayList(network.getObjectPlannerDefinitions().values());
		else
		    opd = new ArrayList();
		
		// From here on, network refers to the managed copy that merge returned, not the argument.
		network = (Network)this.getSession().merge(network);
	
		for(Iterator i = orgs.iterator(); i.hasNext();) {
	        Organisation org = (Organisation)i.next();
	        // Putting each organisation under its own id makes a repeated entry overwrite the
	        // earlier one instead of adding a second.
	        network.getOrganisations().put(org.getId(), org);
	    }
	
		for(Iterator i = rcs.iterator(); i.hasNext(); ) {
			ReviewCycle rc = (ReviewCycle) i.next();
			network.getReviewCycles().put(rc.getId(), rc);
		}
		
		for(Iterator i = opd.iterator(); i.hasNext(); ) {
		    ObjectPlannerDefinitionTemplate o = (ObjectPlannerDefinitionTemplate) i.next();
			network.getObjectPlannerDefinitions().put(o.getId(), o);
		}
		
		// update reattaches the merged network with the maps that were just refilled.
		this.getSession().update(network);

		return network;
	}

	public List getNetworkTypes() {
		return loadAllHibernate(NetworkType.class);
	}

	public NetworkType getNetworkType(Integer id) {
		// Unlike get(Integer) above, this uses session.get, so a missing id gives null.
		return (NetworkType)this.getSession().get(NetworkType.class, id);
	}

    public NetworkPerson save(NetworkPerson np) {
        // The generated key from save is fed straight into session.get, which returns the
        // persisted instance.
        return (NetworkPerson)this.getSession().get(NetworkPerson.class, (Integer)this.getSession().save(np));
    }

    public NetworkPerson update(NetworkPerson np) {
        // The merged copy is thrown away, and the caller gets back the same instance it passed in.
        this.getSession().merge(np);
        return np;
    }
    
    public void delete(NetworkPerson np) {
        this.getSession().delete(np);
    }

	public NetworkPerson getNetworkPerson(Integer id) {
		return (NetworkPerson)this.getSession().load(NetworkPerson.class, id);
	}

	public Network update(Network network) {
		this.getSession().update(network);
		return network;
	}
	
	/**
	 * Walks every network from getAll and adds it once for each NetworkPerson whose organisation
	 * person id matches. For example, a network with two such persons appears twice in the result.
	 */
	public List getNetworksByNetworkPersonsOrgPersonId(Integer orgPersonId) {
        List res = new ArrayList();
        List networks = this.getAll();
        for(Iterator i = networks.iterator(); i.hasNext();) {
            Network network = (Network)i.next();
            // The person map's values are copied into a list before the loop walks them.
            List networkPersons = new ArrayList(network.getNetworkPersons().values());
            for(Iterator j = networkPersons.iterator(); j.hasNext();) {
                NetworkPerson networkPerson = (NetworkPerson)j.next();
                if(networkPerson.getOrganisationPerson().getId().equals(orgPersonId))
                    res.add(network);
            }
        }
        return res;
    }

}
