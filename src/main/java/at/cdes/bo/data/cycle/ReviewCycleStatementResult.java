package at.cdes.bo.data.cycle;

import at.cdes.bo.data.CdesDataObject;

/**
 * Exposes the result option, comment and realm of a statement. Of these, only the result option
 * can be changed through this interface.
 */
public interface ReviewCycleStatementResult extends CdesDataObject {

    /**
     * Gets the review cycle result option.
     *
     * @return the review cycle result option
     */
    public ReviewCycleResultOption getReviewCycleResultOption();

    /**
     * Gets the comment.
     *
     * @return the comment
     */
    public String getComment();

    /**
     * Gets the realm.
     *
     * @return the realm
     */
    public Realm getRealm();

    /**
     * Sets the review cycle result option.
     *
     * @param reviewCycleResultOption the new review cycle result option
     */
    public void setReviewCycleResultOption(ReviewCycleResultOption reviewCycleResultOption);

}
