/*
 * Handles ReviewCycleNodeResult objects, found by id or by a ReviewCycleNode and DocumentVersion
 * pair, either as one result or as an untyped list. It also lists results between two dates and
 * returns a typed ReviewCycleNodeResultImpl list for a version, and evict takes a single result.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.DocumentVersion;

import java.util.Date;
import java.util.List;

public interface ReviewCycleNodeResultDAO {

    public ReviewCycleNodeResult get(Integer id);

    public List getAll();

    public ReviewCycleNodeResult save(ReviewCycleNodeResult result);

    public ReviewCycleNodeResult update(ReviewCycleNodeResult result);

    public void delete(ReviewCycleNodeResult result);

    public ReviewCycleNodeResult get(ReviewCycleNode node, DocumentVersion version);

    public List getAllFinishedWithinTime(Date from, Date to);

    public void evict(ReviewCycleNodeResult result);

    public List getAll(ReviewCycleNode node, DocumentVersion version);

    public List<ReviewCycleNodeResultImpl> getAllSortedByPosition(DocumentVersion version);
}
