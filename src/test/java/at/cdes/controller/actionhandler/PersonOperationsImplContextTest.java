/*
 * Integration tests of the working context: network, project, subproject and organisation person.
 * After Fixtures.login, updatePersonVariablesWithCurrentTabSession copies the current tab
 * session's context into PersonVariables, and a later openTabSession restores it from there. A
 * second test maps each getCDESContext mode number to the objects the context names. The last test
 * checks which subproject a person's first tab session preselects. The login is cleared after
 * every test.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.PersonVariables;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.sec.TabSession;
import at.cdes.oldGwtDto.CDESContext;
import at.cdes.service.CommonOperations;
import at.cdes.service.OrganisationOperations;
import at.cdes.service.PersonOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.RoleOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * The working context chosen in a tab session is remembered and restored at the next login.
 */
public class PersonOperationsImplContextTest {

	@After
	public void logout() {
		// Runs after each test, including failing ones, so the next test does not start logged in
		// as the previous world's person.
		Fixtures.logout();
	}

	@Test
	public void rememberedContextIsRestoredInTheNextTabSession() throws Exception {
		Fixtures.World w = Fixtures.world();
		Fixtures.login(w);
		PersonOperations ops = Fixtures.service("personOperations");
		// Stores the context of the tab session opened by the login. The openTabSession call below
		// reads it back from these variables.
		ops.updatePersonVariablesWithCurrentTabSession();

		PersonVariables vars = ops.getPersonVariables(w.person.getId());
		assertEquals(w.network.getId(), vars.getActiveNetworkId());
		assertEquals(w.project.getId(), vars.getActiveProjectId());
		assertEquals(w.subProject.getId(), vars.getActiveSubProjectId());
		assertEquals(w.organisationPerson.getId(), vars.getActiveOrganisationPersonId());

		TabSession next = ops.openTabSession(w.person.getLogin());
		assertEquals(w.network.getId(), next.getContextNetworkId());
		assertEquals(w.project.getId(), next.getContextProjectId());
		assertEquals(w.subProject.getId(), next.getContextSubProjectId());
	}

	@Test
	public void contextOfEachModeNamesItsObjects() throws Exception {
		Fixtures.World w = Fixtures.world();
		CommonOperations ops = Fixtures.service("commonOperations");
		Integer op = w.organisationPerson.getId();

		// Mode 3 with a subproject id fills in the subproject, its project and the project's
		// network.
		CDESContext sub = ops.getCDESContext(op, w.subProject.getId(), 3);
		assertEquals(w.subProject.getId(), sub.getSubProjectId());
		assertEquals(w.project.getId(), sub.getProjectId());
		assertEquals(w.network.getId(), sub.getNetworkId());
		// Mode 2 with a project id names the project and leaves the subproject null.
		CDESContext project = ops.getCDESContext(op, w.project.getId(), 2);
		assertEquals(w.project.getId(), project.getProjectId());
		assertNull(project.getSubProjectId());
		// Mode 1 takes a network id.
		assertEquals(w.network.getId(), ops.getCDESContext(op, w.network.getId(), 1).getNetworkId());
		// Mode 0 takes a null id and still carries the organisation person.
		assertEquals(op, ops.getCDESContext(op, null, 0).getOrganisationPersonId());
		// Mode 4 is outside the handled modes and yields null.
		assertNull(ops.getCDESContext(op, w.network.getId(), 4));
	}

	@Test
	public void firstTabSessionPreselectsASubProjectOfTheProjectThePersonMaySee() throws Exception {
		Fixtures.World w = Fixtures.world();
		// A second subproject of the same project, which the new member's first session is
		// expected to land on.
		SubProject second = Fixtures.subProject(w.project);
		// A new member of a new organisation in the world's network, with no participation yet.
		OrganisationPerson op = Fixtures.organisationPerson(Fixtures.organisation(w.network.getId()));
		ProjectOperations projects = Fixtures.service("projectOperations");
		// Gives the new organisation the project admin role in the world's project, with the new
		// member as main participant. The world's subproject is passed as excluded, so the second
		// subproject is left open to them.
		Fixtures.inSession(() -> {
			ProjectParticipation part = new ProjectParticipation();
			part.setProject(projects.getProject(w.project.getId()));
			part.setRole(((RoleOperations) Fixtures.service("roleOperations")).get(w.projectAdminRole.getId()));
			part.setOrganisation(((OrganisationOperations) Fixtures.service("organisationOperations")).getOrganisation(op.getOrganisation().getId()));
			ProjectParticipant participant = new ProjectParticipant();
			participant.setOrganisationPerson(op);
			participant.setMainParticipant(true);
			// excludes the world's subproject
			return projects.insertProjectParticipation(part, new ArrayList(Arrays.asList(participant)),
					Arrays.asList(projects.getSubProject(w.subProject.getId())), w.organisationPerson.getId());
		});
		Fixtures.certificate(w.network, op);

		TabSession first = ((PersonOperations) Fixtures.service("personOperations")).openTabSession(op.getPerson().getLogin());
		assertEquals(w.project.getId(), first.getContextProjectId());
		// The world's subproject is excluded, so the preselected subproject is the second one.
		assertEquals(second.getId(), first.getContextSubProjectId());
	}
}
