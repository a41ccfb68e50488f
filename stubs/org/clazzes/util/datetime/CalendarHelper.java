// Replaces org.clazzes.util.datetime.CalendarHelper of the org.clazzes.util library (not
// available); written from its callers in this tree.
package org.clazzes.util.datetime;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Date arithmetic on the calendar dates (year, month, day in each calendar's own time zone) of
 * Calendar values; the time of day is ignored.
 */
public class CalendarHelper {

	/** Orders calendars by their date, ignoring the time of day. */
	public static final Comparator<Calendar> DATE_ONLY_COMPARATOR = new Comparator<Calendar>() {
		@Override
		public int compare(Calendar a, Calendar b) {
			return toLocalDate(a).compareTo(toLocalDate(b));
		}
	};

	/**
	 * @return The number of days from the date of from to the date of to, negative if to is
	 *         earlier.
	 */
	public static int daysBetween(Calendar from, Calendar to) {
		return (int) ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to));
	}

	/**
	 * @return The number of month boundaries between the month of from and the month of to, e.g. 2
	 *         from any day in January to any day in March.
	 */
	public static int monthsBetween(Calendar from, Calendar to) {
		return (to.get(Calendar.YEAR) * 12 + to.get(Calendar.MONTH)) - (from.get(Calendar.YEAR) * 12 + from.get(Calendar.MONTH));
	}

	/**
	 * @return The number of week boundaries between the week of from and the week of to, weeks
	 *         starting on firstDayOfWeek (a Calendar constant such as Calendar.MONDAY).
	 */
	public static int weeksBetween(Calendar from, Calendar to, int firstDayOfWeek) {
		return (int) (ChronoUnit.DAYS.between(startOfWeek(from, firstDayOfWeek), startOfWeek(to, firstDayOfWeek)) / 7);
	}

	private static LocalDate startOfWeek(Calendar calendar, int firstDayOfWeek) {
		int offset = (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
		return toLocalDate(calendar).minusDays(offset);
	}

	private static LocalDate toLocalDate(Calendar calendar) {
		return LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}
}
