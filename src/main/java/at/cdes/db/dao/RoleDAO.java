/*
 * Manages Role objects, found by id or by network and migration ids, or listed per network with an
 * optional int project flag. RoleType objects have get, save and listings but no update or delete
 * here.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.role.Role;
import at.cdes.bo.data.role.RoleType;

import java.util.List;

public interface RoleDAO {

    public Role get(Integer id);

    public Role getByMigration(Integer networkId, Integer migrationId);

    public List getAll(Integer networkId);

    /**
     * projectFlag is a primitive int, so a null Integer argument throws NullPointerException
     * on unboxing.
     */
    public List getAll(Integer networkId, int projectFlag);

    public Role save(Role role);

    public Role update(Role role);

    public void delete(Role role);

    public List getAllTypes();

    /**
     * Takes a primitive int role type id, while getType takes an Integer id.
     */
    public List getAllTypesExclusiveType(int exclusiveRoleTypeId);

    public RoleType getType(Integer id);

    public RoleType save(RoleType roleType);

    public List getAllRoles();

}
