/*
 * Works with ReviewCyclePositionType objects: get by Integer id, an untyped getAll, and save,
 * merge, update and delete. Save, merge and update return the entity, while delete returns
 * nothing.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.ReviewCyclePositionType;

import java.util.List;

public interface ReviewCyclePositionTypeDAO {

    public ReviewCyclePositionType get(Integer id);

    public List getAll();

    public ReviewCyclePositionType save(ReviewCyclePositionType transientInstance);

    public ReviewCyclePositionType merge(ReviewCyclePositionType transientInstance);

    public ReviewCyclePositionType update(ReviewCyclePositionType transientInstance);

    public void delete(ReviewCyclePositionType transientInstance);

}
