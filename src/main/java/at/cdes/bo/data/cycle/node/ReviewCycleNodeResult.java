/*
 * Defines a read-only view of one review cycle node's outcome for a document version: result
 * option, finished flag, arrival and departure dates with their active object lists, per-position
 * results and the owning cell result. It declares getters only, leaving how values are set to
 * implementations.
 */
package at.cdes.bo.data.cycle.node;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ObjectList;

import java.util.Date;
import java.util.Map;

public interface ReviewCycleNodeResult extends CdesDataObject
{

    public ReviewCycleResultOption getReviewCycleResultOption();

    public boolean isFinished();

    public ObjectList getActiveObjectListOfDocumentArrival();

    public ObjectList getActiveObjectListOfDocumentDeparture();

    public ReviewCycleNode getReviewCycleNode();

    public Map getReviewCycleNodePositionResults();

    public Date getDocumentArrivalDate();

    public Date getDocumentDepartureDate();

    public DocumentVersion getDocumentVersion();

    public ReviewCycleCellResult getReviewCycleCellResult();
}
