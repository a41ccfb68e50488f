package at.cdes.bo.data.localisation;

import java.util.Calendar;

/**
 * Holiday lookup by Calendar day, with holidays computed for one whole year at a time.
 */
public interface Holidays {
	public boolean isHoliday(Calendar cal);
	/** computes the holidays of the given year **/
	public void calculateHolidays(int year);
}
