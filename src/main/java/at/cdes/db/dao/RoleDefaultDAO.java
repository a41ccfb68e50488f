package at.cdes.db.dao;

import at.cdes.bo.data.role.RoleDefault;

import java.util.List;

/**
 * Only these five operations exist; lookups are by record id or by project.
 */
public interface RoleDefaultDAO {

    RoleDefault get(Integer id);

    List getAll(Integer projectId);

    /**
     * role is a primitive int, so it cannot be null, while projectId can.
     */
    List getAll(Integer projectId, int role);

    RoleDefault save(RoleDefault roleDefault);

    RoleDefault update(RoleDefault roleDefault);

    void delete(RoleDefault roleDefault);

}
