/*
 * Handles ReviewCycleCell objects and the ReviewCycleEntryConditionImpl looked up by a cell id.
 * Cells can be listed all together or by review cycle id. Both cells and entry conditions offer
 * save and merge, while only cells have update and delete.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleEntryConditionImpl;

import java.util.List;

public interface ReviewCycleCellDAO {

    public ReviewCycleCell get(Integer id);

    public List getAll();

    public List getAll(Integer reviewCycleId);

    public ReviewCycleCell save(ReviewCycleCell transientInstance);

    public ReviewCycleCell merge(ReviewCycleCell transientInstance);

    public ReviewCycleCell update(ReviewCycleCell transientInstance);

    public void delete(ReviewCycleCell transientInstance);

    public ReviewCycleEntryConditionImpl getEntryCondition(Integer cellId);

    public ReviewCycleEntryConditionImpl saveEntryCondition(
            ReviewCycleEntryConditionImpl condition);

    public ReviewCycleEntryConditionImpl mergeEntryCondition(
            ReviewCycleEntryConditionImpl condition);

}
