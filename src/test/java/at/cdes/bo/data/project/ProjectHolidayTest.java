package at.cdes.bo.data.project;

import static org.junit.Assert.assertEquals;

import at.cdes.bo.data.localisation.Country;
import at.cdes.bo.data.localisation.Localisation;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Task deadlines are counted in working days by the project's holiday calculator, which reads the
 * project's holidays as time spans.
 */
public class ProjectHolidayTest {

	@Test
	public void deadlinesSkipProjectHolidays() {
		Country austria = new Country();
		austria.setCode2("at");
		Localisation localisation = new Localisation();
		localisation.setCountry(austria);

		ProjectHoliday holiday = new ProjectHoliday();
		holiday.setId(1);
		holiday.setStartDate(new GregorianCalendar(2025, Calendar.JUNE, 11).getTime());
		holiday.setEndDate(new GregorianCalendar(2025, Calendar.JUNE, 12).getTime());
		Map<Integer, ProjectHoliday> holidays = new HashMap<Integer, ProjectHoliday>();
		holidays.put(holiday.getId(), holiday);

		Project project = new Project();
		project.setLocalisation(localisation);
		project.setHolidays(holidays);
		holiday.setProject(project);

		HolidayCalculator calculator = new HolidayCalculatorFactory().getInstance(project);
		// Tuesday 10 June 2025 plus one working day: Wednesday and Thursday are project holidays.
		Calendar due = calculator.addWorkingDays(new GregorianCalendar(2025, Calendar.JUNE, 10), 1);

		assertEquals(new GregorianCalendar(2025, Calendar.JUNE, 13).getTime(), due.getTime());
	}

	@Test
	public void workingDaysUpToAHolidayCountOnlyTheDaysBeforeIt() {
		HolidayCalculator calculator = new HolidayCalculatorFactory().getInstance("at");
		// Monday 29 April 2024 to the holiday on Wednesday 1 May: only Tuesday is a working day.
		int days = calculator.getWorkingDaysBetween(new GregorianCalendar(2024, Calendar.APRIL, 29),
				new GregorianCalendar(2024, Calendar.MAY, 1));

		assertEquals(1, days);
	}
}
