/*
 * Cell instances come in two forms here: the editable ReviewCycleCellInstanceImpl and the
 * ReviewCycleCellInstanceRelease snapshot. Each form has its own save, update and delete
 * overloads, and Java picks among them by argument type. Instances are listed per review cycle
 * instance id, and released ones per review cycle instance release id.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.object.ReleasedObjectList;

import java.util.List;

public interface ReviewCycleCellInstanceDAO {

    public ReviewCycleCellInstanceImpl get(Integer id);

    public List getAll(Integer reviewCycleInstanceId);

    public List getAllReleased(Integer reviewCycleInstanceReleaseId);

    public ReviewCycleCellInstanceImpl save(ReviewCycleCellInstanceImpl transientInstance);

    public ReviewCycleCellInstanceImpl merge(ReviewCycleCellInstanceImpl transientInstance);

    public ReviewCycleCellInstanceImpl update(ReviewCycleCellInstanceImpl transientInstance);

    public void delete(ReviewCycleCellInstanceImpl transientInstance);

    public ReviewCycleCellInstanceRelease getReleased(Integer instanceId);

    public ReviewCycleCellInstanceRelease save(ReviewCycleCellInstanceRelease release);

    public ReviewCycleCellInstanceRelease update(ReviewCycleCellInstanceRelease snapshot);

    public void delete(ReviewCycleCellInstanceRelease transientInstance);

    /**
     * Unlike the one-argument getReleased, this finds a release by the pair of review cycle
     * instance id and cell id. Both are Integer, so their order is not checked.
     */
    public ReviewCycleCellInstanceRelease getReleased(Integer reviewCycleInstanceId, Integer reviewCycleCellId);

    public ReviewCycleCellInstanceImpl getUnreleased(ReviewCycleInstance instance, ReviewCycleCell cell);

    public ReviewCycleCellInstanceRelease getReleasedCell(ReleasedObjectList objectList, ReviewCycleInstance instance, ReviewCycleCell cell);

}
