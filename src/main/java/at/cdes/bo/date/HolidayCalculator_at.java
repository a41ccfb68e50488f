/*
 * Adds fifteen dates per year when the base class first needs that year. Nine are fixed: 1 and 6
 * January, 1 May, 15 August, 26 October, 1 November, and 8, 25 and 26 December. Six follow from
 * Easter: Easter Sunday and Monday, Ascension, Pentecost Sunday and Monday, and Corpus Christi.
 */
package at.cdes.bo.date;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;

public class HolidayCalculator_at extends AbstractHolidayCalculator
{

    private static final long serialVersionUID = 1L;

    public HolidayCalculator_at()
    {
        super();
    }

    public HolidayCalculator_at(Collection<TimeSpan> holidays)
    {
        super(holidays);
    }

    private void setAustrianNationalHoliday(int year)
    {
        GregorianCalendar national = new GregorianCalendar(year, Calendar.OCTOBER, 26);
        holidays.add(national);
    }

    /**
     * Adds 1 May, the same date setLabourDay adds; only this one is called here.
     */
    private void setAustrianStateHoliday(int year)
    {
        GregorianCalendar mayFirst = new GregorianCalendar(year, Calendar.MAY, 1);
        holidays.add(mayFirst);
    }

    @Override
    protected void addLocalizedHolidays(int year)
    {
        setNewYearsDay(year);
        setEpiphany(year);
        setEasterSunday(year);
        setEasterMonday(year);
        setAustrianStateHoliday(year);
        setAscensionDay(year);
        setPentecostSunday(year);
        setPentecostMonday(year);
        setCorpusChristi(year);
        setAssumptionBVM(year);
        setAustrianNationalHoliday(year);
        setAllSaintsDay(year);
        setConceptionDay(year);
        setChristmasDay(year);
        setBoxingDay(year);
    }
}
