/*
 * Tests insertAndUpdateProjectHolidays, which takes a project id, holidays to insert or update,
 * and ids to delete. A holiday with both dates is stored, one without an end date is not, and a
 * later call deletes the stored one by id.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;

import at.cdes.bo.data.project.ProjectHoliday;
import at.cdes.service.ProjectOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * A project's holidays are added, changed and removed.
 */
public class ProjectOperationsImplHolidaysTest {

	/**
	 * Builds an unsaved holiday from an id and two dates, any of which may be null.
	 */
	private static ProjectHoliday holiday(Integer id, Date start, Date end) {
		ProjectHoliday h = new ProjectHoliday();
		h.setId(id);
		h.setStartDate(start);
		h.setEndDate(end);
		return h;
	}

	@Test
	public void holidaysWithBothDatesAreKeptAndDeletedById() throws Exception {
		Fixtures.World w = Fixtures.world();
		ProjectOperations ops = Fixtures.service("projectOperations");
		Date christmas = new Date(1798156800000L);
		Date newYear = new Date(1798761600000L);

		// The first holiday has id -1 and both dates, the second a null id and no end date; only
		// one holiday ends up stored.
		ops.insertAndUpdateProjectHolidays(w.project.getId(),
				Arrays.asList(holiday(-1, christmas, newYear), holiday(null, christmas, null)), new ArrayList());

		Integer id = Fixtures.inSession(() -> {
			assertEquals(1, ops.getProject(w.project.getId()).getHolidays().size());
			ProjectHoliday stored = (ProjectHoliday) ops.getProject(w.project.getId()).getHolidays().values().iterator().next();
			// The end date shows that the holiday kept is the one with both dates.
			assertEquals(newYear.getTime(), stored.getEndDate().getTime());
			return stored.getId();
		});
		// Nothing to insert; the id read back in the session above is the only one to delete.
		ops.insertAndUpdateProjectHolidays(w.project.getId(), new ArrayList(), Arrays.asList(id));
		Fixtures.inSession(() -> {
			assertEquals(0, ops.getProject(w.project.getId()).getHolidays().size());
			return null;
		});
	}
}
