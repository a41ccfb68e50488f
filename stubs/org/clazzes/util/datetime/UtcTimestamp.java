// Replaces org.clazzes.util.datetime.UtcTimestamp of the org.clazzes.util library (not available);
// written from its callers in this tree.
package org.clazzes.util.datetime;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A point in time (milliseconds since 1970-01-01T00:00:00Z) together with the time zone in which
 * it is shown and in which calendar fields are added.
 */
public class UtcTimestamp implements Serializable {

	private static final long serialVersionUID = 1L;

	private long millis;
	private final TimeZone timeZone;

	/** Now, in the default time zone. */
	public UtcTimestamp() {
		this(System.currentTimeMillis());
	}

	/** Now, in the given time zone. */
	public UtcTimestamp(TimeZone timeZone) {
		this.millis = System.currentTimeMillis();
		this.timeZone = timeZone;
	}

	/** The given milliseconds since the epoch, in the default time zone. */
	public UtcTimestamp(long millis) {
		this.millis = millis;
		this.timeZone = TimeZone.getDefault();
	}

	/** The time of the calendar, in the calendar's time zone. */
	public UtcTimestamp(Calendar calendar) {
		this.millis = calendar.getTimeInMillis();
		this.timeZone = calendar.getTimeZone();
	}

	/**
	 * Adds amount to the calendar field (a Calendar constant such as Calendar.DATE), reckoned in
	 * this timestamp's time zone.
	 */
	public void add(int field, int amount) {
		Calendar calendar = toCalendar();
		calendar.add(field, amount);
		this.millis = calendar.getTimeInMillis();
	}

	public boolean after(UtcTimestamp other) {
		return this.millis > other.millis;
	}

	public Calendar toCalendar() {
		Calendar calendar = Calendar.getInstance(this.timeZone);
		calendar.setTimeInMillis(this.millis);
		return calendar;
	}

	public String toString(ISO8601Format format) {
		return format(format.getPattern());
	}

	/**
	 * @return The ISO 8601 date and time with milliseconds and zone offset, e.g.
	 *         2024-03-05T14:30:00.000+01:00.
	 */
	@Override
	public String toString() {
		return format("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	}

	private String format(String pattern) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		dateFormat.setTimeZone(this.timeZone);
		return dateFormat.format(new Date(this.millis));
	}
}
