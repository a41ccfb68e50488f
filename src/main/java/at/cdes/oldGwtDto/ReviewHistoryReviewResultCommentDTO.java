/*
 * Pairs one review result with a comment and a result string as a serializable value. The empty
 * constructor leaves all three fields null for later setters, while the three-argument constructor
 * sets them together.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class ReviewHistoryReviewResultCommentDTO implements Serializable {
    private static final long serialVersionUID = 4903548032972641485L;
    /**
     * The review result this comment belongs to, held by reference rather than copied, so changes
     * to that object show through here.
     */
    private ReviewHistoryReviewResultDTO reviewResult;
    private String comment;
    private String result;
    
    public ReviewHistoryReviewResultCommentDTO() {}
    
    public ReviewHistoryReviewResultCommentDTO(ReviewHistoryReviewResultDTO reviewResult, String comment, String result) {
        this.reviewResult = reviewResult;
        this.comment = comment;
        this.result = result;
    }
    
    public ReviewHistoryReviewResultDTO getReviewResult() {
        return reviewResult;
    }
    
    public String getComment() {
        return comment;
    }
    
    public String getResult() {
        return result;
    }
    
    public void setReviewResult(ReviewHistoryReviewResultDTO reviewResult) {
        this.reviewResult = reviewResult;
    }
    
    public void setComment(String comment) {
        this.comment = comment;
    }
    
    public void setResult(String result) {
        this.result = result;
    }
    
}
