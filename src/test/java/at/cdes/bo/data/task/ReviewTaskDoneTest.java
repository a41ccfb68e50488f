/*
 * Copies a review task with every field set into a ReviewTaskDone and checks which values carry
 * over.
 */
package at.cdes.bo.data.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.localisation.Localisation;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Finishing a review task turns it into a ReviewTaskDone through the copy constructors.
 */
public class ReviewTaskDoneTest {

	@Test
	public void doneCopyKeepsTaskStateButNotId() {
		ReviewTask task = new ReviewTask();
		task.setId(5);
		task.setName("Review A-001");
		Calendar begin = new GregorianCalendar(2020, 0, 1);
		Calendar end = new GregorianCalendar(2020, 0, 15);
		task.setBeginDate(begin);
		task.setEndDate(end);
		task.setDeltaT(3);
		task.setBeginDelay(2);
		Localisation loc = new Localisation();
		task.setLocalisation(loc);
		task.setRealmDescription("Statik");
		// A plain review task reports not done, so the true from isDone below comes from the
		// copy's type.
		assertFalse(task.isDone());

		// The copy gets no id and no done date; every other field set above reappears, and the two
		// calendars and the localisation are the same objects, so a change to one shows in both.
		ReviewTaskDone done = new ReviewTaskDone(task);

		assertTrue(done.isDone());
		assertNull(done.getId());
		assertEquals("Review A-001", done.getName());
		assertSame(begin, done.getBeginDate());
		assertSame(end, done.getEndDate());
		assertEquals(3, done.getDeltaT());
		assertEquals(2, done.getBeginDelay());
		assertSame(loc, done.getLocalisation());
		assertEquals("Statik", done.getRealmDescription());
		assertNull(done.getDoneDate());
	}
}
