package at.cdes.bo.date;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;

public interface HolidayCalculator extends Serializable {
	boolean isHoliday(Calendar date);

	boolean isHolidayOrWeekend(Calendar date);

	Collection<Calendar> getHolidaysBetween(Calendar from, Calendar to);

	/**
	 * Counts the number of working days between two Calendar dates. The result should be
	 * positive if the first date is before the second one, and negative otherwise.
	 * Implementations should also consider holidays in their result.
	 * 
	 * @param from calendars representing a date
	 * @param to calendars representing a date
	 * @return the number of days between the two dates.
	 */
	int getWorkingDaysBetween(Calendar from, Calendar to);

	/**
	 * Moves date by delta working days. A negative delta moves backward.
	 */
	Calendar addWorkingDays(Calendar date, int delta);
}
