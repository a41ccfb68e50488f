/*
 * Stores and fetches ReviewCycleCellConnectionResult objects, found by id or by a source or
 * destination document version id, along with their ReviewCycleCellConnectionStatementResult
 * children. The children share the overloaded save but are read and removed through
 * getStatementResult and deleteStatementResult. The list methods return untyped Lists, so element
 * types are not checked at compile time.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionStatementResult;

import java.util.List;

public interface ReviewCycleCellConnectionResultDAO {

    public ReviewCycleCellConnectionResult get(Integer id);

    /**
     * This method and getBySourceDocumentVersion each take a version id and return a single result
     * rather than a list.
     */
    public ReviewCycleCellConnectionResult getByDestinationDocumentVersion(Integer versionId);

    public ReviewCycleCellConnectionResult getBySourceDocumentVersion(Integer versionId);

    public List getAll();

    public ReviewCycleCellConnectionResult save(ReviewCycleCellConnectionResult result);

    public ReviewCycleCellConnectionResult update(ReviewCycleCellConnectionResult result);

    public void delete(ReviewCycleCellConnectionResult result);

    public ReviewCycleCellConnectionStatementResult getStatementResult(Integer id);

    public ReviewCycleCellConnectionStatementResult save(
            ReviewCycleCellConnectionStatementResult result);

    public List getAllPointingToDocumentVersion(Integer documentVersionId);

    public void deleteStatementResult(ReviewCycleCellConnectionStatementResult result);

    public List getAllByNetwork(Integer networkId);
}
