/*
 * Answers whether a date is a holiday, counts working days between two dates and shifts a date by
 * working days, treating Saturday and Sunday as the weekend. All holidays sit in one sorted set of
 * midnight calendars. Optional TimeSpan ranges are added at construction. Each year's dates are
 * added lazily through the subclass hook addLocalizedHolidays, which calculateHolidays runs at
 * most once per year. Every query first calls calculateHolidays for the years it touches and then
 * reads the set under the instance lock, so callers need no setup order.
 */
package at.cdes.bo.date;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class AbstractHolidayCalculator implements Serializable, HolidayCalculator
{
    /**
     * Ordered by Calendar.compareTo, that is by instant, so entries must be midnight values built
     * like normalize's for contains() and subSet() to match. An instant added twice is kept once.
     */
    protected SortedSet<Calendar> holidays = new TreeSet<Calendar>();

    /**
     * Years whose localized holidays are already in the set; ranges added by setHoliday are not
     * recorded here.
     */
    private SortedSet<Integer> calculatedYears = new TreeSet<Integer>();

    /**
     * Drops the time of day by rebuilding the date from its year, month and day in the default
     * zone, so 3 March 14:25 becomes 3 March 00:00:00.000, the same instant the set's entries
     * carry.
     */
    protected static Calendar normalize(Calendar date)
    {
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);
        return new GregorianCalendar(year,month,day);
    }

    protected AbstractHolidayCalculator()
    {
    }

    /**
     * Field initializers run before this body, so holidays exists when each span is added; the
     * spans' years are not marked as calculated, so localized holidays for them are still added on
     * first use.
     */
    protected AbstractHolidayCalculator(Collection<TimeSpan> holidays)
    {
        for(TimeSpan span : holidays)
        {
            setHoliday(span);
        }
    }

    /**
     * Adds each calendar day of the span as a midnight entry; a span with a null start or end is
     * ignored, and one ending before it starts adds nothing.
     */
    protected void setHoliday(TimeSpan holiday)
    {
        if(holiday.getStartDate() == null || holiday.getEndDate() == null)
        {
            return;
        }

        Calendar start = Calendar.getInstance();
        start.setTime(holiday.getStartDate());

        Calendar end = Calendar.getInstance();
        end.setTime(holiday.getEndDate());

        // The stepped day keeps the start's time of day, and the loop runs while it is not after
        // end, so start 1st 10:00 with end 3rd 09:00 adds only the 1st and 2nd.
        for(Calendar actual = (Calendar)start.clone();actual.compareTo(end)< 1;actual.add(Calendar.DAY_OF_MONTH,1))
        {
            holidays.add(normalize(actual));
        }
    }

    /**
     * Subclasses add one year's holidays here; it runs while calculateHolidays holds the instance
     * lock.
     */
    protected abstract void addLocalizedHolidays(int year);

    /**
     * Synchronized so two threads cannot both see a year as missing and add it twice; the year is
     * recorded only after the hook returns, so a hook that throws leaves the year to be retried on
     * the next query.
     */
    protected synchronized void calculateHolidays(int year)
    {
        final Integer y = new Integer(year);

        if(calculatedYears.contains(y))
        {
            return;
        }

        addLocalizedHolidays(year);

        calculatedYears.add(y);
    }

    /**
     * Loads the date's year, then looks the date up with its time stripped, so any time of day on
     * a holiday matches.
     */
    public boolean isHoliday(Calendar date)
    {
        boolean isH = false;
        int year = date.get(Calendar.YEAR);
        calculateHolidays(year);
        synchronized(this)
        {
            Calendar key = normalize(date);
            isH = holidays.contains(key);
        }
        return isH;
    }

    public boolean isHolidayOrWeekend(Calendar date)
    {
        // Weekend days return true before any holiday year is computed.
        int dw = date.get(Calendar.DAY_OF_WEEK);
        if(dw == Calendar.SATURDAY || dw == Calendar.SUNDAY)
        {
            return true;
        }
        return isHoliday(date);
    }

    /**
     * Computes Easter Sunday arithmetically for a Gregorian year; for 2000: gg=5, cc=20, kk=29,
     * ii=28, jj=2, ll=26, so mm=4 and dd=23, April 23.
     */
    public Calendar getEaster(int year)
    {
        int dd;
        int mm, gg, cc, kk, ii, jj, ll;

        gg = year % 19;
        cc = year / 100;
        kk = (cc - (cc/4) - (8*cc+13)/25 + 19*gg+15) % 30;
        ii = kk - (kk/28)*(1 - (29/(kk+1))*((21-gg)/11));
        jj = (year + (year/4) + ii + 2 - cc + (cc/4)) % 7;
        ll = ii - jj;
        // (ll+40)/44 becomes 1 once ll reaches 4, selecting April, and dd then subtracts March's
        // 31 days: ll=3 gives March 31, ll=4 gives April 1.
        mm = 3 + ((ll+40)/44);
        dd = ll + 28 - 31*(mm/4);
        // Calendar months are zero-based, hence mm-1; a new calendar is returned on every call, so
        // the helpers below may shift it freely.
        GregorianCalendar easter = new GregorianCalendar(year, mm-1, dd);
        return easter;
    }

    public int getWorkingDaysBetween(Calendar from, Calendar to)
    {
        int sign = 1;
        Calendar ra;
        Calendar rb;
        // Orders the ends so ra <= rb at midnight and keeps the direction in sign, so reversed
        // arguments give the negated count.
        if(from.compareTo(to) < 0)
        {
            ra = new GregorianCalendar(from.get(Calendar.YEAR),from.get(Calendar.MONTH),from.get(Calendar.DAY_OF_MONTH));
            rb = new GregorianCalendar(to.get(Calendar.YEAR),to.get(Calendar.MONTH),to.get(Calendar.DAY_OF_MONTH));
        }
        else
        {
            rb = new GregorianCalendar(from.get(Calendar.YEAR),from.get(Calendar.MONTH),from.get(Calendar.DAY_OF_MONTH));
            ra = new GregorianCalendar(to.get(Calendar.YEAR),to.get(Calendar.MONTH),to.get(Calendar.DAY_OF_MONTH));
            sign = -1;
        }
        // Moves the earlier end back to a working day as well; a Monday holiday steps to Sunday
        // and then to Friday. Afterwards dwa and dwb hold Monday-to-Friday values for the weekend
        // formula below.
        int dwa = ra.get(Calendar.DAY_OF_WEEK);
        while(isHoliday(ra) || dwa == Calendar.SUNDAY || dwa == Calendar.SATURDAY)
        {
            ra.add(Calendar.DAY_OF_MONTH,dwa == Calendar.SUNDAY?-2:-1);
            dwa = ra.get(Calendar.DAY_OF_WEEK);
        }
        int dwb = rb.get(Calendar.DAY_OF_WEEK);
        // Moves the later end back to a working day. Sunday jumps two days to Friday.
        while(isHoliday(rb) || dwb == Calendar.SUNDAY || dwb == Calendar.SATURDAY)
        {
            rb.add(Calendar.DAY_OF_MONTH,dwb == Calendar.SUNDAY?-2:-1);
            dwb = rb.get(Calendar.DAY_OF_WEEK);
        }
        // Both ends fell onto the same working day, or the earlier one passed the later, so no
        // working day lies between them.
        if(ra.compareTo(rb) >= 0)
        {
            return 0;
        }
        int ret, yeara, yearb;
        yeara = ra.get(Calendar.YEAR);
        yearb = rb.get(Calendar.YEAR);
        // Calendar-day distance: the day-of-year difference plus each crossed year's length, read
        // as the day-of-year of December 31 (365 or 366); each crossed year's holidays are loaded
        // too.
        ret = rb.get(Calendar.DAY_OF_YEAR) - ra.get(Calendar.DAY_OF_YEAR);
        for(int year = yeara; year < yearb; year++)
        {
            ret += new GregorianCalendar(year,Calendar.DECEMBER,31).get(Calendar.DAY_OF_YEAR);
            calculateHolidays(year);
        }
        calculateHolidays(yearb);

        // Counts Saturday–Sunday pairs crossed. With ra a Friday (dwa=6) and rb the next Monday
        // (dwb=2), ret=3 and (3+6-2)/7=1, leaving 1: the start day is not counted, the end day is.
        int nweekends = (ret+dwa-dwb)/7;
        ret -= nweekends*2;

        // all holidays that are not on weekends
        SortedSet<Calendar> sub_holidays;

        // subSet is a live view over [ra, rb), so the walk stays inside the lock to keep
        // concurrent year loading from altering the set while it is read.
        synchronized(this)
        {
            sub_holidays = holidays.subSet(ra,rb);

        final Iterator<Calendar> it = sub_holidays.iterator();
        while(it.hasNext())
        {
            Calendar c = it.next();
            int dw = c.get(Calendar.DAY_OF_WEEK);
            if(dw != Calendar.SUNDAY && dw != Calendar.SATURDAY)
                ret--;
        }
        }

        return ret*sign;
    }

    /**
     * Loads every year from from to to inclusive and returns holidays in [from, to) by instant,
     * including TimeSpan entries; the result is a view backed by the shared set, not a copy.
     */
    public Collection<Calendar> getHolidaysBetween(Calendar from, Calendar to)
    {
        int yeara = from.get(Calendar.YEAR);
        int yearb = to.get(Calendar.YEAR);
        for(int year = yeara; year <= yearb; year++)
        {
            calculateHolidays(year);
        }
        SortedSet<Calendar> sub_holidays;
        synchronized(this)
        {
            sub_holidays = holidays.subSet(from, to);
        }
        return sub_holidays;
    }

    public Calendar addWorkingDays(Calendar date, int delta)
    {
        // Drops the time of day so the result and the subSet bounds line up with the midnight
        // entries.
        Calendar start =
            new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));

        if(delta > 0)
        {
            // advance
            int dwa = start.get(Calendar.DAY_OF_WEEK);
            if(dwa == Calendar.SUNDAY)
            {
                start.add(Calendar.DAY_OF_MONTH, -2);
                dwa = Calendar.SATURDAY - 1;
            }
            if(dwa == Calendar.SATURDAY)
            {
                start.add(Calendar.DAY_OF_MONTH, -1);
                dwa = Calendar.SATURDAY - 1;
            }

            Calendar ret = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                                                 start.get(Calendar.DAY_OF_MONTH));

            // Each block of five working days is one calendar week, and the remainder adds two
            // more days when it runs past Friday: Thursday (5) with delta 3 gives 5+3>6, so +2+3
            // lands on Tuesday.
            ret.add(Calendar.DAY_OF_MONTH, 7 * (delta / 5));

            if(dwa + (delta % 5) > Calendar.SATURDAY - 1)
            {
                // crosses a weekend
                ret.add(Calendar.DAY_OF_MONTH, 2);
            }
            ret.add(Calendar.DAY_OF_MONTH, (delta % 5));
            int days_to_advance = 0;

            int yeara, yearb;
            yeara = start.get(Calendar.YEAR);
            yearb = ret.get(Calendar.YEAR);
            // Loads one year past the estimate, since the holiday steps below may carry the result
            // into the next year.
            for(int year = yeara; year <= yearb + 1; year++)
            {
                calculateHolidays(year);
            }

            SortedSet<Calendar> sub_holidays;
            synchronized(this)
            {
                sub_holidays = holidays.subSet(start, ret);
            }

            // Each weekday holiday in [start, ret) costs one extra working day; weekend holidays
            // cost nothing because the estimate already skips weekends.
            final Iterator<Calendar> it = sub_holidays.iterator();
            while(it.hasNext())
            {
                Calendar c = it.next();
                int dw = c.get(Calendar.DAY_OF_WEEK);
                if(dw != Calendar.SUNDAY && dw != Calendar.SATURDAY)
                {
                    days_to_advance++;
                }

            }


            // Pays off the extra days one working day at a time; landing on a holiday adds
            // another, and a step onto Saturday or Sunday jumps on to Monday.
            while(true)
            {
                synchronized(this)
                {
                    if(holidays.contains(ret))
                    {
                        days_to_advance++;
                    }
                }

                if(days_to_advance <= 0)
                {
                    return ret;
                }
                ret.add(Calendar.DAY_OF_MONTH, 1);
                int dw = ret.get(Calendar.DAY_OF_WEEK);
                if(dw == Calendar.SUNDAY)
                {
                    ret.add(Calendar.DAY_OF_MONTH, 1);
                }
                if(dw == Calendar.SATURDAY)
                {
                    ret.add(Calendar.DAY_OF_MONTH, 2);
                }
                --days_to_advance;
            }

        }
        else
        {
            //back
            int dwa = start.get(Calendar.DAY_OF_WEEK);
            if(dwa == Calendar.SUNDAY)
            {
                start.add(Calendar.DAY_OF_MONTH, 1);
                dwa = Calendar.MONDAY;
            }
            if(dwa == Calendar.SATURDAY)
            {
                start.add(Calendar.DAY_OF_MONTH, 2);
                dwa = Calendar.MONDAY;
            }

            Calendar ret = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                                                 start.get(Calendar.DAY_OF_MONTH));

            // Mirrors the forward estimate: Tuesday (3) with delta -3 gives 3-3<2, so -2-3 lands
            // on the previous Thursday.
            ret.add(Calendar.DAY_OF_MONTH, -7 * (-delta / 5));

            if(dwa - (-delta % 5) < Calendar.MONDAY)
            {
                // crosses a weekend
                ret.add(Calendar.DAY_OF_MONTH, -2);
            }
            ret.add(Calendar.DAY_OF_MONTH, -(-delta % 5));
            int days_to_advance = 0;

            // The holiday window is (ret, start], written as the half-open subSet range [ret+1,
            // start+1).
            Calendar sub_start = (Calendar)ret.clone();
            sub_start.add(Calendar.DAY_OF_MONTH, 1);
            Calendar sub_end = (Calendar)start.clone();
            sub_end.add(Calendar.DAY_OF_MONTH, 1);

            int yeara, yearb;
            yeara = sub_start.get(Calendar.YEAR);
            yearb = sub_end.get(Calendar.YEAR);
            // Loads one year before the window, since the holiday steps below may carry the result
            // into the previous year.
            for(int year = yeara - 1; year <= yearb; year++)
            {
                calculateHolidays(year);
            }

            SortedSet sub_holidays;
            synchronized(this)
            {
                sub_holidays = holidays.subSet(sub_start, sub_end);
            }

            final Iterator it = sub_holidays.iterator();
            while(it.hasNext())
            {
                Calendar c = (Calendar)it.next();
                int dw = c.get(Calendar.DAY_OF_WEEK);
                if(dw != Calendar.SUNDAY && dw != Calendar.SATURDAY)
                {
                    days_to_advance++;
                }

            }


            // Same payoff as the forward loop, stepping back and jumping from Saturday or Sunday
            // to the preceding Friday.
            while(true)
            {
                synchronized(this)
                {
                    if(holidays.contains(ret))
                    {
                        days_to_advance++;
                    }
                }


                if(days_to_advance <= 0)
                {
                    return ret;
                }
                ret.add(Calendar.DAY_OF_MONTH, -1);
                int dw = ret.get(Calendar.DAY_OF_WEEK);
                if(dw == Calendar.SUNDAY)
                {
                    ret.add(Calendar.DAY_OF_MONTH, -2);
                }
                if(dw == Calendar.SATURDAY)
                {
                    ret.add(Calendar.DAY_OF_MONTH, -1);
                }
                --days_to_advance;
            }
        }
    }

    /*
     * Helpers
     */

    protected void setEpiphany(int year)
    {
        GregorianCalendar epiphany = new GregorianCalendar(year, Calendar.JANUARY, 6);
        holidays.add(epiphany);
    }

    protected void setNewYearsDay(int year)
    {
        GregorianCalendar newYear = new GregorianCalendar(year, Calendar.JANUARY, 1);
        holidays.add(newYear);
    }

    protected void setLabourDay(int year)
    {
        GregorianCalendar labour = new GregorianCalendar(year, Calendar.MAY, 1);
        holidays.add(labour);
    }

    protected void setBoxingDay(int year)
    {
        GregorianCalendar boxing = new GregorianCalendar(year, Calendar.DECEMBER, 26);
        holidays.add(boxing);
    }

    protected void setChristmasDay(int year)
    {
        GregorianCalendar christmas = new GregorianCalendar(year, Calendar.DECEMBER, 25);
        holidays.add(christmas);
    }

    protected void setConceptionDay(int year)
    {
        GregorianCalendar conception = new GregorianCalendar(year, Calendar.DECEMBER, 8);
        holidays.add(conception);
    }

    protected void setAllSaintsDay(int year)
    {
        GregorianCalendar allSaints = new GregorianCalendar(year, Calendar.NOVEMBER, 1);
        holidays.add(allSaints);
    }

    /**
     * Easter-relative helpers shift a fresh Easter calendar: Good Friday -2, Easter Monday +1,
     * Ascension +39, Pentecost Sunday +49, Pentecost Monday +50, Corpus Christi +60. Like the
     * fixed-date helpers, they write the set unlocked, so call them from addLocalizedHolidays,
     * where calculateHolidays holds the lock.
     */
    protected void setGoodFriday(int year)
    {
        GregorianCalendar goodFriday = (GregorianCalendar)getEaster(year);
        goodFriday.add(Calendar.DAY_OF_MONTH, -2);
        holidays.add(goodFriday);
    }

    protected void setCorpusChristi(int year)
    {
        GregorianCalendar corpus = (GregorianCalendar)getEaster(year);
        corpus.add(Calendar.DAY_OF_MONTH, 60);
        holidays.add(corpus);
    }

    protected void setPentecostMonday(int year)
    {
        GregorianCalendar pentecostMonday = (GregorianCalendar)getEaster(year);
        pentecostMonday.add(Calendar.DAY_OF_MONTH, 50);
        holidays.add(pentecostMonday);
    }

    protected void setPentecostSunday(int year)
    {
        GregorianCalendar pentecost = (GregorianCalendar)getEaster(year);
        pentecost.add(Calendar.DAY_OF_MONTH, 49);
        holidays.add(pentecost);
    }

    protected void setAscensionDay(int year)
    {
        GregorianCalendar ascension = (GregorianCalendar)getEaster(year);
        ascension.add(Calendar.DAY_OF_MONTH, 39);
        holidays.add(ascension);
    }

    protected void setEasterMonday(int year)
    {
        GregorianCalendar easterMonday = (GregorianCalendar)getEaster(year);
        easterMonday.add(Calendar.DAY_OF_MONTH, 1);
        holidays.add(easterMonday);
    }

    protected void setEasterSunday(int year)
    {
        GregorianCalendar easter = (GregorianCalendar)getEaster(year);
        holidays.add(easter);
    }

    protected void setAssumptionBVM(int year)
    {
        GregorianCalendar assumption = new GregorianCalendar(year, Calendar.AUGUST, 15);
        holidays.add(assumption);
    }
}
