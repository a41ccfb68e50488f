package at.cdes.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class DateHelper {
    /*
     * Get the calender for the specified date
     */
    public static Calendar getCalendar(Date date) {
        if (date == null) {
            return null;
        }
        // Uses the default time zone and locale.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Get the default date time format.
     */
    public static DateFormat getDefaultDateTimeFormat() {
        // A new instance on every call, since SimpleDateFormat is not thread-safe and callers may
        // alter the returned format.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Get the default date format.
     */
    public static DateFormat getDefaultDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Format the specified date based on the default date time format.
     */
    public static String formatDefaultDateTime(Date date) {
        // Unlike getCalendar, this does not accept a null date.
        return getDefaultDateTimeFormat().format(date);
    }

    /**
     * Format the specified date based on the default date format.
     */
    public static String formatDefaultDate(Date date) {
        return getDefaultDateFormat().format(date);
    }

}
