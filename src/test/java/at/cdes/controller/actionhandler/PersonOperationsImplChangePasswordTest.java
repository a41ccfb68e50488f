/*
 * Integration tests of password handling. Two tests go through PersonOperations. The first sets a
 * new password together with a security question and checks login, the answer and expiry. The
 * second sets only the question, then resets the password through the answer and checks the copy
 * of the password stored under the answer. The third builds a TapestryPasswordValidatorImpl by
 * hand, wires it to the DAOs from Fixtures, and runs one password for each policy result.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.api.person.PasswordUtils;
import at.cdes.api.sec.PasswordValidationError;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.sec.TapestryPasswordValidatorImpl;
import at.cdes.db.dao.OldPasswordDAO;
import at.cdes.db.dao.PersonDAO;
import at.cdes.service.LoginLessOperations;
import at.cdes.service.PersonOperations;
import at.cdes.test.Fixtures;

import org.junit.Test;

/**
 * Changing the password and the security question, and the password policy.
 */
public class PersonOperationsImplChangePasswordTest {

	/**
	 * Differs from Fixtures.PASSWORD, so the old password has to stop working. It is expected to
	 * pass the policy, which makes '-' an allowed character.
	 */
	private static final String NEW = "Neues-Pass-77";

	@Test
	public void newPasswordLogsInAndTheAnswerUnlocksIt() throws Exception {
		OrganisationPerson op = Fixtures.organisationPerson(Fixtures.organisation(null));
		String login = op.getPerson().getLogin();
		PersonOperations ops = Fixtures.service("personOperations");

		// implementation order: (personId, newPassword, oldPassword, question, answer)
		ops.changePersonPasswordAndSecurityQuestion(op.getPerson().getId(), NEW, Fixtures.PASSWORD, "Haustier?", "Bello");

		assertEquals(op.getPerson().getId(), ops.checkUserLogin(login, NEW));
		// The previous password now gives null instead of the person id.
		assertNull(ops.checkUserLogin(login, Fixtures.PASSWORD));
		Fixtures.inSession(() -> {
			assertTrue(ops.checkPersonSecurityAnswer(ops.getPerson(op.getPerson().getId()), "Bello"));
			assertEquals("Haustier?", ops.getPerson(op.getPerson().getId()).getSecurityQuestion());
			return null;
		});
		// A password that was just changed is not reported as expired.
		assertEquals(false, ((LoginLessOperations) Fixtures.service("loginLessOperations")).isPasswordExpired(op.getPerson().getId()));
	}

	@Test
	public void resetThroughTheAnswerLetsTheAnswerUnlockTheNewPassword() throws Exception {
		OrganisationPerson op = Fixtures.organisationPerson(Fixtures.organisation(null));
		Integer personId = op.getPerson().getId();
		PersonOperations ops = Fixtures.service("personOperations");
		// The new password is null here; this call is used only to set the question and answer
		// before the reset.
		ops.changePersonPasswordAndSecurityQuestion(personId, null, Fixtures.PASSWORD, "Haustier?", "Bello");
		Person person = Fixtures.inSession(() -> {
			Person p = ops.getPerson(personId);
			assertTrue(ops.checkPersonSecurityAnswer(p, "Bello"));
			return p;
		});

		// The person was loaded in an earlier session and is passed to the reset outside any
		// session.
		ops.changePasswordWithAnswer(person, "Bello", NEW);

		assertEquals(personId, ops.checkUserLogin(op.getPerson().getLogin(), NEW));
		String stored = Fixtures.inSession(() -> ops.getPerson(personId).getQuestionEncryptedPassword());
		// The new password is also stored encrypted with the answer, and decrypting it with
		// "Bello" must give NEW back. This is what lets the answer recover the password.
		assertEquals(NEW, ((PasswordUtils) Fixtures.service("passwordUtils")).decryptSecurityAnswer(stored, "Bello"));
	}

	@Test
	public void policyWantsLengthThreeKindsAllowedCharactersAndNoReuse() throws Exception {
		OrganisationPerson op = Fixtures.organisationPerson(Fixtures.organisation(null));
		TapestryPasswordValidatorImpl validator = new TapestryPasswordValidatorImpl();
		// The validator is not taken from the service registry, so its DAOs and its limit on old
		// passwords are set here, before any validate call.
		validator.setPersonDAO((PersonDAO) Fixtures.service("personDAO"));
		validator.setOldPasswordDAO((OldPasswordDAO) Fixtures.service("oldPasswordDAO"));
		validator.setMaximumNumberOfOldPasswords(3L);
		Integer personId = op.getPerson().getId();

		Fixtures.inSession(() -> {
			// "aB3!x" has five characters and fails as TOO_SHORT.
			assertEquals(PasswordValidationError.TOO_SHORT, validator.validate("aB3!x", personId));
			// "abcDEF12#" is long enough and mixes three kinds of characters, so '#' is what makes
			// it INVALID_CHARS.
			assertEquals(PasswordValidationError.INVALID_CHARS, validator.validate("abcDEF12#", personId));
			// "abcdefg1" has lower case and digits only, and two kinds give LACKING_DIVERSITY.
			// "abcdefG1" adds an upper-case letter and is OK.
			assertEquals(PasswordValidationError.LACKING_DIVERSITY, validator.validate("abcdefg1", personId));
			assertEquals(PasswordValidationError.OK, validator.validate("abcdefG1", personId));
			// The fixture's current password is found among the person's passwords and is refused
			// as OLD_PW.
			assertEquals(PasswordValidationError.OLD_PW, validator.validate(Fixtures.PASSWORD, personId));
			return null;
		});
	}
}
