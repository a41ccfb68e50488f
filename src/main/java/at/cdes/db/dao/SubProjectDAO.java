/*
 * Declares reading, persistence and listing of SubProject records. getAll is scoped by a project
 * id and an activeOnly flag, and getByType lists by an id.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.project.SubProject;

import java.util.List;

public interface SubProjectDAO {

    public SubProject get(Integer subProjectId);

    public List getAll(Integer projectId, boolean activeOnly);

    public SubProject save(SubProject subProject);

    public SubProject update(SubProject subProject);

    public void delete(SubProject subProject);

    public List getByType(Integer id);
}
