package at.cdes.db.dao;

import at.cdes.bo.data.project.SubProjectTypeDefault;

import java.util.List;

public interface SubProjectTypeDefaultDAO {

    public SubProjectTypeDefault get(Integer subProjectId);

    public List getAll(Integer projectId);

    public SubProjectTypeDefault save(SubProjectTypeDefault subProjectTypeDefault);

    public SubProjectTypeDefault update(SubProjectTypeDefault subProjectTypeDefault);

    public void delete(SubProjectTypeDefault subProjectTypeDefault);

    /**
     * Has no projectId argument, so unlike getAll(Integer) the call cannot narrow it to one
     * project.
     */
    List getAll();
}
