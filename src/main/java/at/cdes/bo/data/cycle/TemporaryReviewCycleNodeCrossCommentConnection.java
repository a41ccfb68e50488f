/*
 * Pairs a review cycle node with a current and an initial selection flag. The constructor sets
 * both flags to the same value, and setSelected changes only the current one. A difference between
 * isSelected and isWasSelected therefore shows that the selection changed since construction,
 * unless setWasSelected was called.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.cycle.node.ReviewCycleNode;

import java.io.Serializable;

public class TemporaryReviewCycleNodeCrossCommentConnection implements Serializable {
    private static final long serialVersionUID = 1L;

    private ReviewCycleNode node;
    private boolean isSelected;
    private boolean wasSelected;

    public TemporaryReviewCycleNodeCrossCommentConnection(ReviewCycleNode reviewCycleNode, boolean selected) {
        this.node = reviewCycleNode;
        this.wasSelected = selected;
        this.isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public ReviewCycleNode getNode() {
        return node;
    }

    public void setNode(ReviewCycleNode node) {
        this.node = node;
    }

    public boolean isWasSelected() {
        return wasSelected;
    }

    public void setWasSelected(boolean wasSelected) {
        this.wasSelected = wasSelected;
    }


}
