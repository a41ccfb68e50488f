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

    public List getAllofProject(Integer projectId, Integer typeId);

    /**
     * A single date, the release of the object list, is checked against each realm's validity
     * here. getAllOfProjectBetween takes both bounds of a range as separate Date arguments.
     */
    public List getAllOfProjectForObjectList(Integer projectId, Integer typeId,
        Date objectListReleased);

    public List getAllOfProjectBetween(Integer projectId, Integer typeId, Date from,
            Date until);

    public List getAllValidOfProject(Integer projectId, Integer typeId);

    public Realm save(Realm realm);

    public Realm update(Realm realm);

    public void delete(Realm realm);

    public List<Realm> getTemplatesOfType(Integer typeId);

    public List<Realm> getAllOfType(Integer typeId);
}
