/*
 * Serializable record of one reviewer's verdict: the reviewer, an optional proxy name, the realm,
 * a date, a free-text comment, the result string and an overridden-task flag. An instance is
 * either built empty and filled through setters, or built complete through the seven-argument
 * constructor. Neither path validates or copies anything, so the Date and realm objects stay
 * shared with whoever supplied or reads them.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;

public class ReviewHistoryReviewResultDTO implements Serializable {

    private static final long serialVersionUID = -8609304149593071484L;

    private String reviewerName;
    /**
     * Second name stored next to the reviewer's own; nothing requires it, so it may stay null.
     */
    private String reviewerProxyName;
    private RealmDTO realm;
    /**
     * Stored as the mutable Date passed in; altering that object later also changes the date this
     * record reports.
     */
    private Date date;
    private String comment;
    private String result;
    /**
     * Primitive, so it is false after the no-argument constructor until setOverriddenTask changes
     * it.
     */
    private boolean overriddenTask;
    
    public ReviewHistoryReviewResultDTO() {}
    
    public ReviewHistoryReviewResultDTO(String reviewerName,
                                        String reviewerProxyName,
                                        RealmDTO realm,
                                        Date date,
                                        String comment,
                                        String result,
                                        boolean overriddenTask) {
        this.reviewerName = reviewerName;
        this.reviewerProxyName = reviewerProxyName;
        this.realm = realm;
        this.date = date;
        this.comment = comment;
        this.result = result;
        this.overriddenTask = overriddenTask;
    }
    
    public String getReviewerName() {
        return reviewerName;
    }

    public String getReviewerProxyName() {
        return reviewerProxyName;
    }

    public RealmDTO getRealm() {
        return realm;
    }

    public Date getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public String getResult() {
        return result;
    }
    
    public boolean isOverriddenTask() {
        return overriddenTask;
    }

    public void setReviewerName(String reviewerName) {
        this.reviewerName = reviewerName;
    }

    public void setReviewerProxyName(String reviewerProxyName) {
        this.reviewerProxyName = reviewerProxyName;
    }

    public void setRealm(RealmDTO realm) {
        this.realm = realm;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setOverriddenTask(boolean overriddenTask) {
        this.overriddenTask = overriddenTask;
    }

}
