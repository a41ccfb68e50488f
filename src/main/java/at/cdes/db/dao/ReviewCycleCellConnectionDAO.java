/*
 * Looks up ReviewCycleCellConnection objects by Integer id, lists them all as an untyped List, and
 * saves, updates or deletes them.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;

import java.util.List;

public interface ReviewCycleCellConnectionDAO {

    public ReviewCycleCellConnection get(Integer id);

    public List getAll();

    public ReviewCycleCellConnection save(ReviewCycleCellConnection connection);

    public ReviewCycleCellConnection update(ReviewCycleCellConnection connection);

    public void delete(ReviewCycleCellConnection connection);
}
