package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.service.PersonOperations;
import at.cdes.test.Fixtures;

import org.junit.Test;

/**
 * A person has a network context only in networks in which one of its organisations takes part.
 */
public class PersonOperationsImplNetworkContextTest {

	@Test
	public void onlyAPersonOfAnOrganisationInTheNetworkHasItsContext() throws Exception {
		Fixtures.World w = Fixtures.world();
		OrganisationPerson outsider = Fixtures.organisationPerson(Fixtures.organisation(null));
		PersonOperations ops = Fixtures.service("personOperations");

		assertTrue(ops.getPersonWithNetworkContext(w.person.getId(), w.network.getId()).getSecond());
		assertFalse(ops.getPersonWithNetworkContext(outsider.getPerson().getId(), w.network.getId()).getSecond());
	}
}
