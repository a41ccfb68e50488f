package at.cdes.db.dao;

import at.cdes.bo.data.role.RoleDefault;

import java.util.List;

/**
 * Only these five operations exist; lookups are by record id or by project.
 */
public interface RoleDefaultDAO {

    RoleDefault get(Integer id);

    List getAll(Integer networkTypeId);

    /**
     * projectFlag is a primitive int, so it cannot be null, while networkTypeId can.
     */
    List getAll(Integer networkTypeId, int projectFlag);

    RoleDefault save(RoleDefault roleDefault);

    RoleDefault update(RoleDefault roleDefault);

    void delete(RoleDefault roleDefault);

}
