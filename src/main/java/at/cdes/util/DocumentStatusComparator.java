/*
 * Orders ReviewCycleStatusListEntry objects by effective end date when both have one, and
 * otherwise by document status. Any other argument type fails in the cast.
 */
package at.cdes.util;

import at.cdes.bo.data.review.ReviewCycleStatusListEntry;

import java.util.Comparator;

/**
 * Comparator to sort lists of documents by endDate or by status.
 */
@SuppressWarnings("unchecked")
public class DocumentStatusComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {

        if (((ReviewCycleStatusListEntry) o1).getEffectiveEndDate() != null
                && ((ReviewCycleStatusListEntry) o2).getEffectiveEndDate() != null) {
            return ((ReviewCycleStatusListEntry) o1).getEffectiveEndDate().compareTo(
                    ((ReviewCycleStatusListEntry) o2).getEffectiveEndDate());
        } else {
            // This branch is also taken when only one entry has an end date, so a date is never
            // compared with a missing one.
            return ((ReviewCycleStatusListEntry) o1).getDocumentStatus().compareTo(
                    ((ReviewCycleStatusListEntry) o2).getDocumentStatus());
        }
    }

}
