/*
 * Creates a direct certification request between members of two separate organisations without a
 * network, then reads the issuer back from the certified member inside a session.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.service.PersonOperations;
import at.cdes.test.Fixtures;

import org.junit.Test;

/**
 * A direct certification is requested for one member from another.
 */
public class PersonOperationsImplDirectCertificationRequestTest {

	@Test
	public void requestNamesTheIssuingMember() throws Exception {
		OrganisationPerson certified = Fixtures.organisationPerson(Fixtures.organisation(null));
		// The two members have different ids, so swapping the arguments of the request would fail
		// the assertion.
		OrganisationPerson issuer = Fixtures.organisationPerson(Fixtures.organisation(null));
		PersonOperations ops = Fixtures.service("personOperations");

		// implementation order: (certifiedOrgPersonId, issuingOrgPersonId)
		ops.createDirectCertificationRequest(certified.getId(), issuer.getId());

		Fixtures.inSession(() -> {
			assertEquals(issuer.getId(), ops.getOrganisationPerson(certified.getId()).getDirectCertificationRequestIssuer().getId());
			return null;
		});
	}
}
