/*
 * Provides get by Integer id, an untyped getAll, and save, update and delete for
 * ReviewCycleCommentOption objects. Save and update return the entity.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.ReviewCycleCommentOption;

import java.util.List;

public interface ReviewCycleCommentOptionDAO {

    public ReviewCycleCommentOption get(Integer id);

    public List getAll();

    public ReviewCycleCommentOption save(ReviewCycleCommentOption transientInstance);

    public ReviewCycleCommentOption update(ReviewCycleCommentOption transientInstance);

    public void delete(ReviewCycleCommentOption transientInstance);

}
