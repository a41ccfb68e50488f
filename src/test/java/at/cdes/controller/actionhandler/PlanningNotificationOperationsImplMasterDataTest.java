/*
 * Tests the planning-notification master data of networks: statutory duties, persons in charge and
 * subject areas. insertUpdateNetworkMasterData takes one mixed list per network, and the first
 * test expects entries with a name to be inserted or updated and entries with an empty name to be
 * skipped or deleted. The second test stores defaults on a network type with
 * insertUpdateMasterData and expects each network created afterwards from that type to get them,
 * while an earlier network's own rows do not reach new networks. Every step runs in its own
 * Fixtures.inSession, and later sessions read back what earlier ones stored.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkType;
import at.cdes.bo.data.planningNotification.PersonInChargeType;
import at.cdes.bo.data.planningNotification.PersonInChargeTypeDefault;
import at.cdes.bo.data.planningNotification.StatutoryDutyType;
import at.cdes.bo.data.planningNotification.StatutoryDutyTypeDefault;
import at.cdes.bo.data.planningNotification.SubjectAreaType;
import at.cdes.bo.data.planningNotification.SubjectAreaTypeDefault;
import at.cdes.service.NetworkOperations;
import at.cdes.service.OrganisationOperations;
import at.cdes.service.PlanningNotificationOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * A network's planning-notification master data is edited as one list, and a network type's
 * defaults are copied into its new networks.
 */
public class PlanningNotificationOperationsImplMasterDataTest {

	/**
	 * Collects the names from a list that mixes the three master-data kinds. Anything that is
	 * neither a duty nor a person in charge is cast to SubjectAreaType, so an element of any other
	 * type ends in a ClassCastException.
	 */
	private static List<String> names(List types) {
		List<String> ret = new ArrayList<>();
		for (Object t : types) {
			if (t instanceof StatutoryDutyType)
				ret.add(((StatutoryDutyType) t).getName());
			else if (t instanceof PersonInChargeType)
				ret.add(((PersonInChargeType) t).getName());
			else
				ret.add(((SubjectAreaType) t).getName());
		}
		// Sorting makes the comparison independent of the order in which the service returns rows.
		java.util.Collections.sort(ret);
		return ret;
	}

	@Test
	public void listInsertsNamedUpdatesAndDeletesClearedEntries() throws Exception {
		Network network = Fixtures.network();
		PlanningNotificationOperations ops = Fixtures.service("planningNotificationOperations");
		NetworkOperations networks = Fixtures.service("networkOperations");
		Fixtures.inSession(() -> {
			StatutoryDutyType duty = new StatutoryDutyType();
			duty.setName("Auflage");
			PersonInChargeType person = new PersonInChargeType();
			person.setName("Bauleiter");
			SubjectAreaType blank = new SubjectAreaType();
			// An empty name: the test expects no subject area to be stored from this entry.
			blank.setName("");
			ops.insertUpdateNetworkMasterData(networks.getNetwork(network.getId()), Arrays.asList(duty, person, blank));
			return null;
		});
		Fixtures.inSession(() -> {
			Network n = networks.getNetwork(network.getId());
			assertEquals(Arrays.asList("Auflage"), names(ops.getStatutoryDutyTypesByNetwork(n)));
			assertEquals(Arrays.asList("Bauleiter"), names(ops.getPersonInChargeTypesByNetwork(n)));
			assertTrue(ops.getSubjectAreaTypesByNetwork(n).isEmpty());
			StatutoryDutyType duty = (StatutoryDutyType) ops.getStatutoryDutyTypesByNetwork(n).get(0);
			duty.setName("Nebenbestimmung");
			PersonInChargeType person = (PersonInChargeType) ops.getPersonInChargeTypesByNetwork(n).get(0);
			// Clearing the name of an entry that is already stored makes the service delete it, as
			// the next session checks.
			person.setName("");
			ops.insertUpdateNetworkMasterData(n, Arrays.asList(duty, person));
			return null;
		});
		Fixtures.inSession(() -> {
			Network n = networks.getNetwork(network.getId());
			assertEquals(Arrays.asList("Nebenbestimmung"), names(ops.getStatutoryDutyTypesByNetwork(n)));
			assertTrue(ops.getPersonInChargeTypesByNetwork(n).isEmpty());
			return null;
		});
	}

