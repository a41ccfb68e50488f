/*
 * Creates consortia as organisations in a fresh network from wrappers that carry an organisation
 * id and a selected flag; only the selected organisations become members, and a list with none
 * selected is refused with ConsortiumNoOrganisationException. The tests check that a stored
 * consortium is a consortium head and is found by its unique name, that updateConsortium replaces
 * its members, and that a deleted consortium is gone from the network's organisations. Each step
 * runs in its own session.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.organisation.OrganisationWrapper;
import at.cdes.service.ConsortiumOperations;
import at.cdes.service.NetworkOperations;
import at.cdes.service.exception.ConsortiumNoOrganisationException;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * A consortium of selected member organisations is created in a network and its members changed.
 */
public class ConsortiumOperationsImplManageConsortiaTest {

	/**
	 * The wrapper carries only the id and the selection flag.
	 */
	private static OrganisationWrapper wrap(Organisation org, boolean selected) {
		OrganisationWrapper w = new OrganisationWrapper();
		w.setId(org.getId());
		w.setSelected(selected);
		return w;
	}

	@Test
	public void consortiumHasTheSelectedMembers() throws Exception {
		Network network = Fixtures.network();
		Organisation a = Fixtures.organisation(network.getId());
		Organisation b = Fixtures.organisation(network.getId());
		ConsortiumOperations ops = Fixtures.service("consortiumOperations");
		String name = Fixtures.unique("ARGE");

		Organisation con = Fixtures.inSession(() -> {
			Organisation c = new Organisation();
			c.setName(name);
			c.setPostalAddress("Hauptplatz 2");
			// implementation order: (consortium, member wrappers, networkId)
			return ops.insertConsortium(c, Arrays.asList(wrap(a, true), wrap(b, false)), network.getId());
		});

		// The unique name makes exactly one match.
		List found = ops.getConsortiums(network.getId(), null, name);
		assertEquals(1, found.size());
		assertEquals(con.getId(), ((Organisation) found.get(0)).getId());
		Fixtures.inSession(() -> {
			Organisation stored = ops.getConsortium(con.getId());
			assertTrue(stored.isConsortiumHead());
			// Member keys are organisation ids: a was selected and b was not, so only a is a
			// member.
			assertEquals(Arrays.asList(a.getId()), Arrays.asList(stored.getConsortiumMembers().keySet().toArray()));
			// Swapping the flags replaces the members, and the next session reads the result.
			ops.updateConsortium(stored, Arrays.asList(wrap(a, false), wrap(b, true)));
			return null;
		});
		Fixtures.inSession(() -> {
			assertEquals(Arrays.asList(b.getId()), Arrays.asList(ops.getConsortium(con.getId()).getConsortiumMembers().keySet().toArray()));
			return null;
		});
	}

	@Test
	public void consortiumWithoutSelectedMemberIsRefused() throws Exception {
		Network network = Fixtures.network();
		Organisation a = Fixtures.organisation(network.getId());
		ConsortiumOperations ops = Fixtures.service("consortiumOperations");
		try {
			Organisation c = new Organisation();
			c.setName(Fixtures.unique("ARGE"));
			// The only wrapper is unselected, so the insert must throw before fail is reached.
			ops.insertConsortium(c, Arrays.asList(wrap(a, false)), network.getId());
			fail("no member selected");
		} catch (ConsortiumNoOrganisationException e) {
		}
	}

	@Test
	public void deletedConsortiumLeavesItsNetwork() throws Exception {
		Network network = Fixtures.network();
		Organisation a = Fixtures.organisation(network.getId());
		ConsortiumOperations ops = Fixtures.service("consortiumOperations");
		Organisation con = Fixtures.inSession(() -> {
			Organisation c = new Organisation();
			c.setName(Fixtures.unique("ARGE"));
			c.setPostalAddress("Hauptplatz 2");
			return ops.insertConsortium(c, Arrays.asList(wrap(a, true)), network.getId());
		});
		// The delete runs in its own session, and the check reads the network afresh in another.
		Fixtures.inSession(() -> {
			ops.deleteConsortium(ops.getConsortium(con.getId()));
			return null;
		});
		Fixtures.inSession(() -> {
			Map orgs = ((NetworkOperations) Fixtures.service("networkOperations")).getNetwork(network.getId()).getOrganisations();
			assertFalse(new ArrayList(orgs.values()).stream().anyMatch(o -> ((Organisation) o).getId().equals(con.getId())));
			return null;
		});
	}
}
