/*
 * Gets ReviewCycleNode objects by id, lists them, saves, updates and deletes them, and lists those
 * matching an Integer position type.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.node.ReviewCycleNode;

import java.util.List;

public interface ReviewCycleNodeDAO {

    public ReviewCycleNode get(Integer id);

    public List getAll();

    public List getByPositionType(Integer positionType);

    public ReviewCycleNode save(ReviewCycleNode node);

    public ReviewCycleNode update(ReviewCycleNode node);

    public void delete(ReviewCycleNode node);
}
