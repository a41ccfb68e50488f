/*
 * Orders CompactReviewStatus entries. Those with a document version id are version entries, those
 * without are user entries. Mixed pairs are placed by status and start date; user pairs are placed
 * by start date, with missing dates first and newest first; version pairs are placed by a status
 * rank and then by end date or name.
 */
package at.cdes.util;

import at.cdes.bo.data.document.CompactReviewStatus;
import at.cdes.bo.data.document.DocumentVersion;

import java.util.Calendar;
import java.util.Comparator;

/**
 * Sortiert CompactReviewStatus-Eintraege nach Version, Status und Datum.
 * 
 */
public class CompactStatusComparator implements Comparator {

    public int compare(Object o1, Object o2) {
		CompactReviewStatus c1 = (CompactReviewStatus) o1;
		CompactReviewStatus c2 = (CompactReviewStatus) o2;
		
		
		// A version entry comes first only when it is not in review and the user entry has a start
		// date; otherwise it comes after. The next branch is the mirror case.
		if (c1.getDocumentVersionId() != null && c2.getDocumentVersionId() == null){
			// Version, User
			if (c1.getStatus() != DocumentVersion.INREVIEW
					&& c2.getStartDate() != null)
				return -1;
			else
				return 1;
		} else if (c1.getDocumentVersionId() == null && c2.getDocumentVersionId() != null) {
			// User, Version
			if (c2.getStatus() != DocumentVersion.INREVIEW
					&& c1.getStartDate() != null)
				return 1;
			else
				return -1;
		} else if (c1.getDocumentVersionId() == null && c2.getDocumentVersionId() == null) {
			// User User
			if (c1.getStartDate() == null && c2.getStartDate() == null){
				// Two user entries without start dates are equal; an entry without a start date
				// sorts before one that has a date.
				return 0;
			} else if (c1.getStartDate() != null && c2.getStartDate() == null){
				return 1;
			} else if (c1.getStartDate() == null && c2.getStartDate() != null){
				return -1;
			}
			
			Calendar cd1 = Calendar.getInstance();
			Calendar cd2 = (Calendar)cd1.clone();
			cd1.setTime(c1.getStartDate());
			cd2.setTime(c2.getStartDate());
			// The arguments are reversed on purpose, so later start dates sort first.
			return cd2.compareTo(cd1);
		
			
		}else{
			
			// Version Version
			
			if (c1.getStatus() == DocumentVersion.INREVIEW &&
					c2.getStatus() != DocumentVersion.INREVIEW)
				return 1;
			else if (c1.getStatus() != DocumentVersion.INREVIEW &&
					c2.getStatus() == DocumentVersion.INREVIEW)
				return -1;
			else if (c1.getStatus() != DocumentVersion.INREVIEW &&
					c2.getStatus() != DocumentVersion.INREVIEW){
				
				// Each block ranks one status above all statuses not yet handled. Ascending, the
				// order is any other status, DELETED, INVALIDATEDVERSION, NOTINREVIEW,
				// RELEASEDNEGATIV, RELEASEDPOSITIV, PREREVIEWED, and INREVIEW last.
				if (c1.getStatus() == DocumentVersion.PREREVIEWED &&
						c2.getStatus() != DocumentVersion.PREREVIEWED)
					return 1;
				else if (c1.getStatus() != DocumentVersion.PREREVIEWED &&
						c2.getStatus() == DocumentVersion.PREREVIEWED)
					return -1;
				
				if (c1.getStatus() == DocumentVersion.RELEASEDPOSITIV &&
						c2.getStatus() != DocumentVersion.RELEASEDPOSITIV)
					return 1;
				else if (c1.getStatus() != DocumentVersion.RELEASEDPOSITIV &&
						c2.getStatus() == DocumentVersion.RELEASEDPOSITIV)
					return -1;
				
				if (c1.getStatus() == DocumentVersion.RELEASEDNEGATIV
					&& c2.getStatus() != DocumentVersion.RELEASEDNEGATIV)
					return 1;
				else if (c1.getStatus() != DocumentVersion.RELEASEDNEGATIV
					&& c2.getStatus() == DocumentVersion.RELEASEDNEGATIV)
					return -1;
				
				if (c1.getStatus() == DocumentVersion.NOTINREVIEW
						&& c2.getStatus() != DocumentVersion.NOTINREVIEW)
						return 1;
					else if (c1.getStatus() != DocumentVersion.NOTINREVIEW
						&& c2.getStatus() == DocumentVersion.NOTINREVIEW)
						return -1;
				
				if (c1.getStatus() == DocumentVersion.INVALIDATEDVERSION
						&& c2.getStatus() != DocumentVersion.INVALIDATEDVERSION)
						return 1;
					else if (c1.getStatus() != DocumentVersion.INVALIDATEDVERSION
						&& c2.getStatus() == DocumentVersion.INVALIDATEDVERSION)
						return -1;
				
				// Only entries with the same status reach the final name comparison.
				if (c1.getStatus() == DocumentVersion.DELETED
						&& c2.getStatus() != DocumentVersion.DELETED)
						return 1;
					else if (c1.getStatus() != DocumentVersion.DELETED
						&& c2.getStatus() == DocumentVersion.DELETED)
						return -1;
					else
						return c1.getName().compareTo(c2.getName());
				
			} else {
				
				// Two in-review versions: a missing end date sorts first, then earlier end dates,
				// then names when both dates are missing.
				if (c1.getEndDate() != null && c2.getEndDate()== null)
					return 1;
				else if (c1.getEndDate() == null && c2.getEndDate() != null)
					return -1;
				else if (c1.getEndDate() != null && c2.getEndDate() != null){
					Calendar cd1 = Calendar.getInstance();
					Calendar cd2 = (Calendar)cd1.clone();
					cd1.setTime(c1.getEndDate());
					cd2.setTime(c2.getEndDate());
					return cd1.compareTo(cd2);
				}else{
					return c1.getName().compareTo(c2.getName());
				}				
			}
		}			
	}
}
