/*
 * Checks mail queueing. createSimpleMail splits ";" addresses into one mail each.
 * createBroadcastMail writes one mail per organisation person with a link to that person and a
 * reply-to address. deleteOrganisationPersonReferences keeps the mails but clears their link. A
 * logged mail can be changed and then deleted.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.mail.EMail;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.service.MailOperations;
import at.cdes.service.PersonOperations;
import at.cdes.test.Fixtures;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Mails are queued, one waiting mail per address, and the mail log is kept.
 */
public class MailOperationsImplQueueMailTest {

	/**
	 * Searches by address only. The nulls and true are passed as in the other mail tests.
	 */
	private static List mailsTo(String address) throws Exception {
		return ((MailOperations) Fixtures.service("mailOperations")).getEmails(address, null, null, null, null, null, null, null, true);
	}

	@Test
	public void eachAddressGetsOneWaitingMail() throws Exception {
		MailOperations ops = Fixtures.service("mailOperations");
		String a = Fixtures.unique("a") + "@example.com";
		String b = Fixtures.unique("b") + "@example.com";

		// implementation order: (toAddr, toName, subject, body)
		ops.createSimpleMail(a + ";" + b, "Team", "Planfreigabe", "Der Plan ist freigegeben.");

		// Each address gets its own mail, with only that address in its To field and the shared
		// name, subject and body.
		for (String address : Arrays.asList(a, b)) {
			List mails = mailsTo(address);
			assertEquals(1, mails.size());
			EMail mail = (EMail) mails.get(0);
			assertEquals(address, mail.getToAdr());
			assertEquals("Team", mail.getToName());
			assertEquals("Planfreigabe", mail.getSubject());
			assertEquals("Der Plan ist freigegeben.", mail.getBody());
			assertEquals(2, mail.getStatus());
		}
	}

	@Test
	public void broadcastReachesEveryMemberAndKeepsTheLogWhenOneLeaves() throws Exception {
		// The second person is added to the first person's organisation.
		OrganisationPerson anna = Fixtures.organisationPerson(Fixtures.organisation(null));
		OrganisationPerson berta = Fixtures.organisationPerson(anna.getOrganisation());
		MailOperations ops = Fixtures.service("mailOperations");
		PersonOperations persons = Fixtures.service("personOperations");

		Fixtures.inSession(() -> {
			// implementation: the last parameter is the reply-to address
			ops.createBroadcastMail("Wartung", "Am Sonntag keine Anmeldung.", Arrays.asList(persons.getOrganisationPerson(anna.getId()),
					persons.getOrganisationPerson(berta.getId())), "betrieb@example.com");
			return null;
		});
		Fixtures.inSession(() -> {
			for (OrganisationPerson op : Arrays.asList(anna, berta)) {
				List mails = mailsTo(op.getEmailAddress());
				assertEquals(1, mails.size());
				EMail mail = (EMail) mails.get(0);
				assertEquals("betrieb@example.com", mail.getReplyToAdr());
				assertEquals(op.getId(), mail.getOrganisationPerson().getId());
			}
			return null;
		});

		// Removes the person's references. The mail stays in the log with its link set to null.
		ops.deleteOrganisationPersonReferences(anna.getId());
		Fixtures.inSession(() -> {
			List mails = mailsTo(anna.getEmailAddress());
			assertEquals(1, mails.size());
			assertNull(((EMail) mails.get(0)).getOrganisationPerson());
			return null;
		});
	}

	@Test
	public void loggedMailIsChangedAndDeleted() throws Exception {
		MailOperations ops = Fixtures.service("mailOperations");
		String address = Fixtures.unique("c") + "@example.com";
		// The returned mail carries the id that the later sessions reload it by.
		EMail mail = ops.createSimpleMailSingleReceiver(address, "Carla", "Entwurf", "Text");
		Fixtures.inSession(() -> {
			EMail stored = ops.getEmail(mail.getId());
			stored.setSubject("Endfassung");
			ops.updateMail(stored);
			return null;
		});
		// The changed subject is read back through the address search, which confirms that the
		// update was stored.
		assertEquals("Endfassung", ((EMail) mailsTo(address).get(0)).getSubject());
		Fixtures.inSession(() -> {
			ops.deleteMail(ops.getEmail(mail.getId()));
			return null;
		});
		// After deleteMail, nothing is left for the address.
		assertTrue(mailsTo(address).isEmpty());
	}
}
