/*
 * Declares the runtime instance of a review cycle cell within a review cycle instance: its
 * duration, its cell definition, its node instances and free node instances, and start-cell and
 * final-cell flags. Its lookups mirror those on ReviewCycleCell (by node id, next node, first and
 * last, position sort and node position) but return node instances.
 * ReviewCycleCellCodeNameComparator unwraps instances through getReviewCycleCell to sort them by
 * the cell's code and name.
 */
package at.cdes.bo.data.cycle.cell;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;

import java.util.List;
import java.util.Map;

public interface ReviewCycleCellInstance extends CdesDataObject {

    public int getDuration();

    public void setDuration(int duration);

    public ReviewCycleCell getReviewCycleCell();

    public void setReviewCycleCell(ReviewCycleCell reviewCycleCell);

    public ReviewCycleInstance getReviewCycleInstance();

    public void setReviewCycleInstance(ReviewCycleInstance reviewCycleInstance);

    public Map getReviewCycleNodeInstances();

    public void setReviewCycleNodeInstances(Map reviewCycleNodeInstances);

    public boolean isStartCell();

    public void setStartCell(boolean bStartCell);

    public ReviewCycleNodeInstance getNodeInstance(Integer nodeId);

    public ReviewCycleNodeInstance getNextNodeInstance(ReviewCycleNodeInstance actualNode);

    public List getReviewCycleNodeInstancesSortedByPosition();

    public ReviewCycleNodeInstance getFirstNodeInstance();

    public ReviewCycleNodeInstance getLastReviewCycleNodeInstance();

    public Map getFreeReviewCycleNodeInstances();

    public void setFreeReviewCycleNodeInstances(Map freeReviewCycleNodeInstances);

    public ReviewCycleNodeInstance getFirstFreeReviewCycleNodeInstance();

    /**
     * Takes a primitive int position, like ReviewCycleCell.getReviewCycleNodeByPosition.
     */
    public ReviewCycleNodeInstance getNodeInstanceByNodePosition(int nodePosition);

    public boolean isProjectsAllowedFinalReviewCycleCell();

    public void setProjectsAllowedFinalReviewCycleCell(boolean projectsAllowedFinalReviewCycleCell);

}
