/*
 * Tests creating projects with insertProject and adding administrators afterwards. newProject
 * builds an unsaved Project in the given network with the first available localisation, loading
 * both within the calling session. The first test expects one participation per flag,
 * administrator and manager, each with a single main participant from the right organisation. The
 * second test expects an ActionException when no role in the network carries the requested project
 * flag, and the third adds an administrator participation to an existing world's project.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.localisation.Localisation;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.service.CommonOperations;
import at.cdes.service.NetworkOperations;
import at.cdes.service.PersonOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.test.Fixtures;
import at.cdes.service.exception.ActionException;

import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;

/**
 * A project is created with its administrator (and manager) participation.
 */
public class ProjectOperationsImplInsertProjectTest {

	/**
	 * Project flag of the role used for the manager participation; the first test creates a role
	 * with it in the network.
	 */
	private static final int MANAGER_FLAG = 4;

	/**
	 * Code and name are both set to code, so containsProjectCode can be checked with a second
	 * unsaved project that has the same code.
	 */
	private static Project newProject(Network network, String code) throws Exception {
		Project project = new Project();
		project.setCode(code);
		project.setName(code);
		project.setCreated(new Date());
		project.setNetwork(((NetworkOperations) Fixtures.service("networkOperations")).getNetwork(network.getId()));
		project.setLocalisation((Localisation) ((CommonOperations) Fixtures.service("commonOperations")).getLocalisations().get(0));
		return project;
	}

	@Test
	public void projectGetsAdminAndManagerParticipation() throws Exception {
		Network network = Fixtures.network();
		// The network needs a role carrying MANAGER_FLAG; the refusal test shows insertProject
		// throwing when no role carries the flag it is given.
		Fixtures.role(network, MANAGER_FLAG);
		OrganisationPerson admin = Fixtures.organisationPerson(network.getMaintainer());
		// The admin comes from the network's maintainer organisation and the manager from a
		// separate organisation in the network, so each participation's organisation must match
		// its own person.
		OrganisationPerson manager = Fixtures.organisationPerson(Fixtures.organisation(network.getId()));
		ProjectOperations ops = Fixtures.service("projectOperations");
		PersonOperations persons = Fixtures.service("personOperations");
		String code = Fixtures.unique("P");

		// Arguments: project, admin, manager, locale, a boolean, the admin flag and the manager
		// flag; both persons are reloaded in this session before the call.
		Integer projectId = Fixtures.inSession(() -> ops.insertProject(newProject(network, code), persons.getOrganisationPerson(admin.getId()),
				persons.getOrganisationPerson(manager.getId()), Locale.GERMAN, false, Fixtures.PROJECT_ADMIN_FLAG, MANAGER_FLAG).getId());

		Fixtures.inSession(() -> {
			Project project = ops.getProject(projectId);
			assertEquals(2, project.getProjectParticipations().size());
			Set<Integer> flags = new HashSet<>();
			for (Object o : project.getProjectParticipations().values()) {
				ProjectParticipation part = (ProjectParticipation) o;
				flags.add(part.getRole().getProjectFlag());
				assertEquals(1, part.getProjectParticipants().size());
				ProjectParticipant participant = (ProjectParticipant) part.getProjectParticipants().values().iterator().next();
				assertTrue(participant.isMainParticipant());
				// Picks the expected person by flag: the participation with MANAGER_FLAG must hold
				// the manager, the other one the admin.
				assertEquals(part.getRole().getProjectFlag() == MANAGER_FLAG ? manager.getId() : admin.getId(), participant.getOrganisationPerson().getId());
				// A participation belongs to the organisation of its participant.
				assertEquals(participant.getOrganisationPerson().getOrganisation().getId(), part.getOrganisation().getId());
			}
			// Exactly the two flags, and with two participations this means neither flag occurs
			// twice.
			assertEquals(new HashSet<>(java.util.Arrays.asList(Fixtures.PROJECT_ADMIN_FLAG, MANAGER_FLAG)), flags);
			// A fresh unsaved project with the used code is found in the network, while one with a
			// new unique code is not.
			assertTrue(ops.containsProjectCode(network.getId(), newProject(network, code)));
			assertFalse(ops.containsProjectCode(network.getId(), newProject(network, Fixtures.unique("Q"))));
			return null;
		});
	}

	@Test
	public void projectWithoutTheRoleInItsNetworkIsRefused() throws Exception {
		Network network = Fixtures.network();
		OrganisationPerson admin = Fixtures.organisationPerson(network.getMaintainer());
		ProjectOperations ops = Fixtures.service("projectOperations");
		try {
			// Manager null, boolean true and flags 6 and -1; the network has no role with flag 6,
			// so the call must throw.
			Fixtures.inSession(() -> ops.insertProject(newProject(network, Fixtures.unique("P")),
					((PersonOperations) Fixtures.service("personOperations")).getOrganisationPerson(admin.getId()), null, Locale.GERMAN, true, 6, -1));
			// Reached only if insertProject returns normally.
			fail("no role with project flag 6 in the network");
		} catch (ActionException e) {
		}
	}

	@Test
	public void administratorConnectionAddsAnAdminParticipation() throws Exception {
		Fixtures.World w = Fixtures.world();
		// A second person from another organisation in the network, not yet part of the project.
		OrganisationPerson second = Fixtures.organisationPerson(Fixtures.organisation(w.network.getId()));
		ProjectOperations ops = Fixtures.service("projectOperations");

		// implementation order: (projectId, orgPersonId, isPlanningNotificationProject)
		ops.insertProjectAdministratorConnection(w.project.getId(), second.getId(), false);

		Fixtures.inSession(() -> {
			assertEquals(1, ops.getProjectParticipations(second.getId(), w.project.getId(), true).size());
			ProjectParticipation part = (ProjectParticipation) ops.getProjectParticipations(second.getId(), w.project.getId(), true).get(0);
			assertEquals(Fixtures.PROJECT_ADMIN_FLAG, part.getRole().getProjectFlag());
			// The project now has the world's participation plus the new administrator
			// participation.
			assertEquals(2, ops.getProject(w.project.getId()).getProjectParticipations().size());
			return null;
		});
	}
}
