/*
 * Adds twelve dates per year on first use by the base class: 1 and 6 January, Easter Sunday and
 * Monday, 25 April, 1 May, 2 June, 15 August, 1 November, and 8, 25 and 26 December. All but the
 * two Easter dates are fixed.
 */
package at.cdes.bo.date;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;

public class HolidayCalculator_it extends AbstractHolidayCalculator {

	private static final long serialVersionUID = 1L;

	public HolidayCalculator_it() {
		super();
	}

	public HolidayCalculator_it(Collection<TimeSpan> holidays) {
		super(holidays);
	}

	@Override
	protected void addLocalizedHolidays(int year) {
		setNewYearsDay(year);
		setEpiphany(year);
		setEasterSunday(year);
		setEasterMonday(year);
		setItalianLiberation(year);
		setLabourDay(year);
		setItalianRepublicDay(year);
		setAssumptionBVM(year);
		setAllSaintsDay(year);
		setConceptionDay(year);
		setChristmasDay(year);
		setBoxingDay(year);
	}

	private void setItalianRepublicDay(int year) {
		GregorianCalendar republic = new GregorianCalendar(year, Calendar.JUNE, 2);
		holidays.add(republic);
	}

	private void setItalianLiberation(int year) {
		GregorianCalendar liberation = new GregorianCalendar(year, Calendar.APRIL, 25);
		holidays.add(liberation);
	}

}
