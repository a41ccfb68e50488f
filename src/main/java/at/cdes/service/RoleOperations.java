package at.cdes.service;

import at.cdes.bo.data.role.Role;
import at.cdes.bo.data.role.RoleDefault;
import at.cdes.bo.data.role.RoleType;

import java.util.List;

public interface RoleOperations {

	/**
	 * @param projectId
	 *            If projectId is null, all roles of all projects are returned.
	 *            Otherwise returns all roles of project.
	 * @return a list of {@link Role} objects
	 */
	List getAll( Integer projectId );
	Role get( Integer id );
	Role insertRole( Role role );
	Role updateRole( Role role );
	void deleteRole( Role role );
	/**
	 * Only the role id is passed, not the Role, and the changes come as a raw List whose element
	 * type is not checked at compile time.
	 */
	Role updateRoleActionRules( Integer id, List changes );

	List getContexts();

	List getRoleTypes();
	List getReviewRoleTypes();
	RoleType getRoleType( Integer id );
	List getDefaultRoles(Integer projectId);
	RoleDefault getRoleDefault( Integer id );
	RoleDefault insertRoleDefault( RoleDefault defaultRole );
	RoleDefault updateRoleDefault( RoleDefault defaultRole );
	void deleteRoleDefault( RoleDefault defaultRole );
	RoleDefault updateRoleDefaultActionRules( Integer id, List changes );
	
	/**
	 * Deletability is reported as a boolean; deleteRoleDefault itself declares no checked
	 * exception.
	 */
	boolean checkRoleDefaultDeletable(Integer roleDefaultId);

}
