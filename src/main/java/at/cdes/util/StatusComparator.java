/*
 * Orders ReviewCycleStatusListEntry objects for a status list. First, each entry is reduced to its
 * DocumentVersion, or if it has none, to its released document or its plain document. The pair is
 * then compared by type. A version set against a document depends on review status and start date.
 * Two documents are ordered by start date. Two versions are ordered by review status, then by a
 * fixed status ranking, then by end date, then by document name.
 */
package at.cdes.util;

import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.review.ReviewCycleStatusListEntry;

import java.util.Calendar;
import java.util.Comparator;

@SuppressWarnings("unchecked")
public class StatusComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {

        // o1 is reassigned to the object it stands for, so the instanceof checks below see that
        // object and not the entry.
        if (((ReviewCycleStatusListEntry) o1).getDocumentVersion() == null) {
            o1 = ((ReviewCycleStatusListEntry) o1).getReleasedDocument() != null ? ((ReviewCycleStatusListEntry) o1)
                    .getReleasedDocument() : ((ReviewCycleStatusListEntry) o1).getDocument();
        } else {
            o1 = ((ReviewCycleStatusListEntry) o1).getDocumentVersion();
        }

        if (((ReviewCycleStatusListEntry) o2).getDocumentVersion() == null) {
            o2 = ((ReviewCycleStatusListEntry) o2).getReleasedDocument() != null ? ((ReviewCycleStatusListEntry) o2)
                    .getReleasedDocument() : ((ReviewCycleStatusListEntry) o2).getDocument();
        } else {
            o2 = ((ReviewCycleStatusListEntry) o2).getDocumentVersion();
        }

        // A version goes before a document only if the version is not INREVIEW and the document
        // has a start date. If the version is INREVIEW, this returns 1 whatever the dates are.
        if (o1 instanceof DocumentVersion && o2 instanceof Document) {
            DocumentVersion documentVersion = (DocumentVersion) o1;
            Document document = (Document) o2;

            if (documentVersion.getStatus() != DocumentVersion.INREVIEW && document.getStartDate() != null) {
                return -1;
            } else {
                return 1;
            }
        } else if (o1 instanceof Document && o2 instanceof DocumentVersion) {
            Document document = (Document) o1;
            DocumentVersion documentVersion = (DocumentVersion) o2;

            if (documentVersion.getStatus() != DocumentVersion.INREVIEW && document.getStartDate() != null) {
                return 1;
            } else {
                return -1;
            }
        } else if (o1 instanceof Document && o2 instanceof Document) {
            Document document1 = (Document) o1;
            Document document2 = (Document) o2;

            // Documents without a start date sort before documents that have one.
            if (document1.getStartDate() == null && document2.getStartDate() == null) {
                return 0;
            } else if (document1.getStartDate() != null && document2.getStartDate() == null) {
                return 1;
            } else if (document1.getStartDate() == null && document2.getStartDate() != null) {
                return -1;
            } else {
                Calendar calendar1 = Calendar.getInstance();
                // The clone gives the second calendar the same time zone and locale before both
                // times are set. Comparing calendar2 with calendar1 puts later start dates first:
                // if document1 starts a day after document2, the result is negative.
                Calendar calendar2 = (Calendar) calendar1.clone();
                calendar1.setTime(document1.getStartDate());
                calendar2.setTime(document2.getStartDate());
                return calendar2.compareTo(calendar1);
            }
        }

        // Both objects are cast here, since all cases involving a Document have already returned.
        DocumentVersion version1 = (DocumentVersion) o1;
        DocumentVersion version2 = (DocumentVersion) o2;

        // An INREVIEW version goes after any version that is not INREVIEW.
        if (version1.getStatus() == DocumentVersion.INREVIEW && version2.getStatus() != DocumentVersion.INREVIEW) {
            return 1;
        }
        if (version1.getStatus() != DocumentVersion.INREVIEW && version2.getStatus() == DocumentVersion.INREVIEW) {
            return -1;
        }
        if (version1.getStatus() != DocumentVersion.INREVIEW && version2.getStatus() != DocumentVersion.INREVIEW) {
            // both unreleased: rank by status in the order 8, 2, 3, 6, 4, 7, then by document name
            if (version1.getStatus() == DocumentVersion.PREREVIEWED && version2.getStatus() != DocumentVersion.PREREVIEWED) {
                // Each pair of checks sends one status behind every status not yet handled.
                // Ascending, this gives: unlisted statuses, DELETED, INVALIDATEDVERSION,
                // NOTINREVIEW, RELEASEDNEGATIV, RELEASEDPOSITIV, PREREVIEWED. For example, DELETED
                // against NOTINREVIEW returns -1 at the NOTINREVIEW check.
                return 1;
            }
            if (version1.getStatus() != DocumentVersion.PREREVIEWED && version2.getStatus() == DocumentVersion.PREREVIEWED) {
                return -1;
            }
            if (version1.getStatus() == DocumentVersion.RELEASEDPOSITIV && version2.getStatus() != DocumentVersion.RELEASEDPOSITIV) {
                return 1;
            }
            if (version1.getStatus() != DocumentVersion.RELEASEDPOSITIV && version2.getStatus() == DocumentVersion.RELEASEDPOSITIV) {
                return -1;
            }
            if (version1.getStatus() == DocumentVersion.RELEASEDNEGATIV && version2.getStatus() != DocumentVersion.RELEASEDNEGATIV) {
                return 1;
            }
            if (version1.getStatus() != DocumentVersion.RELEASEDNEGATIV && version2.getStatus() == DocumentVersion.RELEASEDNEGATIV) {
                return -1;
            }
            if (version1.getStatus() == DocumentVersion.NOTINREVIEW && version2.getStatus() != DocumentVersion.NOTINREVIEW) {
                return 1;
            }
            if (version1.getStatus() != DocumentVersion.NOTINREVIEW && version2.getStatus() == DocumentVersion.NOTINREVIEW) {
                return -1;
            }
            if (version1.getStatus() == DocumentVersion.INVALIDATEDVERSION && version2.getStatus() != DocumentVersion.INVALIDATEDVERSION) {
                return 1;
            }
            if (version1.getStatus() != DocumentVersion.INVALIDATEDVERSION && version2.getStatus() == DocumentVersion.INVALIDATEDVERSION) {
                return -1;
            }
            if (version1.getStatus() == DocumentVersion.DELETED && version2.getStatus() != DocumentVersion.DELETED) {
                return 1;
            }
            if (version1.getStatus() != DocumentVersion.DELETED && version2.getStatus() == DocumentVersion.DELETED) {
                return -1;
            }
            // Two versions with the same status are ordered by document name.
            return version1.getDocument().getName().compareTo(version2.getDocument().getName());
        }

        // Reached only when both versions are INREVIEW. A version whose document has no end date
        // comes before one whose document has an end date.
        if (version1.getDocument().getEndDate() != null && version2.getDocument().getEndDate() == null) {
            return 1;
        } else if (version1.getDocument().getEndDate() == null && version2.getDocument().getEndDate() != null) {
            return -1;
        } else if (version1.getDocument().getEndDate() != null && version2.getDocument().getEndDate() != null) {
            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = (Calendar) calendar1.clone();
            calendar1.setTime(version1.getDocument().getEndDate());
            calendar2.setTime(version2.getDocument().getEndDate());
            // Unlike the start-date case, end dates sort in ascending order here, so the earlier
            // end date comes first.
            return calendar1.compareTo(calendar2);
        }
        // Only pairs where neither document has an end date get here, and they are ordered by
        // name.
        return version1.getDocument().getName().compareTo(version2.getDocument().getName());
    }
}
