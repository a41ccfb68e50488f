/*
 * Checks organisation membership of networks through the OrganisationOperations service, using
 * data built by Fixtures. An organisation created in one network appears in that network's listing
 * and not in another's. Adding it to a second network makes it a member of both. Deleting it
 * removes it from its home network's listing. Calls that change data go through
 * Fixtures.inSession, while the queries afterwards run outside it.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.service.NetworkOperations;
import at.cdes.service.OrganisationOperations;
import at.cdes.test.Fixtures;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * Organisations are created in a network, referenced into another one and deleted.
 */
public class OrganisationOperationsImplManageOrganisationsTest {

	/**
	 * Compares by id rather than by object equality, so an organisation loaded by the service
	 * matches the fixture instance with the same id. Each element of the raw list is cast to
	 * Organisation, and an empty list yields false.
	 */
	private static boolean contains(List orgs, Integer id) {
		for (Object o : orgs)
			if (((Organisation) o).getId().equals(id))
				return true;
		return false;
	}

	@Test
	public void organisationJoinsItsNetworkAndIsReferencedIntoAnother() throws Exception {
		Network home = Fixtures.network();
		Network other = Fixtures.network();
		Organisation org = Fixtures.organisation(home.getId());
		OrganisationPerson op = Fixtures.organisationPerson(org);
		OrganisationOperations ops = Fixtures.service("organisationOperations");

		assertTrue(contains(ops.getOrganisations(home.getId(), null, org.getName(), Locale.GERMAN), org.getId()));
		assertFalse(contains(ops.getOrganisations(other.getId(), null, org.getName(), Locale.GERMAN), org.getId()));
		assertTrue(ops.isOrganisationInNetwork(op.getId(), home.getId()));
		assertFalse(ops.isOrganisationInNetwork(op.getId(), other.getId()));
		// Before the add, the organisation is listed among the other networks' organisations from
		// the point of view of the second network.
		assertTrue(contains(ops.getOtherNetworksOrganisations(other.getId(), org.getName()), org.getId()));

		Fixtures.inSession(() -> {
			// The organisation and the target network are both fetched inside the session, so the
			// service gets entities loaded there rather than the fixture objects.
			ops.addOrganisationToNetwork(ops.getOrganisation(org.getId()), ((NetworkOperations) Fixtures.service("networkOperations")).getNetwork(other.getId()));
			return null;
		});

		// After the add the organisation counts for both networks: adding does not take it out of
		// its home network.
		assertTrue(ops.isOrganisationInNetwork(op.getId(), other.getId()));
		assertTrue(ops.isOrganisationInNetwork(op.getId(), home.getId()));
		assertTrue(contains(ops.getOrganisations(other.getId(), null, org.getName(), Locale.GERMAN), org.getId()));
		// Once it is a member of the second network, it no longer shows up as another network's
		// organisation from there.
		assertFalse(contains(ops.getOtherNetworksOrganisations(other.getId(), org.getName()), org.getId()));
	}

	@Test
	public void deletedOrganisationLeavesItsNetwork() throws Exception {
		Network home = Fixtures.network();
		Organisation org = Fixtures.organisation(home.getId());
		OrganisationOperations ops = Fixtures.service("organisationOperations");
		Fixtures.inSession(() -> {
			// The organisation to delete is loaded in the same session that deletes it.
			ops.deleteOrganisation(ops.getOrganisation(org.getId()));
			return null;
		});
		assertFalse(contains(ops.getOrganisations(home.getId(), null, org.getName(), Locale.GERMAN), org.getId()));
	}
}
