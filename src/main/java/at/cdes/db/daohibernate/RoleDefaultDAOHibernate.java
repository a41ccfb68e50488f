/*
 * RoleDefault data access. Lists are scoped by network type, with null meaning role defaults that
 * have no network type, optionally narrowed to an exact project flag.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.role.RoleDefault;
import at.cdes.db.dao.RoleDefaultDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class RoleDefaultDAOHibernate extends HibernateDaoSupport implements RoleDefaultDAO {

	@Override
	public RoleDefault get(Integer id) {
		return (RoleDefault) this.getSession().load(RoleDefault.class, id);
	}

	@Override
	public List getAll(Integer networkTypeId) {
		if (networkTypeId == null)
        {
        	// A null id selects defaults without a network type instead of all defaults.
        	return findHibernate("from RoleDefault where networkType is null");
        }
        else
        {
        	return findHibernate("from RoleDefault where networkType.id = ?",networkTypeId);
        }		
	}

	@Override
	public List getAll(Integer networkTypeId, int projectFlag) {
		if (networkTypeId == null)
        {
        	// Unlike RoleDAOHibernate, the project flag is always compared for equality here;
        	// negative values are not turned into a range.
        	return findHibernate("from RoleDefault where networkType is null and projectFlag = ?", projectFlag );
        }
        else
        {
        	return findHibernate("from RoleDefault where networkType.id = ? and projectFlag = ?", new Object[] { networkTypeId, projectFlag });        
        }        
	}
	
	@Override
	public RoleDefault save(RoleDefault role) {
		return this.get((Integer)this.getSession().save(role));
	}

	@Override
	public void delete(RoleDefault roleDefault) {
		this.getSession().delete(roleDefault);   
	}

	@Override
	public RoleDefault update(RoleDefault roleDefault) {
		// The stored entity is loaded first, and only the five fields below are copied onto it.
		// Any other state of the argument does not reach the database.
		RoleDefault updateRole = this.get(roleDefault.getId());
		
		updateRole.setContextDefaultRole(roleDefault.isContextDefaultRole());
		updateRole.setDescription(roleDefault.getDescription());
		updateRole.setName(roleDefault.getName());		
		updateRole.setProjectFlag(roleDefault.getProjectFlag());
		updateRole.setRoleType(roleDefault.getRoleType());		
		
		// The value merge returns is discarded, and the argument, not updateRole, is returned to
		// the caller.
		this.getSession().merge(updateRole);
		return roleDefault;
	}
}
