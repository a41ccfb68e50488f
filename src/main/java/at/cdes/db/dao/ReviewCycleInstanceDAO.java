/*
 * Review cycle instances appear in two forms: the editable ReviewCycleInstanceImpl and its
 * ReviewCycleInstanceRelease snapshot. Both are handled by parallel get, save, update and delete
 * overloads that Java selects by argument type. Instances can be listed per subproject id, per
 * ReviewCycle or per Label, and releases per ReleasedObjectList or per instance id.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.object.ReleasedObjectList;

import java.util.List;

public interface ReviewCycleInstanceDAO {

    public ReviewCycleInstanceImpl get(Integer id);

    public List getAll(Integer subProjectId);

    public ReviewCycleInstanceImpl save(ReviewCycleInstanceImpl transientInstance);

    public ReviewCycleInstanceImpl update(ReviewCycleInstanceImpl transientInstance);

    public void delete(ReviewCycleInstanceImpl transientInstance);

    public ReviewCycleInstanceRelease getReleased(Integer id);

    public ReviewCycleInstanceRelease save(ReviewCycleInstanceRelease release);

    public ReviewCycleInstanceRelease update(ReviewCycleInstanceRelease snapshot);

    public void delete(ReviewCycleInstanceRelease releasedBaselineJoin);

    /**
     * Both parameters are Integer, so swapping releasedObjectListId and reviewCycleInstanceId
     * still compiles.
     */
    public ReviewCycleInstanceRelease getReleased(Integer releasedObjectListId, Integer reviewCycleInstanceId);

    public List<ReviewCycleInstanceImpl> getAll(ReviewCycle cycle);

    public List<ReviewCycleInstanceImpl> getAllForLabel(Label label);

    public List<ReviewCycleInstanceRelease> getAllReleased(ReleasedObjectList objectList);

    /**
     * Takes the id of a ReviewCycleInstanceImpl and returns its releases as a typed list. By
     * contrast, the Integer taken by getAll(Integer) is a subproject id.
     */
    public List<ReviewCycleInstanceRelease> getAllReleased(Integer reviewCycleInstanceImplId);

}
