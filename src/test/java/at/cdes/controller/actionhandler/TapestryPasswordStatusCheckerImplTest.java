/*
 * Drives TapestryPasswordStatusCheckerImpl with a 90-day maximum age and a 14-day warning
 * interval, reading the status for several ages. Before each reading the person's last password
 * change is moved back the given number of days and stored, in the same session as the check.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;

import at.cdes.api.sec.PasswordStatus;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.db.dao.PersonDAO;
import at.cdes.service.PersonOperations;
import at.cdes.test.Fixtures;

import org.junit.Test;

/**
 * With a maximum password age the login warns in the last days and then reports the password
 * expired.
 */
public class TapestryPasswordStatusCheckerImplTest {

	/**
	 * Milliseconds in one day.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private static PasswordStatus statusAfterDays(TapestryPasswordStatusCheckerImpl checker, Integer personId, long days) throws Exception {
		PersonOperations ops = Fixtures.service("personOperations");
		return Fixtures.inSession(() -> {
			Person person = ops.getPerson(personId);
			// One extra hour places the change just past the whole day, so an age of 75 days means
			// 75 days and one hour.
			person.setLastPasswordChangeTs(System.currentTimeMillis() - days * DAY - 3600 * 1000);
			ops.updatePersonCompletely(person);
			return checker.checkPasswordStatus(personId);
		});
	}

	@Test
	public void validThenWarnedThenExpired() throws Exception {
		OrganisationPerson op = Fixtures.organisationPerson(Fixtures.organisation(null));
		TapestryPasswordStatusCheckerImpl checker = new TapestryPasswordStatusCheckerImpl();
		checker.setPersonDAO((PersonDAO) Fixtures.service("personDAO"));
		checker.setPasswordMaxAge(90L);
		checker.setPasswordExpireInterval(14L);
		Integer personId = op.getPerson().getId();

		// With 90 − 14 = 76, ages up to 75 days are valid, 76 through 90 warn, and 91 is the first
		// expired age.
		assertEquals(PasswordStatus.VALID, statusAfterDays(checker, personId, 0));
		assertEquals(PasswordStatus.VALID, statusAfterDays(checker, personId, 75));
		assertEquals(PasswordStatus.WARN, statusAfterDays(checker, personId, 76));
		assertEquals(PasswordStatus.WARN, statusAfterDays(checker, personId, 90));
		assertEquals(PasswordStatus.EXPIRED, statusAfterDays(checker, personId, 91));
	}
}
