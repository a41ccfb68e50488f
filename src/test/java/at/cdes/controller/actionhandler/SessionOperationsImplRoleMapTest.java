/*
 * Compares the project entries of two role maps built for the same person: one from
 * SessionOperations.createRoleMap and one from PersonOperations.createRoleMap. The first session
 * inserts a participation of the world's organisation in its project with two participants. The
 * world's organisation person is the main participant and a new colleague is not. The second
 * session builds both maps for the colleague and compares their project roles in string form.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.role.RoleMap;
import at.cdes.service.OrganisationOperations;
import at.cdes.service.PersonOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.RoleOperations;
import at.cdes.service.SessionOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The role map of a person: its project entries name the participant, as the tab session's role
 * map does.
 */
public class SessionOperationsImplRoleMapTest {

	@Test
	public void projectEntriesAreThoseOfTheTabSessionRoleMap() throws Exception {
		Fixtures.World w = Fixtures.world();
		OrganisationPerson colleague = Fixtures.organisationPerson(w.organisation);
		ProjectOperations projects = Fixtures.service("projectOperations");
		// two participants in one participation, so the colleague's participant id is not the participation id
		Fixtures.inSession(() -> {
			// The participation gets the project, the project-admin role and the organisation,
			// each loaded inside this session.
			ProjectParticipation part = new ProjectParticipation();
			part.setProject(projects.getProject(w.project.getId()));
			part.setRole(((RoleOperations) Fixtures.service("roleOperations")).get(w.projectAdminRole.getId()));
			part.setOrganisation(((OrganisationOperations) Fixtures.service("organisationOperations")).getOrganisation(w.organisation.getId()));
			List participants = new ArrayList();
			for (OrganisationPerson op : Arrays.asList(w.organisationPerson, colleague)) {
				ProjectParticipant participant = new ProjectParticipant();
				participant.setOrganisationPerson(op);
				// Only the world's organisation person is marked main participant, so the
				// colleague is an ordinary second participant.
				participant.setMainParticipant(op == w.organisationPerson);
				participants.add(participant);
			}
			// The world's organisation person's id is passed as the last argument of the insert.
			return projects.insertProjectParticipation(part, participants, null, w.organisationPerson.getId());
		});

		Fixtures.inSession(() -> {
			PersonOperations persons = Fixtures.service("personOperations");
			Person person = persons.getPerson(colleague.getPerson().getId());
			RoleMap roleMap = ((SessionOperations) Fixtures.service("sessionOperations")).createRoleMap(person);
			// A single project entry, since the colleague takes part only in the world's one
			// project.
			assertEquals(1, roleMap.getAllProjectRoles().size());
			// Comparing the string forms requires the same entries with the same content in the
			// same order in both maps.
			assertEquals(persons.createRoleMap(person).getAllProjectRoles().toString(), roleMap.getAllProjectRoles().toString());
			return null;
		});
	}
}
