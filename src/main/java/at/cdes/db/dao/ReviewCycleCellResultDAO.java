/*
 * Offers get by id, an untyped listing, and save, update and delete for ReviewCycleCellResult
 * objects. A second get overload finds one result by cell id and document version id.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;

import java.util.List;

public interface ReviewCycleCellResultDAO {

    public ReviewCycleCellResult get(Integer id);

    public List getAll();

    public ReviewCycleCellResult save(ReviewCycleCellResult result);

    public ReviewCycleCellResult update(ReviewCycleCellResult result);

    public void delete(ReviewCycleCellResult result);

    /**
     * Both parameters are Integer, so swapping reviewCycleCellId and documentVersionId still
     * compiles.
     */
    public ReviewCycleCellResult get(Integer reviewCycleCellId, Integer documentVersionId);

}