	/**
	 * Creates a network of the given type in its own session, with a new maintainer organisation
	 * and an empty map and list for the other insertNetwork arguments. The type and the maintainer
	 * are reloaded by id inside that session, and the network returned by insertNetwork is passed
	 * back.
	 */
	private static Network network(NetworkType type) throws Exception {
		Integer maintainerId = Fixtures.organisation(null).getId();
		return Fixtures.inSession(() -> {
			NetworkOperations networks = Fixtures.service("networkOperations");
			Network n = new Network();
			n.setName(Fixtures.unique("Netz"));
			n.setNetworkType(networks.getNetworkType(type.getId()));
			n.setMaintainer(((OrganisationOperations) Fixtures.service("organisationOperations")).getOrganisation(maintainerId));
			return networks.insertNetwork(n, new HashMap(), new ArrayList());
		});
	}

	/**
	 * A network's rows and the network type's defaults share a table and its ids: a network with
	 * rows of its own comes first, then defaults of all three kinds, then two new networks.
	 */
	@Test
	public void defaultsOfTheNetworkTypeReachNewNetworks() throws Exception {
		NetworkType type = NetworkOperationsImplInsertNetworkTest.networkType();
		PlanningNotificationOperations ops = Fixtures.service("planningNotificationOperations");
		NetworkOperations networks = Fixtures.service("networkOperations");
		// This network gets its own rows before any defaults exist, and those rows (Auflage,
		// Bauleiter, Statik) must not appear in the networks created later.
		Network first = network(type);
		Fixtures.inSession(() -> {
			StatutoryDutyType duty = new StatutoryDutyType();
			duty.setName("Auflage");
			PersonInChargeType person = new PersonInChargeType();
			person.setName("Bauleiter");
			SubjectAreaType subject = new SubjectAreaType();
			subject.setName("Statik");
			ops.insertUpdateNetworkMasterData(networks.getNetwork(first.getId()), Arrays.asList(duty, person, subject));
			return null;
		});
		Fixtures.inSession(() -> {
			StatutoryDutyTypeDefault duty = new StatutoryDutyTypeDefault();
			duty.setName("Wasserrecht");
			PersonInChargeTypeDefault person = new PersonInChargeTypeDefault();
			person.setName("Polier");
			SubjectAreaTypeDefault subject = new SubjectAreaTypeDefault();
			subject.setName("Brandschutz");
			// The defaults go through insertUpdateMasterData on the network type rather than on a
			// network.
			ops.insertUpdateMasterData(networks.getNetworkType(type.getId()), Arrays.asList(duty, person, subject));
			return null;
		});
		// Two networks created after the defaults; each must carry exactly the three default names
		// and nothing from the first network.
		for (Network network : Arrays.asList(network(type), network(type))) {
			Fixtures.inSession(() -> {
				Network n = networks.getNetwork(network.getId());
				assertEquals(Arrays.asList("Wasserrecht"), names(ops.getStatutoryDutyTypesByNetwork(n)));
				assertEquals(Arrays.asList("Polier"), names(ops.getPersonInChargeTypesByNetwork(n)));
				assertEquals(Arrays.asList("Brandschutz"), names(ops.getSubjectAreaTypesByNetwork(n)));
				return null;
			});
		}
		Fixtures.inSession(() -> {
			// The type still holds exactly one statutory-duty default after two networks received
			// it.
			assertEquals(1, ops.getStatutoryDutyTypeDefaultsByNetworkType(networks.getNetworkType(type.getId())).size());
			return null;
		});
	}
}
