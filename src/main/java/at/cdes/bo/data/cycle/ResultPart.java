/*
 * Lets an implementer hold a reference to one ReviewCycleNodeResult.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;

public interface ResultPart {
	public void setNodeResult(ReviewCycleNodeResult nodeResult);
	public ReviewCycleNodeResult getNodeResult();
}
