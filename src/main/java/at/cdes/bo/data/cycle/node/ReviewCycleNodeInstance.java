/*
 * Defines the contract for a runtime occurrence of a ReviewCycleNode inside a
 * ReviewCycleCellInstance, with two durations (duration and durationMin), a free flag and raw maps
 * of positions and pending document versions; only the pending-versions map has a getter without a
 * matching setter.
 */
package at.cdes.bo.data.cycle.node;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;

import java.util.Map;

public interface ReviewCycleNodeInstance extends CdesDataObject {

    public int getDuration();

    public void setDuration(int duration);
    
    public int getDurationMin();

    public void setDurationMin(int durationMin);
    
    public ReviewCycleCellInstance getReviewCycleCellInstance();

    public void setReviewCycleCellInstance(ReviewCycleCellInstance reviewCycleCellInstance);

    public ReviewCycleNode getReviewCycleNode();

    public void setReviewCycleNode(ReviewCycleNode reviewCycleNode);

    public Map getReviewCyclePositions();

    public void setReviewCyclePositions(Map reviewCyclePositions);

    public Map getPendingDocumentVersions();

    public boolean isFree();

    public void setFree(boolean free);
}
