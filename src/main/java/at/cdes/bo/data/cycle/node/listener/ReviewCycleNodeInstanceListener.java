/*
 * Links a ReviewCycleNodeListener to the ReviewCycleNodeInstance it runs for, with setters for
 * both links, an untyped reference object and a flag telling whether execution is allowed while
 * unreleased.
 */
package at.cdes.bo.data.cycle.node.listener;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;

public interface ReviewCycleNodeInstanceListener extends CdesDataObject
{
	public boolean isUnreleasedExecutionAllowed();
	
    public ReviewCycleNodeInstance getReviewCycleNodeInstance();

    public void setReviewCycleNodeInstance(ReviewCycleNodeInstance reviewCycleNodeInstance);

    public ReviewCycleNodeListener getReviewCycleNodeListener();

    public void setReviewCycleNodeListener(ReviewCycleNodeListener reviewCycleNodeListener);

    Object getReference();
}
