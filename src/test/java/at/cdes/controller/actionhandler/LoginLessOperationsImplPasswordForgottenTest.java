/*
 * Runs the forgotten-password flow: a security question is set, requestNewPassword mails a link
 * that carries the ticket key, and the key is used to find the ticket, check the answer, set a new
 * password and finish the ticket. The application URL is bound to the thread while the request
 * runs, because the mailed link starts with it. It also checks that the answer-encrypted copy of
 * the password follows each change, and that requests are refused for unknown logins and for
 * persons without a question.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.api.person.PasswordUtils;
import at.cdes.bo.data.mail.EMail;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.PasswordForgottenTicket;
import at.cdes.bo.data.person.Person;
import at.cdes.service.LoginLessOperations;
import at.cdes.service.MailOperations;
import at.cdes.service.PersonOperations;
import at.cdes.test.Fixtures;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.clazzes.util.aop.ThreadLocalManager;
import org.junit.Test;

/**
 * A forgotten password is reset through the mailed ticket and the security answer.
 */
public class LoginLessOperationsImplPasswordForgottenTest {

	@Test
	public void mailedTicketAndAnswerSetANewPassword() throws Exception {
		OrganisationPerson op = Fixtures.organisationPerson(Fixtures.organisation(null));
		String login = op.getPerson().getLogin();
		PersonOperations persons = Fixtures.service("personOperations");
		LoginLessOperations ops = Fixtures.service("loginLessOperations");
		// Sets the fixture password, the question "Haustier?" and the answer "Bello". The null is
		// passed as given.
		persons.changePersonPasswordAndSecurityQuestion(op.getPerson().getId(), null, Fixtures.PASSWORD, "Haustier?", "Bello");

		// The binding is undone in finally, so later tests on the same thread don't inherit the
		// URL.
		ThreadLocalManager.bindResource("at.cdes.applicationUrl", "https://cdes.example");
		try {
			// A null result means a ticket was created and mailed. The refusal codes are checked
			// in the last test.
			assertNull(ops.requestNewPassword(login));
		} finally {
			ThreadLocalManager.unbindResource("at.cdes.applicationUrl");
		}
		List mails = ((MailOperations) Fixtures.service("mailOperations")).getEmails(op.getEmailAddress(), null, null, null, null, null, null, null, true);
		assertEquals(1, mails.size());
		EMail mail = (EMail) mails.get(0);
		assertEquals(2, mail.getStatus());
		// Group 1 captures the ticket key after "sp=S" up to the first whitespace.
		Matcher link = Pattern.compile("https://cdes.example/cdes/app\\?service=external/RequestNewPassword&sp=S(\\S+)").matcher(mail.getBody());
		assertTrue(mail.getBody(), link.find());

		// The ticket lookup, the answer check, the password change and finishing the ticket all
		// run in one session.
		Fixtures.inSession(() -> {
			PasswordForgottenTicket ticket = ops.getPasswordForgottenTicket(link.group(1));
			assertEquals(op.getPerson().getId(), ticket.getPerson().getId());
			assertTrue(ops.checkPersonSecurityAnswer(ticket.getPerson(), "Bello"));
			ops.changePasswordWithAnswer(ticket.getPerson(), "Bello", "Neues-Pass-77");
			ops.finishPasswordForgottenTicket(ticket);
			return null;
		});
		assertEquals(op.getPerson().getId(), persons.checkUserLogin(login, "Neues-Pass-77"));
		// After finishPasswordForgottenTicket, the same key finds the ticket marked done.
		assertTrue(ops.getPasswordForgottenTicket(link.group(1)).isDone());
		// the answer now unlocks the new password
		Fixtures.inSession(() -> {
			// The same answer works again after the reset, so changing the password also
			// re-encrypts it under the answer.
			ops.changePasswordWithAnswer(persons.getPerson(op.getPerson().getId()), "Bello", "Drittes-Pass-88");
			return null;
		});
		assertEquals(op.getPerson().getId(), persons.checkUserLogin(login, "Drittes-Pass-88"));
	}

	@Test
	public void theAnswerUnlocksThePasswordItReset() throws Exception {
		OrganisationPerson op = Fixtures.organisationPerson(Fixtures.organisation(null));
		Integer personId = op.getPerson().getId();
		PersonOperations persons = Fixtures.service("personOperations");
		LoginLessOperations ops = Fixtures.service("loginLessOperations");
		persons.changePersonPasswordAndSecurityQuestion(personId, null, Fixtures.PASSWORD, "Haustier?", "Bello");

		// the person as the page got it in an earlier request
		Person person = Fixtures.inSession(() -> {
			Person p = persons.getPerson(personId);
			assertTrue(ops.checkPersonSecurityAnswer(p, "Bello"));
			return p;
		});
		// The person was loaded in an earlier session, and the change is made outside any session.
		ops.changePasswordWithAnswer(person, "Bello", "Neues-Pass-77");

		PasswordUtils passwordUtils = Fixtures.service("passwordUtils");
		String stored = Fixtures.inSession(() -> persons.getPerson(personId).getQuestionEncryptedPassword());
		// The new password, decrypted with the answer, must come back from the stored
		// question-encrypted value.
		assertEquals("Neues-Pass-77", passwordUtils.decryptSecurityAnswer(stored, "Bello"));
	}

	@Test
	public void unknownLoginOrMissingQuestionGetsNoTicket() throws Exception {
		OrganisationPerson op = Fixtures.organisationPerson(Fixtures.organisation(null));
		LoginLessOperations ops = Fixtures.service("loginLessOperations");
		assertEquals("NoPersonFound", ops.requestNewPassword(Fixtures.unique("nobody")));
		assertEquals("NoSecurityQuestionDefined", ops.requestNewPassword(op.getPerson().getLogin()));
	}
}
