/*
 * ReviewCycleCommentType objects are fetched by Integer id, listed through an untyped getAll, and
 * saved, updated or deleted here.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.ReviewCycleCommentType;

import java.util.List;

public interface ReviewCycleCommentTypeDAO {

    public ReviewCycleCommentType get(Integer id);

    public List getAll();

    public ReviewCycleCommentType save(ReviewCycleCommentType transientInstance);

    public ReviewCycleCommentType update(ReviewCycleCommentType transientInstance);

    public void delete(ReviewCycleCommentType transientInstance);

}
