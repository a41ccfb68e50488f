/*
 * Exposes a range's start and end dates, used to add holiday ranges.
 */
package at.cdes.bo.date;

import java.util.Date;

public interface TimeSpan
{
	Date getStartDate();
	Date getEndDate();
}
