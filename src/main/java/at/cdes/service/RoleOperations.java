package at.cdes.service;

import at.cdes.bo.data.role.Role;
import at.cdes.bo.data.role.RoleDefault;
import at.cdes.bo.data.role.RoleType;

import java.util.List;

public interface RoleOperations {

	/**
	 * @param networkId
	 *            If networkId is null, the roles of no network are returned.
	 *            Otherwise returns all roles of the network.
	 * @return a list of {@link Role} objects
	 */
	List getAll( Integer networkId );
	Role get( Integer id );
	Role insertRole( Role role );
	Role updateRole( Role role );
	void deleteRole( Role role );
	/**
	 * Only the role id is passed, not the Role, and the rules come as a raw List whose element
	 * type is not checked at compile time.
	 */
	Role updateRoleActionRules( Integer id, List all );

	List getContexts();

	List getRoleTypes();
	List getReviewRoleTypes();
	RoleType getRoleType( Integer id );
	List getDefaultRoles(Integer networkTypeId);
	RoleDefault getRoleDefault( Integer id );
	RoleDefault insertRoleDefault( RoleDefault defaultRole );
	RoleDefault updateRoleDefault( RoleDefault defaultRole );
	void deleteRoleDefault( RoleDefault defaultRole );
	RoleDefault updateRoleDefaultActionRules( Integer id, List all );
	
	/**
	 * Deletability is reported as a boolean; deleteRoleDefault itself declares no checked
	 * exception.
	 */
	boolean checkRoleDefaultDeletable(Integer roleDefaultId);

}
