/*
 * Integration tests of person management through PersonOperations. One test creates a member in a
 * network's maintainer organisation, checks the stored defaults and the network-scoped search,
 * then deletes the member. Another stores two trainings and expects only the one with a comment to
 * be kept. A third searches a network for surnames within an edit distance to find possible
 * duplicates. Surnames from Fixtures.unique keep searches from finding persons left by other
 * tests.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import at.cdes.bo.data.mail.MailModes;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.person.PersonTraining;
import at.cdes.service.OrganisationOperations;
import at.cdes.service.PersonOperations;
import at.cdes.test.Fixtures;

import java.util.List;

import org.junit.Test;

/**
 * Persons and their organisation memberships are created, found, changed and deleted.
 */
public class PersonOperationsImplManagePersonsTest {

	@Test
	public void memberIsCreatedFoundInItsNetworkAndDeleted() throws Exception {
		Network network = Fixtures.network();
		PersonOperations ops = Fixtures.service("personOperations");
		String surName = Fixtures.unique("Muster");
		// The person and membership are built unsaved and inserted together in one session. The
		// organisation is loaded inside that session.
		OrganisationPerson created = Fixtures.inSession(() -> {
			Person person = new Person();
			person.setLogin(surName);
			person.setGivenName("Max");
			person.setSurName(surName);
			OrganisationPerson op = new OrganisationPerson();
			op.setPerson(person);
			op.setOrganisation(((OrganisationOperations) Fixtures.service("organisationOperations")).getOrganisation(network.getMaintainer().getId()));
			op.setEmailAddress("max@example.com");
			// "en" becomes the person's user locale, as the check below shows.
			return ops.insertOrganisationPerson(op, true, "en");
		});
		Integer personId = created.getPerson().getId();

		assertEquals("en", ops.getPersonVariables(personId).getUserLocale());
		OrganisationPerson stored = ops.getOrganisationPerson2(personId, network.getMaintainer().getId());
		assertEquals(created.getId(), stored.getId());
		// A new membership starts with MailModes.BRIEF and a send time of 780, written as 13 * 60.
		assertEquals(MailModes.BRIEF, stored.getEmailSendMode());
		assertEquals(Integer.valueOf(13 * 60), stored.getEmailSendTime());
		List found = ops.getPersons(network.getId(), null, surName, null);
		assertEquals(1, found.size());
		assertEquals(personId, ((Person) found.get(0)).getId());
		// The same surname searched in a fresh network finds nobody, so the search is limited to
		// the given network.
		assertEquals(0, ops.getPersons(Fixtures.network().getId(), null, surName, null).size());

		Fixtures.inSession(() -> {
			ops.deletePerson(ops.getPerson(personId));
			return null;
		});
		Fixtures.inSession(() -> {
			// With no network given, the deleted person is found nowhere.
			assertEquals(0, ops.getPersons(null, null, surName, null).size());
			return null;
		});
	}

	@Test
	public void trainingsWithoutCommentAreNotStored() throws Exception {
		OrganisationPerson op = Fixtures.organisationPerson(Fixtures.organisation(null));
		PersonOperations ops = Fixtures.service("personOperations");
		Fixtures.inSession(() -> {
			Person person = ops.getPerson(op.getPerson().getId());
			PersonTraining kept = new PersonTraining();
			kept.setPerson(person);
			kept.setComment("Schulung Prüflauf");
			PersonTraining empty = new PersonTraining();
			empty.setPerson(person);
			empty.setComment("");
			// The training with an empty comment is not stored. Only "Schulung Prüflauf" is read
			// back.
			ops.saveOrUpdatePersonalTrainings(java.util.Arrays.asList(kept, empty));
			return null;
		});
		List<PersonTraining> trainings = ops.getPersonalTrainings(op.getPerson().getId());
		assertEquals(1, trainings.size());
		assertEquals("Schulung Prüflauf", trainings.get(0).getComment());
	}

	@Test
	public void similarNamesInTheNetworkAreOfferedAsPossibleDuplicates() throws Exception {
		Network network = Fixtures.network();
		OrganisationPerson existing = Fixtures.organisationPerson(network.getMaintainer());
		OrganisationPerson active = Fixtures.organisationPerson(network.getMaintainer());
		PersonOperations ops = Fixtures.service("personOperations");
		String surName = existing.getPerson().getSurName();
				// Replacing the last letter is a single edit, so the typo stays within distance 1
				// of the existing surname.
				String typo = surName.substring(0, surName.length() - 1) + "x";

		// implementation order: (given, surname, maxDistance, networkId, activePersonId)
		List found = ops.getPotentialPersonsWithMatchingNames("Anna", typo, 1, network.getId(), active.getPerson().getId());
		// The active person is passed as the searching person, and only the existing member is
		// expected in the results.
		assertEquals(1, found.size());
		assertEquals(existing.getPerson().getId(), ((Person) found.get(0)).getId());
		// Two more letters put the name at least two edits away, beyond the allowed 1, so nothing
		// is found.
		assertEquals(0, ops.getPotentialPersonsWithMatchingNames("Anna", typo + "yz", 1, network.getId(), active.getPerson().getId()).size());
	}
}
