/*
 * Serializable holder for one review position: an Integer id, the list of result options offered
 * for it, and a review comment. Values come from the three-argument constructor or from individual
 * setters; the empty constructor leaves all three null.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.List;

public class ReviewPositonDTO implements Serializable {

    private static final long serialVersionUID = 1622499613737549949L;

    /**
     * Boxed Integer, so an unset position reports null rather than zero.
     */
    private Integer id;
    /**
     * Kept as the caller's list reference; changes made through getResultOptions affect this
     * object.
     */
    private List<ReviewOptionDTO> resultOptions;
    private String reviewComment;

    public ReviewPositonDTO() {}

    public ReviewPositonDTO(Integer id, List<ReviewOptionDTO> resultOptions, String reviewComment) {
        this.id = id;
        this.resultOptions = resultOptions;
        this.reviewComment = reviewComment;
    }

    public Integer getId() {
        return id;
    }

    public List<ReviewOptionDTO> getResultOptions() {
        return resultOptions;
    }

    public String getReviewComment() {
        return reviewComment;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setResultOptions(List<ReviewOptionDTO> resultOptions) {
        this.resultOptions = resultOptions;
    }

    public void setReviewComment(String reviewComment) {
        this.reviewComment = reviewComment;
    }

}
