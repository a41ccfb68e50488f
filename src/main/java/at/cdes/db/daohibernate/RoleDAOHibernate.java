/*
 * Role and RoleType data access through the inherited session. The role lists are scoped to a
 * network, and a null network means roles with no network at all, not every role.
 * getAll(networkId, projectFlag) adds a project-flag filter whose negative form asks for a range.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.role.Role;
import at.cdes.bo.data.role.RoleType;
import at.cdes.db.dao.RoleDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

/**
 * DAO zum Verwalten der Rollen.
 * 
 *
 * <p><code>RoleDAOHibernate</code> Objekte können in der 
 * jeweiligen Implementierung verwendet werden.</p>
 *
 */
public class RoleDAOHibernate extends HibernateDaoSupport 
                              implements RoleDAO
{
    @Override
    public Role get(Integer roleId)
    {
        return (Role) getSession().load(Role.class, roleId);
    }

    @SuppressWarnings("unchecked")
    public List getAll(Network net)
    {
        // For a null network the query selects roles whose network is null; otherwise it binds the
        // network's id.
        return net == null ? findHibernate("from Role where network is null") : findHibernate("from Role where network.id = ?", net.getId()) ;
    }

    /**
     * A negative project flag selects all roles whose flag is at least its
     * absolute value; flags below 7 stay below 7 in that case.
     */
    @Override
    public List getAll(Integer networkId, int projectFlag)
    {
    	// Set only by a negative flag; it switches the equality test to a lower bound.
    	boolean range = false;
    	
    	if (projectFlag < 0) {
    		range = true;
    		projectFlag = Math.abs(projectFlag);
    	}
    	
    	// Flags below 7 get an upper bound of 7 in range mode. For example, -3 becomes 3 and
    	// builds "projectFlag >= ? and projectFlag < 7", matching 3 to 6, while 3 alone builds "=
    	// ?". A flag of -8 becomes ">= 8" with no upper bound.
    	if (projectFlag < 7) {	    	
    		if (networkId == null)
            {
            	return findHibernate("from Role where network is null and projectFlag "+(range?">= ? and projectFlag < 7":"= ?"), projectFlag );
            }
            else
            {
                // load gives a possibly uninitialised proxy; only its id is bound, which equals
                // networkId.
                Network n = (Network) this.getSession().load(Network.class, networkId);
                
                return findHibernate("from Role where network.id = ? and projectFlag "+(range?">= ? and projectFlag < 7":"= ?"), new Object[] { n.getId(), projectFlag });
            }
    	} else {    		
    		if (networkId == null)
            {
            	return findHibernate("from Role where network is null and projectFlag "+(range?">= ?":"= ?"), projectFlag );
            }
            else
            {
                Network n = (Network) this.getSession().load(Network.class, networkId);
                
                return findHibernate("from Role where network.id = ? and projectFlag "+(range?">= ?":"= ?"), new Object[] { n.getId(), projectFlag });
            }
    	}
    }

    @Override
    public Role save(Role r)
    {
        // The id returned by save is passed to get, which uses load.
        return get((Integer) (this.getSession().save(r)));
    }

    @Override
    public void delete(Role role)
    {
        this.getSession().delete(role);
    }

    @Override
    public Role update(Role role)
    {
        // update reattaches the given instance to the session, so that same object is returned.
        this.getSession().update(role);
        return role;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getAll(Integer networkId)
    {
       if (networkId == null)
       {
    	   return findHibernate("from Role where network is null");
       }
       else
       {
           return findHibernate("from Role where network.id = ?",networkId);       
       }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getAllTypes()
    {
        return loadAllHibernate(RoleType.class);
    }

    @SuppressWarnings("unchecked")
	@Override
	public List getAllTypesExclusiveType(int type) {
		Criteria crit = this.getSession().createCriteria(RoleType.class);
		 
		// Keeps role types whose type differs from the argument. In SQL a null type never
		// satisfies "<>", so such rows are also left out.
		crit.add(Restrictions.ne("type", type));
		return crit.list();
	}

    @Override
    public RoleType getType(Integer typeId)
    {
        return (RoleType) getSession().get(RoleType.class, typeId);
    }

    @Override
    public RoleType save(RoleType type)
    {
        return getType((Integer) getSession().save(type));
    }

    @Override
    public Role getByMigration(Integer networkId, Integer migrationId)
    {
        Criteria crit = this.getSession().createCriteria(Role.class);
        // Both joins are inner. The role must belong to that network, and its roleDefault must
        // carry the migration reference id; more than one match makes uniqueResult throw.
        crit.createCriteria("network").add(Restrictions.idEq(networkId));
        crit.createCriteria("roleDefault").add(Restrictions.eq("migrateReferenceId",migrationId));
        return (Role) crit.uniqueResult();
    }

	@SuppressWarnings("unchecked")
	@Override
	public List getAllRoles() {
		return loadAllHibernate(Role.class);
	}
}
