/*
 * Handles ReviewCycle objects, offering merge alongside save and update. It also saves and merges
 * DocumentNumberVersionPart objects, which have no get or delete in this interface.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.number.DocumentNumberVersionPart;

import java.util.List;

public interface ReviewCycleDAO {

    public ReviewCycle get(Integer id);

    public List getAll();

    public ReviewCycle save(ReviewCycle transientInstance);

    public ReviewCycle merge(ReviewCycle transientInstance);

    public ReviewCycle update(ReviewCycle transientInstance);

    public void delete(ReviewCycle transientInstance);

    public DocumentNumberVersionPart saveDocumentNumberVersionPart(DocumentNumberVersionPart vp);

    public DocumentNumberVersionPart mergeDocumentNumberVersionPart(DocumentNumberVersionPart vp);

}
