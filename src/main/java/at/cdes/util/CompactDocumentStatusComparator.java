/*
 * Orders CompactReviewStatus entries by effective end date when both have one, and otherwise by
 * status string; other argument types fail at the cast.
 */
package at.cdes.util;

import at.cdes.bo.data.document.CompactReviewStatus;

import java.util.Comparator;

public class CompactDocumentStatusComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        if (((CompactReviewStatus) o1).getEffectiveEndDate() != null
                && ((CompactReviewStatus) o2).getEffectiveEndDate() != null) {
            return ((CompactReviewStatus) o1).getEffectiveEndDate().compareTo(((CompactReviewStatus) o2).getEffectiveEndDate());
        } else {
            return ((CompactReviewStatus) o1).getStatusString().compareTo(((CompactReviewStatus) o2).getStatusString());
        }

    }

}
