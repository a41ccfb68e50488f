/*
 * Covers ReviewCycleEntryResult objects and their ReviewCycleEntryStatementResult entries, which
 * share the overloaded save. The entries are fetched and removed through getStatementResult and
 * deleteStatementResult. Results can also be found by a document version id or listed per network
 * id.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCycleEntryStatementResult;

import java.util.List;

public interface ReviewCycleEntryResultDAO {

    public ReviewCycleEntryResult get(Integer id);

    public ReviewCycleEntryResult save(ReviewCycleEntryResult result);

    public ReviewCycleEntryResult getByDocumentVersion(Integer id);

    public ReviewCycleEntryStatementResult getStatementResult(Integer id);

    public ReviewCycleEntryStatementResult save(ReviewCycleEntryStatementResult result);

    public void deleteStatementResult(ReviewCycleEntryStatementResult result);

    public void delete(ReviewCycleEntryResult result);

    public ReviewCycleEntryResult update(ReviewCycleEntryResult result);

    public List getAll();

    public List getAllByNetwork(Integer networkId);
}
