/*
 * Wires TabSessionCreatorServiceImpl by hand to a BasicAuthLoginService, a person operations
 * subclass and a fresh CdesSessionControllerImpl, with no database. A proxy HttpServletRequest
 * bound under KEY answers only the Authorization header, which carries Basic credentials. A proxy
 * PersonDAO returns the one test person for its login. A wrong password must raise
 * LoginRequiredException with the configured login URL, and the right one must open a tab session
 * that the session controller then hands back by its id.
 */
package at.cdes.impl.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.sec.TabSession;
import at.cdes.controller.actionhandler.PersonOperationsImpl;
import at.cdes.db.dao.PersonDAO;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

import org.clazzes.util.aop.ThreadLocalManager;
import org.clazzes.util.http.sec.BasicAuthLoginService;
import org.clazzes.util.http.sec.LoginRequiredException;
import org.clazzes.util.sec.BCryptPasswordHasher;
import org.junit.After;
import org.junit.Test;

/**
 * A tab session is opened only for the person whose login and password the HTTP request carries;
 * otherwise the client is sent to the login URL.
 */
public class TabSessionCreatorServiceImplLoginTest {

	private static final String KEY = "test.request";

	/** The person's own login check runs; only the database parts of the session are left out. */
	private static class PersonOperationsWithoutSession extends PersonOperationsImpl {
		/**
		 * Kept so the test can compare what openTabSession made with what the session controller
		 * stored.
		 */
		private TabSession opened;

		@Override
		public TabSession openTabSession(String userName) {
			// getPersonByLogin is the inherited lookup, which goes through the proxy PersonDAO.
			opened = new TabSession(getPersonByLogin(userName).getId(), userName);
			return opened;
		}

		@Override
		public Person getPerson(Integer id) {
			// This and the next two overrides return null, so callers get no person, no variables
			// and no DTO.
			return null;
		}

		@Override
		public at.cdes.api.sec.PersonVariablesDTO getPersonVariablesDTO(Integer personId) {
			return null;
		}

		@Override
		public at.cdes.bo.data.person.PersonVariables getPersonVariables(Integer personId) {
			return null;
		}
	}

	private static void bindRequest(String user, String password) {
		// Encodes login:password as UTF-8 and then Base64, the Basic scheme; every other request
		// method answers null.
		final String header = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		ThreadLocalManager.bindResource(KEY, Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getHeader".equals(method.getName()) && "Authorization".equals(args[0]) ? header : null));
	}

	@After
	public void unbind() {
		// The lenient form is used because bindRequest may not have run if the test stopped early.
		ThreadLocalManager.unbindResourceLeniently(KEY);
	}

	@Test
	public void onlyTheRightPasswordOpensATabSession() {
		final Person anna = new Person();
		anna.setId(42);
		// Stored as a BCrypt hash, so only a check that hashes the given password can accept it.
		anna.setPassword(new BCryptPasswordHasher().hashPassword("geheim"));
		PersonOperationsWithoutSession personOperations = new PersonOperationsWithoutSession();
		personOperations.setPersonDAO((PersonDAO) Proxy.newProxyInstance(PersonDAO.class.getClassLoader(),
				new Class<?>[] { PersonDAO.class },
				(proxy, method, args) -> "get".equals(method.getName()) && "anna".equals(args[0]) ? anna : null));
		BasicAuthLoginService loginService = new BasicAuthLoginService();
		loginService.setPersonOperations(personOperations);
		loginService.setLoginUrl("https://cdes.example/login");
		CdesSessionControllerImpl sessionController = new CdesSessionControllerImpl();
		TabSessionCreatorServiceImpl creator = new TabSessionCreatorServiceImpl();
		creator.setDelegate(loginService);
		creator.setPersonOperations(personOperations);
		creator.setSessionController(sessionController);
		creator.setRequestThreadLocalKey(KEY);

		// A wrong password for an existing login must be refused before any tab session is opened.
		bindRequest("anna", "falsch");
		try {
			creator.openTabSession();
			fail("a wrong password must not open a tab session");
		} catch (LoginRequiredException e) {
			assertEquals("https://cdes.example/login", e.getLoginUrl());
		}

		bindRequest("anna", "geheim");
		creator.openTabSession();
		assertEquals("anna", personOperations.opened.getUserName());
		// assertSame shows that the controller stores the very instance openTabSession returned.
		assertSame(personOperations.opened, sessionController.getTabSession(personOperations.opened.getTabSessionId()));
	}
}
