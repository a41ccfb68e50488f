/*
 * Logs in the person of a fresh Fixtures world through the running program and checks the tab
 * session that results. It must carry the person id, exactly one project role for the person in
 * the project, that role being the world's project admin role, and a global role. The tab session
 * services must report the person, organisation person and subproject of the context. After
 * closeTabSession the controller gives no valid session and further lookups throw
 * SecurityException, and a wrong password must end in LoginRequiredException.
 */
package at.cdes.impl.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import at.cdes.api.guiService.TabSessionContextService;
import at.cdes.api.sec.TabSessionService;
import at.cdes.bo.data.sec.TabSession;
import at.cdes.bo.role.RoleMapEntry;
import at.cdes.test.Fixtures;

import java.util.List;

import org.clazzes.util.http.sec.LoginRequiredException;
import org.junit.After;
import org.junit.Test;

/**
 * A tab session opened after login carries the person's roles and context until it is closed.
 */
public class TabSessionCreatorServiceImplOpenTabSessionTest {

	@After
	public void logout() {
		Fixtures.logout();
	}

	@Test
	public void tabSessionCarriesParticipationRoleAndContextUntilClosed() throws Exception {
		Fixtures.World w = Fixtures.world();
		TabSession tab = Fixtures.login(w);

		assertEquals(w.person.getId(), tab.getPersonId());
		List roles = tab.getRoleMap().getProjectRoles(w.project.getId(), w.organisationPerson.getId());
		// world() makes one participation, so exactly one project role is expected.
		assertEquals(1, roles.size());
		assertEquals(w.projectAdminRole.getId(), ((RoleMapEntry) roles.get(0)).getId());
		assertNotNull(tab.getRoleMap().getGlobalRole());

		TabSessionService tabSessions = Fixtures.service("tabSessionService");
		// Ids are compared as Long because these services return Long while the entities hold
		// Integer.
		assertEquals(Long.valueOf(w.person.getId()), tabSessions.getTabSessionPersonId(tab.getTabSessionId()));
		assertEquals(Long.valueOf(w.organisationPerson.getId()), tabSessions.getTabSessionOrganisationPersonId(tab.getTabSessionId()));
		assertEquals(Long.valueOf(w.subProject.getId()),
				((TabSessionContextService) Fixtures.service("tabSessionContextService")).getPageContextFromTabSession(tab.getTabSessionId()).getSubProject().getId());

		tabSessions.closeTabSession(tab.getTabSessionId());
		assertNull(((CdesSessionControllerImpl) Fixtures.service("cdesSessionControllerImpl")).getTabSessionIfValid(tab.getTabSessionId()));
		try {
			tabSessions.getTabSessionPersonId(tab.getTabSessionId());
			fail("closed tab session");
		} catch (SecurityException e) {
		}
	}

	@Test(expected = LoginRequiredException.class)
	public void wrongPasswordOpensNoTabSession() throws Exception {
		Fixtures.World w = Fixtures.world();
		// Only the password is wrong; no context ids are passed because login fails before any
		// context is written.
		Fixtures.login(w.person.getLogin(), "wrong", null, null, null, null);
	}
}
