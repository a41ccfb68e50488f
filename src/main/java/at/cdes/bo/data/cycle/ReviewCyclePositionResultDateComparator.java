/*
 * Sorts position results by date in ascending order through one shared, stateless instance.
 */
package at.cdes.bo.data.cycle;

import java.util.Comparator;
import java.util.Date;

/**
 * Compares position results by their result dates, or by the result dates of
 * their comment references if both have one. Missing dates sort last.
 */
public class ReviewCyclePositionResultDateComparator implements Comparator {
    private static final ReviewCyclePositionResultDateComparator INSTANCE = new ReviewCyclePositionResultDateComparator();

    public static ReviewCyclePositionResultDateComparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Object o1, Object o2) {
        Date d1 = ((ReviewCyclePositionResult) o1).getResultDate();
        Date d2 = ((ReviewCyclePositionResult) o2).getResultDate();
        // The reference dates replace the own dates only when both results have a comment
        // reference. If just one has a reference, both keep their own result dates, so like is
        // always compared with like.
        if (((ReviewCyclePositionResult) o1).getCommentReference() != null
                && ((ReviewCyclePositionResult) o2)
                .getCommentReference() != null) {
            d1 = ((ReviewCyclePositionResult) o1).getCommentReference()
                    .getResultDate();
            d2 = ((ReviewCyclePositionResult) o2).getCommentReference()
                    .getResultDate();
        }
        // A null date sorts after any real date. If d1 is null and d2 is set, the result is 1, so
        // o1 goes later; two nulls tie.
        if (d1 == null) {
            if (d2 == null) {
                return 0;
            } else {
                return 1;
            }
        } else if (d2 == null) {
            return -1;
        }
        return d1.compareTo(d2);
    }

}
