/*
 * Integration tests of login and of the URL a person is sent to. checkUserLogin returns the person
 * id or null. getPersonLogin returns the person or throws a separate exception for a wrong
 * password and for an unknown login. A URLRule added to the matcher service sends members of one
 * organisation to its URL. Everyone else gets the application URL, which is bound per thread under
 * APP_URL_KEY and unbound after each test.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.controller.actionhandler.login.URLRule;
import at.cdes.controller.actionhandler.login.URLRuleMatcher;
import at.cdes.service.exception.UnkownLoginException;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.service.PersonOperations;
import at.cdes.test.Fixtures;

import org.clazzes.util.aop.ThreadLocalManager;
import org.junit.After;
import org.junit.Test;

/**
 * Logging in with login and password, and the URL the person is sent to.
 */
public class PersonOperationsImplLoginTest {

	/**
	 * The application URL is bound in ThreadLocalManager under this key and removed again after
	 * each test.
	 */
	private static final String APP_URL_KEY = "at.cdes.applicationUrl";

	@After
	public void unbind() {
		// Removes the binding after each test so the URL does not carry over to later tests on the
		// same thread.
		ThreadLocalManager.unbindResourceLeniently(APP_URL_KEY);
	}

	@Test
	public void onlyTheRightPasswordOfAKnownLoginLogsIn() throws Exception {
		OrganisationPerson op = Fixtures.organisationPerson(Fixtures.organisation(null));
		String login = op.getPerson().getLogin();
		PersonOperations ops = Fixtures.service("personOperations");

		assertEquals(op.getPerson().getId(), ops.checkUserLogin(login, Fixtures.PASSWORD));
		assertEquals(op.getPerson().getId(), ops.getPersonLogin(login, Fixtures.PASSWORD).getId());
		assertNull(ops.checkUserLogin(login, "wrong"));
		// Fixtures.unique gives a login that belongs to no person, so the unknown case also
		// returns null.
		assertNull(ops.checkUserLogin(Fixtures.unique("nobody"), Fixtures.PASSWORD));
		// The empty catch blocks accept the expected exception, and fail runs only when none is
		// thrown.
		try {
			ops.getPersonLogin(login, "wrong");
			fail("wrong password");
		} catch (WrongPasswordException e) {
		}
		try {
			ops.getPersonLogin(Fixtures.unique("nobody"), Fixtures.PASSWORD);
			fail("unknown login");
		} catch (UnkownLoginException e) {
		}
	}

	@Test
	public void personIsSentToTheUrlOfTheMatchingRuleElseToTheApplication() throws Exception {
		OrganisationPerson matched = Fixtures.organisationPerson(Fixtures.organisation(null));
		OrganisationPerson other = Fixtures.organisationPerson(Fixtures.organisation(null));
		URLRule rule = new URLRule(1, "https://partner.example/cdes");
		// The rule's expression selects the matched member's organisation by id.
		rule.setRule("organisation.id == " + matched.getOrganisation().getId());
		((URLRuleMatcher) Fixtures.service("uRLRuleMatcher")).addRule(rule);
		ThreadLocalManager.bindResource(APP_URL_KEY, "https://cdes.example/app");
		PersonOperations ops = Fixtures.service("personOperations");

		assertEquals("https://partner.example/cdes", ops.getPersonURL(matched.getPerson().getId()));
		assertEquals("https://partner.example/cdes", ops.getOrganisationPersonURL(matched.getId()));
		// The other member matches no rule and falls back to the application URL bound above.
		assertEquals("https://cdes.example/app", ops.getPersonURL(other.getPerson().getId()));
	}
}
