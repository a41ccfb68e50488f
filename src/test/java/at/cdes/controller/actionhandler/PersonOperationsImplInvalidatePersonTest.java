/*
 * Integration tests of persons leaving. invalidatePerson sets the person to status 2 and
 * invalidates their project participation. invalidateAllMarkedPersons, for a network, moves
 * persons marked with status 1 to 2 only when they have no active participation.
 * invalidateUserLoginAndCertificates removes the login, after which logging in fails.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.service.PersonOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.test.Fixtures;

import org.junit.Test;

/**
 * A person leaves: marked for deletion, invalidated with the participations, login revoked.
 */
public class PersonOperationsImplInvalidatePersonTest {

	@Test
	public void invalidatedPersonLosesItsParticipation() throws Exception {
		Fixtures.World w = Fixtures.world();
		OrganisationPerson leaver = Fixtures.organisationPerson(Fixtures.organisation(w.network.getId()));
		// The leaver takes part in the world's project with the admin role. The world's member is
		// passed as the last argument.
		ProjectParticipation part = Fixtures.participation(w.project, w.projectAdminRole, leaver, w.organisationPerson);
		PersonOperations ops = Fixtures.service("personOperations");

		// The second argument is the organisation person carrying out the invalidation.
		ops.invalidatePerson(leaver.getPerson().getId(), w.organisationPerson.getId());

		Fixtures.inSession(() -> {
			assertEquals(2, ops.getPerson(leaver.getPerson().getId()).getStatus());
			assertEquals(ProjectParticipation.STATUS_INVALID,
					((ProjectOperations) Fixtures.service("projectOperations")).getProjectParticipation(part.getId()).getStatus());
			return null;
		});
	}

	@Test
	public void markedPersonsAreInvalidatedOnlyWithoutActiveParticipation() throws Exception {
		Fixtures.World w = Fixtures.world();
		// Joins the world's organisation without any project participation.
		OrganisationPerson free = Fixtures.organisationPerson(w.organisation);
		PersonOperations ops = Fixtures.service("personOperations");
		ops.changePersonStatus(free.getPerson().getId(), 1);
		// Both persons are marked with status 1 before the network-wide run.
		ops.changePersonStatus(w.person.getId(), 1);

		// implementation: keyed by network id
		ops.invalidateAllMarkedPersons(w.network.getId());

		Fixtures.inSession(() -> {
			assertEquals(2, ops.getPerson(free.getPerson().getId()).getStatus());
			// The world's person stays at 1 while the member without participation goes to 2,
			// which matches the rule the test name gives.
			assertEquals(1, ops.getPerson(w.person.getId()).getStatus());
			return null;
		});
	}

	@Test
	public void revokedLoginNoLongerLogsIn() throws Exception {
		OrganisationPerson op = Fixtures.organisationPerson(Fixtures.organisation(null));
		PersonOperations ops = Fixtures.service("personOperations");
		Fixtures.inSession(() -> {
			ops.invalidateUserLoginAndCertificates(ops.getPerson(op.getPerson().getId()));
			return null;
		});
		// With the login revoked, the old credentials yield null and the stored login is null as
		// well.
		assertNull(ops.checkUserLogin(op.getPerson().getLogin(), Fixtures.PASSWORD));
		Fixtures.inSession(() -> {
			assertNull(ops.getPerson(op.getPerson().getId()).getLogin());
			return null;
		});
	}
}
