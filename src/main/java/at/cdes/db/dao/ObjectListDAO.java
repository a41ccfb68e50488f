/*
 * Declares the persistence operations for object lists in a working form (ObjectListImpl) and a
 * released form (ReleasedObjectList). Each form has lookup by id, save, update and delete, and
 * raw-typed queries list them by sub-project or project.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.object.ObjectListImpl;
import at.cdes.bo.data.object.ReleasedObjectList;

import java.util.List;

public interface ObjectListDAO {

    ObjectListImpl getObjectListImpl(Integer objectListId);

    ObjectListImpl save(ObjectListImpl object);

    ObjectListImpl update(ObjectListImpl object);

    /**
     * The delete, save and update overloads are picked at compile time from the argument's
     * declared type, not its runtime class.
     */
    void delete(ObjectListImpl object);

    ReleasedObjectList getReleasedObjectList(Integer releasedObjectId);

    ReleasedObjectList save(ReleasedObjectList object);

    ReleasedObjectList update(ReleasedObjectList object);

    void delete(ReleasedObjectList object);

    /**
     * The result is a raw List, so element types are not checked and callers must cast.
     */
    List getAllUnreleased(Integer subProjectId);

    List getAllReleased(Integer subProjectId);

    List getReleasedObjectListsByProject(Integer projectId);
}
