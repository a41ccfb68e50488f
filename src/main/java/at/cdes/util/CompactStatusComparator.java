package at.cdes.util;

import at.cdes.bo.data.document.CompactReviewStatus;

import java.util.Calendar;
import java.util.Comparator;

/**
 * Sortiert CompactReviewStatus-Eintraege nach Version, Status und Datum.
 * 
 */
public class CompactStatusComparator implements Comparator {

    /**
     * Entries with a document version id rank as versions, entries without rank as users. In a
     * mixed pair the version goes first only when its status is not 1 and the user entry has a
     * start date.
     */
    public int compare(Object o1, Object o2) {
		CompactReviewStatus c1 = (CompactReviewStatus) o1;
		CompactReviewStatus c2 = (CompactReviewStatus) o2;
		
		
		if (c1.getDocumentVersionId() != null && c2.getDocumentVersionId() == null){
			// Version, User
			if (c1.getStatus() != 1
					&& c2.getStartDate() != null)
				return -1;
			else
				return 1;
		} else if (c1.getDocumentVersionId() == null && c2.getDocumentVersionId() != null) {
			// User, Version
			if (c2.getStatus() != 1
					&& c1.getStartDate() != null)
				return 1;
			else
				return -1;
		} else if (c1.getDocumentVersionId() == null && c2.getDocumentVersionId() == null) {
			// User User
			if (c1.getStartDate() == null && c2.getStartDate() == null){
				// Between users, those without a start date come first, then newer start dates
				// first, since cd2 is compared to cd1.
				return 0;
			} else if (c1.getStartDate() != null && c2.getStartDate() == null){
				return 1;
			} else if (c1.getStartDate() == null && c2.getStartDate() != null){
				return -1;
			}
			
			Calendar cd1 = Calendar.getInstance();
			// Cloned so both calendars share zone and type before setTime.
			Calendar cd2 = (Calendar)cd1.clone();
			cd1.setTime(c1.getStartDate());
			cd2.setTime(c2.getStartDate());
			return cd2.compareTo(cd1);
		
			
		}else{
			
			// Version Version
			
			if (c1.getStatus() == 1 &&
					c2.getStatus() != 1)
				return 1;
			else if (c1.getStatus() != 1 &&
					c2.getStatus() == 1)
				return -1;
			else if (c1.getStatus() != 1 &&
					c2.getStatus() != 1){
				
				// Each block sends the named status after the rest. Ascending order is: unlisted
				// statuses, 7, 4, 6, 3, 2, 8, then 1. Equal statuses fall back to name.
				if (c1.getStatus() == 8 &&
						c2.getStatus() != 8)
					return 1;
				else if (c1.getStatus() != 8 &&
						c2.getStatus() == 8)
					return -1;
				
				if (c1.getStatus() == 2 &&
						c2.getStatus() != 2)
					return 1;
				else if (c1.getStatus() != 2 &&
						c2.getStatus() == 2)
					return -1;
				
				if (c1.getStatus() == 3
					&& c2.getStatus() != 3)
					return 1;
				else if (c1.getStatus() != 3
					&& c2.getStatus() == 3)
					return -1;
				
				if (c1.getStatus() == 6
						&& c2.getStatus() != 6)
						return 1;
					else if (c1.getStatus() != 6
						&& c2.getStatus() == 6)
						return -1;
				
				if (c1.getStatus() == 4
						&& c2.getStatus() != 4)
						return 1;
					else if (c1.getStatus() != 4
						&& c2.getStatus() == 4)
						return -1;
				
				if (c1.getStatus() == 7
						&& c2.getStatus() != 7)
						return 1;
					else if (c1.getStatus() != 7
						&& c2.getStatus() == 7)
						return -1;
					else
						return c1.getName().compareTo(c2.getName());
				
			} else {
				
				// Both status 1: no end date first, then earlier end date, then name.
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
