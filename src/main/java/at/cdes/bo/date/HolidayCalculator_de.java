/*
 * Adds eleven dates per year when the base class first needs it: 1 January, Good Friday, Easter
 * Sunday and Monday, 1 May, Ascension, Pentecost Sunday and Monday, 3 October, and 25 and 26
 * December.
 */
package at.cdes.bo.date;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;

public class HolidayCalculator_de extends AbstractHolidayCalculator {

	private static final long serialVersionUID = 1L;

	public HolidayCalculator_de() {
		super();

	}

	public HolidayCalculator_de(Collection<TimeSpan> holidays) {
		super(holidays);

	}

	@Override
	protected void addLocalizedHolidays(int year) {
		setNewYearsDay(year);
		setGoodFriday(year);
		setEasterSunday(year);
		setEasterMonday(year);
		setLabourDay(year);
		setAscensionDay(year);
		setPentecostSunday(year);
		setPentecostMonday(year);
		setGermanUnificationDay(year);
		setChristmasDay(year);
		setBoxingDay(year);
	}

	private void setGermanUnificationDay(int year) {
		GregorianCalendar unification = new GregorianCalendar(year, Calendar.OCTOBER, 3);
		holidays.add(unification);
	}

}
