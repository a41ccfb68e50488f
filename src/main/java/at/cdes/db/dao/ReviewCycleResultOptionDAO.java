/*
 * Provides get by Integer id, an untyped listing, and save, update and delete for
 * ReviewCycleResultOption objects, with no merge declared.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.ReviewCycleResultOption;

import java.util.List;

public interface ReviewCycleResultOptionDAO {

    public ReviewCycleResultOption get(Integer id);

    public List getAll();

    public ReviewCycleResultOption save(ReviewCycleResultOption transientInstance);

    public ReviewCycleResultOption update(ReviewCycleResultOption transientInstance);

    public void delete(ReviewCycleResultOption transientInstance);

}
