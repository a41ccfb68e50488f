/*
 * Holds the review history of one named node as a serializable value. It carries an optional
 * statement from the previous version plus three lists: review results, result comments and empty
 * positions. The only constructor takes all five values at once, and each setter replaces one of
 * them. Getters return the stored references, so a caller that changes a returned list also
 * changes this object. Unlike the other DTOs here, it has no no-argument constructor, so every
 * instance starts from five supplied values, any of which may be null.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.List;

public class ReviewHistoryReviewNodeDTO implements Serializable {
    /**
     * Fixed serialization version; changing it makes instances serialized under the old value fail
     * to deserialize into this class.
     */
    private static final long serialVersionUID = 5717543599734453907L;
    private String name;
    /**
     * Statement tied to the preceding version, kept apart from the result lists; nothing checks
     * it, so it may be null.
     */
    private ReviewHistoryVersionStatementDTO previousVersionComment;
    private List<ReviewHistoryReviewResultDTO> reviewResults;
    private List<ReviewHistoryReviewResultCommentDTO> commentResults;
    private List<ReviewHistoryEmptyPositionsDTO> emptyPositions;
    
    /**
     * Stores each argument as given, with no copying or null checks, so the three lists stay
     * shared with the caller.
     */
    public ReviewHistoryReviewNodeDTO(String name,
                                      ReviewHistoryVersionStatementDTO previousVersionComment,
                                      List<ReviewHistoryReviewResultDTO> reviewResults,
                                      List<ReviewHistoryReviewResultCommentDTO> commentResults,
                                      List<ReviewHistoryEmptyPositionsDTO> emptyPositions) {
        this.name = name;
        this.previousVersionComment = previousVersionComment;
        this.reviewResults = reviewResults;
        this.commentResults = commentResults;
        this.emptyPositions = emptyPositions;
    }
    
    public String getName() {
        return name;
    }
    
    public ReviewHistoryVersionStatementDTO getPreviousVersionComment() {
        return previousVersionComment;
    }
    
    public List<ReviewHistoryReviewResultDTO> getReviewResults() {
        return reviewResults;
    }
    
    public List<ReviewHistoryReviewResultCommentDTO> getCommentResults() {
        return commentResults;
    }
    
    public List<ReviewHistoryEmptyPositionsDTO> getEmptyPositions() {
        return emptyPositions;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setPreviousVersionComment(ReviewHistoryVersionStatementDTO previousVersionComment) {
        this.previousVersionComment = previousVersionComment;
    }
    
    public void setReviewResults(List<ReviewHistoryReviewResultDTO> reviewResults) {
        this.reviewResults = reviewResults;
    }
    
    public void setCommentResults(List<ReviewHistoryReviewResultCommentDTO> commentResults) {
        this.commentResults = commentResults;
    }
    
    public void setEmptyPositions(List<ReviewHistoryEmptyPositionsDTO> emptyPositions) {
        this.emptyPositions = emptyPositions;
    }
    
}
