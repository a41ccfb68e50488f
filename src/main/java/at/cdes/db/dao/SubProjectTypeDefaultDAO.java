package at.cdes.db.dao;

import at.cdes.bo.data.project.SubProjectTypeDefault;

import java.util.List;

public interface SubProjectTypeDefaultDAO {

    public SubProjectTypeDefault get(Integer id);

    public List getAll(Integer networkTypeId);

    public SubProjectTypeDefault save(SubProjectTypeDefault subProjectTypeDefault);

    public SubProjectTypeDefault update(SubProjectTypeDefault subProjectTypeDefault);

    public void delete(SubProjectTypeDefault subProjectTypeDefault);

    /**
     * Has no networkTypeId argument, so unlike getAll(Integer) the call cannot narrow it to one
     * network type.
     */
    List getAll();
}
