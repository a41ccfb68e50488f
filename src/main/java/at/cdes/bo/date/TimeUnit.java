/*
 * Maps ISO 8601 duration designator letters to time units and back, and maps each unit to a
 * java.util.Calendar field. The letter 'M' is the one ambiguous case: it means Month before the
 * 'T' separator and Minute after it. That is why parsing takes a timePart flag and writing pairs
 * the letter with isTimePart.
 */
package at.cdes.bo.date;

import java.util.Calendar;

public enum TimeUnit {
	Year, Month, Week, Day, Hour, Minute, Second;

	/**
	 * Returns null for any letter that is not a designator, so callers must check the result; for
	 * example 'M' gives Minute when timePart is true and Month when it is false.
	 */
	public static TimeUnit fromISO8601Duration(char c, boolean timePart) {
		switch (c) {
		case 'Y':
			return Year;
		case 'M':
			return timePart ? Minute : Month;
		case 'W':
			return Week;
		case 'D':
			return Day;
		case 'H':
			return Hour;
		case 'S':
			return Second;
		default:
			return null;
		}
	}

	/**
	 * Month and Minute both give 'M', so the result alone cannot be parsed back; the caller places
	 * it before or after 'T' according to isTimePart.
	 */
	public char toISO8601Duration() {
		switch (this) {
		case Year:
			return 'Y';
		case Month:
			return 'M';
		case Week:
			return 'W';
		case Day:
			return 'D';
		case Hour:
			return 'H';
		case Minute:
			return 'M';
		case Second:
			return 'S';
		}
		throw new AssertionError("Invalid TimeUnit value [" + this + "]");
	}

	public boolean isTimePart() {
		switch (this) {
		case Year:
		case Month:
		case Week:
		case Day:
			return false;
		case Hour:
		case Minute:
		case Second:
			return true;
		}
		throw new AssertionError("Invalid TimeUnit value [" + this + "]");
	}

	/**
	 * Week maps to WEEK_OF_YEAR and Day to DAY_OF_MONTH, the usual fields for adding whole weeks
	 * or days through Calendar.add.
	 */
	public int toCalendarField() {
		switch (this) {
		case Year:
			return Calendar.YEAR;
		case Month:
			return Calendar.MONTH;
		case Week:
			return Calendar.WEEK_OF_YEAR;
		case Day:
			return Calendar.DAY_OF_MONTH;
		case Hour:
			return Calendar.HOUR_OF_DAY;
		case Minute:
			return Calendar.MINUTE;
		case Second:
			return Calendar.SECOND;
		}
		throw new AssertionError("Invalid TimeUnit value [" + this + "]");
	}
}
