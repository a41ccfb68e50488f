/*
 * Tests updateProjectParticipation over three sessions on one participation. First a deputy and a
 * subproject exclusion are added while the original person stays main participant; then a new main
 * participant replaces the first person and the exclusion is removed; finally the participation is
 * deleted. personsOf reduces a participant map to organisation person ids, so sets compare
 * regardless of order. Each session reloads the participation by id, so every check sees what the
 * step before stored.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.role.Role;
import at.cdes.service.PersonOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;

/**
 * A participation gets further participants and subproject exclusions, its main participant
 * is replaced, and it is deleted.
 */
public class ProjectOperationsImplParticipantsTest {

	private static Set<Integer> personsOf(java.util.Map participants) {
		Set<Integer> ret = new HashSet<>();
		for (Object p : participants.values())
			ret.add(((ProjectParticipant) p).getOrganisationPerson().getId());
		return ret;
	}

	/**
	 * Builds an unsaved participant with only its organisation person set.
	 */
	private static ProjectParticipant participant(OrganisationPerson op) {
		ProjectParticipant p = new ProjectParticipant();
		p.setOrganisationPerson(op);
		return p;
	}

	@Test
	public void participantsAreAddedReplacedAndTheParticipationDeleted() throws Exception {
		Fixtures.World w = Fixtures.world();
		Role planner = Fixtures.role(w.network, 4);
		OrganisationPerson first = Fixtures.organisationPerson(Fixtures.organisation(w.network.getId()));
		OrganisationPerson deputy = Fixtures.organisationPerson(first.getOrganisation());
		OrganisationPerson successor = Fixtures.organisationPerson(first.getOrganisation());
		// All three persons belong to one organisation, and the participation starts with first as
		// its only participant.
		ProjectParticipation part = Fixtures.participation(w.project, planner, first, w.organisationPerson);
		ProjectOperations ops = Fixtures.service("projectOperations");
		PersonOperations persons = Fixtures.service("personOperations");

		Fixtures.inSession(() -> {
			assertEquals(first.getId(), ops.getParticipantByParticipation(part.getId(), first.getId()).getOrganisationPerson().getId());
			ProjectParticipation stored = ops.getProjectParticipation(part.getId());
			ProjectParticipant main = stored.getMainParticipant();
			// The insert list holds the current main participant as well as the deputy; afterwards
			// the participants are exactly first and deputy, with no second entry for first.
			List<ProjectParticipant> insert = new ArrayList<>(Arrays.asList(main, participant(persons.getOrganisationPerson(deputy.getId()))));
			// implementation order: (participation, main, insert, delete, exclusions to add, exclusions to remove,
			// original role type id, locale, acting org person id)
			ops.updateProjectParticipation(stored, main, insert, null, Arrays.asList(ops.getSubProject(w.subProject.getId())), null, null,
					Locale.GERMAN, w.organisationPerson.getId());
			return null;
		});
		Fixtures.inSession(() -> {
			ProjectParticipation stored = ops.getProjectParticipation(part.getId());
			assertEquals(new HashSet<>(Arrays.asList(first.getId(), deputy.getId())), personsOf(stored.getProjectParticipants()));
			assertEquals(first.getId(), stored.getMainParticipant().getOrganisationPerson().getId());
			assertTrue(stored.getExcludedSubProjects().containsKey(w.subProject.getId()));
			// An excluded participation must be absent from the subproject's valid participations.
			for (Object p : ops.getValidParticipationsForSubProject(w.subProject.getId(), w.project.getId()))
				assertFalse(((ProjectParticipation) p).getId().equals(part.getId()));

			ProjectParticipant newMain = participant(persons.getOrganisationPerson(successor.getId()));
			// A fresh participant for the successor becomes the new main participant, with an
			// empty delete list and the subproject in the list of exclusions to remove.
			ops.updateProjectParticipation(stored, newMain, null, new ArrayList(), null, Arrays.asList(ops.getSubProject(w.subProject.getId())), null,
					Locale.GERMAN, w.organisationPerson.getId());
			return null;
		});
		Fixtures.inSession(() -> {
			ProjectParticipation stored = ops.getProjectParticipation(part.getId());
			assertEquals(new HashSet<>(Arrays.asList(deputy.getId(), successor.getId())), personsOf(stored.getProjectParticipants()));
			assertEquals(successor.getId(), stored.getMainParticipant().getOrganisationPerson().getId());
			// The replaced main participant is kept among the invalid participants rather than
			// dropped.
			assertEquals(new HashSet<>(Arrays.asList(first.getId())), personsOf(stored.getInvalidProjectParticipants()));
			assertTrue(stored.getExcludedSubProjects().isEmpty());
			ops.deleteProjectParticipation(stored);
			return null;
		});
		// After the deletion the successor has no participation in the project; this query runs
		// outside any session.
		assertTrue(ops.getProjectParticipations(successor.getId(), w.project.getId(), true).isEmpty());
	}
}
