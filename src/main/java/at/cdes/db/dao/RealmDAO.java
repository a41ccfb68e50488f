package at.cdes.db.dao;

import at.cdes.bo.data.cycle.Realm;

import java.util.Date;
import java.util.List;

/**
 * Only getTemplatesOfType and getAllOfType fix their element type as Realm. The other List results
 * are raw, so callers cast each element.
 */
public interface RealmDAO {

    public Realm get(Integer id);

    public List getAll();

    public List getAllofProject(Integer projectId, Integer objectListId);

    /**
     * Only an upper creation bound applies here. getAllOfProjectBetween takes both bounds as
     * separate Date arguments.
     */
    public List getAllOfProjectForObjectList(Integer projectId, Integer objectListId,
        Date createdBefore);

    public List getAllOfProjectBetween(Integer projectId, Integer objectListId, Date createdAfter,
            Date createdBefore);

    public List getAllValidOfProject(Integer projectId, Integer objectListId);

    public Realm save(Realm realm);

    public Realm update(Realm realm);

    public void delete(Realm realm);

    public List<Realm> getTemplatesOfType(Integer typeId);

    public List<Realm> getAllOfType(Integer typeId);
}
