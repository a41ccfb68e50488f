/*
 * Checks, against the services from Fixtures, that a network type's templates are stored and that
 * inserting, updating and deleting a network works from them. networkType() builds a type in two
 * sessions: the first saves the type and two role templates, one of them set as the administrator
 * role, and the second adds subproject and document type templates, one of which has no name. The
 * tests then insert or update networks and reload them by id inside Fixtures.inSession blocks.
 * From there they check roles, administrators, organisations and the default master data set
 * copied from the templates. The deletion test makes sure data of an unrelated network survives.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentType;
import at.cdes.bo.data.document.DocumentTypeDefault;
import at.cdes.bo.data.network.MasterDataSet;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkPerson;
import at.cdes.bo.data.network.NetworkType;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.SubProjectType;
import at.cdes.bo.data.project.SubProjectTypeDefault;
import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.Role;
import at.cdes.bo.data.role.RoleDefault;
import at.cdes.db.dao.NetworkTypeDAO;
import at.cdes.service.ActionOperations;
import at.cdes.service.NetworkOperations;
import at.cdes.service.OrganisationOperations;
import at.cdes.service.PersonOperations;
import at.cdes.service.RoleOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * A network type's templates (roles, subproject and document types) are maintained
 * and copied into a new network together with its administrators.
 */
public class NetworkOperationsImplInsertNetworkTest {

	/**
	 * Stores a role template with a unique name bound to the type; flag 0 makes a plain role, and
	 * Fixtures.PROJECT_ADMIN_FLAG makes a project administrator role.
	 */
	private static RoleDefault roleDefault(NetworkType type, int projectFlag) throws Exception {
		RoleDefault rd = new RoleDefault();
		rd.setName(Fixtures.unique("Vorlage"));
		rd.setNetworkType(type);
		rd.setProjectFlag(projectFlag);
		return ((RoleOperations) Fixtures.service("roleOperations")).insertRoleDefault(rd);
	}

	/** A network type with an administrator role, a project administrator role and templates. */
	static NetworkType networkType() throws Exception {
		NetworkOperations ops = Fixtures.service("networkOperations");
		// The type is saved first so it has an id for its role templates; only after that can the
		// administrator role be set and written back with updateNetworkType.
		Integer typeId = Fixtures.inSession(() -> {
			NetworkType type = new NetworkType();
			type.setName(Fixtures.unique("Typ"));
			type = ((NetworkTypeDAO) Fixtures.service("networkTypeDAO")).save(type);
			type.setNetworkAdministratorRole(roleDefault(type, 0));
			// This second template is not referenced from the type; it is found through
			// getDefaultRoles, giving a count of 2.
			roleDefault(type, Fixtures.PROJECT_ADMIN_FLAG);
			ops.updateNetworkType(type);
			return type.getId();
		});
		Fixtures.inSession(() -> {
			// Reloaded by id in a new session before the templates are attached.
			NetworkType type = ops.getNetworkType(typeId);
			SubProjectTypeDefault ep = new SubProjectTypeDefault();
			ep.setCode("EP");
			ep.setName("Einreichplanung");
			// Has a code but no name; the tests expect only "EP" to be kept.
			SubProjectTypeDefault nameless = new SubProjectTypeDefault();
			nameless.setCode("XX");
			ops.updateSubProjectTypesDefault(Arrays.asList(ep, nameless), type);
			// The group carries the network type and gets "GR" as its child in the same call.
			DocumentTypeDefault group = new DocumentTypeDefault();
			group.setCode("P");
			group.setName("Pläne");
			group.setNetworkType(type);
			DocumentTypeDefault plan = new DocumentTypeDefault();
			plan.setCode("GR");
			plan.setName("Grundriss");
			ops.updateDocumentTypesDefault(group, Arrays.asList(plan));
			return null;
		});
		// A fresh copy, loaded after both sessions have ended.
		return ops.getNetworkType(typeId);
	}

	@Test
	public void templatesAreMaintainedPerNetworkType() throws Exception {
		NetworkType type = networkType();
		NetworkOperations ops = Fixtures.service("networkOperations");
		Fixtures.inSession(() -> {
			NetworkType stored = ops.getNetworkType(type.getId());
			// Two subproject templates were passed, one is stored: the nameless "XX" is dropped.
			assertEquals(1, stored.getSubProjectTypeDefaults().size());
			assertEquals("EP", ((SubProjectTypeDefault) stored.getSubProjectTypeDefaults().values().iterator().next()).getCode());
			List<DocumentTypeDefault> groups = ops.getDocumentTypeDefaultGroupsByNetworkType(type.getId());
			assertEquals(1, groups.size());
			assertEquals("Pläne", groups.get(0).getName());
			assertEquals("GR", groups.get(0).getDocumentTypesDefaultSortedByCode().get(0).getCode());
			// The administrator template and the project administrator template.
			assertEquals(2, ((RoleOperations) Fixtures.service("roleOperations")).getDefaultRoles(type.getId()).size());
			return null;
		});
	}

	@Test
	public void networkGetsRolesMasterDataAndAdministrators() throws Exception {
		NetworkType type = networkType();
		OrganisationPerson admin = Fixtures.organisationPerson(Fixtures.organisation(null));
		Integer maintainerId = Fixtures.organisation(null).getId();
		NetworkOperations ops = Fixtures.service("networkOperations");

		Network network = Fixtures.inSession(() -> {
			Network n = new Network();
			n.setName(Fixtures.unique("Netz"));
			n.setNetworkType(ops.getNetworkType(type.getId()));
			n.setMaintainer(((OrganisationOperations) Fixtures.service("organisationOperations")).getOrganisation(maintainerId));
			// Raw lists as the service takes them; each person in the third argument becomes a
			// network administrator, and the empty map is the second argument.
			List others = new ArrayList();
			others.add(((PersonOperations) Fixtures.service("personOperations")).getOrganisationPerson(admin.getId()));
			return ops.insertNetwork(n, new HashMap(), others);
		});

		Fixtures.inSession(() -> {
			Network n = ops.getNetwork(network.getId());
			// One role per role template of the type, so 2.
			assertEquals(2, n.getRoles().size());
			Role adminRole = null;
			boolean projectAdminRole = false;
			for (Role role : n.getRoles().values()) {
				// The administrator role is the one made from the type's administrator template.
				if (role.getRoleDefault().getId().equals(n.getNetworkType().getNetworkAdministratorRole().getId()))
					adminRole = role;
				// "|=" keeps the flag true once any role carries the project administrator flag.
				projectAdminRole |= role.getProjectFlag() == Fixtures.PROJECT_ADMIN_FLAG;
			}
			assertNotNull(adminRole);
			assertTrue(projectAdminRole);

			assertEquals(1, n.getNetworkPersons().size());
			NetworkPerson np = n.getNetworkPersons().values().iterator().next();
			assertEquals(admin.getId(), np.getOrganisationPerson().getId());
			// The person passed at insert was given the administrator role.
			assertEquals(adminRole.getId(), np.getRole().getId());
			// The network's organisations hold both the maintainer and the administrator's own
			// organisation.
			assertTrue(n.getOrganisations().containsKey(maintainerId));
			assertTrue(n.getOrganisations().containsKey(admin.getOrganisation().getId()));

			List sets = ops.getMasterDataSetsByNetwork(n.getId());
			assertEquals(1, sets.size());
			MasterDataSet set = (MasterDataSet) sets.get(0);
			// insertNetwork creates one master data set with this name.
			assertEquals("Standardsatz", set.getName());
			// The set holds only "EP", copied from the named template.
			assertEquals(Arrays.asList("EP"), codes(set.getSubProjectTypes().values()));
			List<String> docTypes = new ArrayList<>();
			for (DocumentType dt : set.getDocumentTypes().values())
				docTypes.add(dt.getCode());
			// Sorted because map order is not fixed; both the group "P" and its child "GR" are
			// document types of the set.
			java.util.Collections.sort(docTypes);
			assertEquals(Arrays.asList("GR", "P"), docTypes);
			return null;
		});
		// Runs outside a session: the administrator's person id leads to exactly this one network.
		List networks = ops.getNetworksByPersonId(admin.getPerson().getId());
		assertEquals(1, networks.size());
		assertEquals(network.getId(), ((Network) networks.get(0)).getId());
	}

	private static List<String> codes(java.util.Collection<SubProjectType> types) {
		List<String> ret = new ArrayList<>();
		for (SubProjectType t : types)
			ret.add(t.getCode());
		return ret;
	}

	@Test
	public void updateRenamesAndAddsAndRemovesAdministrators() throws Exception {
		// The fixture network is expected to have no persons, so after one add the count is 1.
		Network network = Fixtures.network();
		OrganisationPerson admin = Fixtures.organisationPerson(Fixtures.organisation(null));
		NetworkOperations ops = Fixtures.service("networkOperations");
		String name = Fixtures.unique("Umbenannt");

		Fixtures.inSession(() -> {
			Network edit = new Network();
			edit.setId(network.getId());
			edit.setName(name);
			List add = new ArrayList();
			add.add(((PersonOperations) Fixtures.service("personOperations")).getOrganisationPerson(admin.getId()));
			// implementation order: (network, select wrappers, persons to add, persons to delete)
			ops.updateNetwork(edit, new ArrayList(), add, null);
			return null;
		});
		Fixtures.inSession(() -> {
			Network n = ops.getNetwork(network.getId());
			assertEquals(name, n.getName());
			assertEquals(1, n.getNetworkPersons().size());
			NetworkPerson np = n.getNetworkPersons().values().iterator().next();
			assertEquals(admin.getId(), np.getOrganisationPerson().getId());
			// An added person gets the role made from the type's administrator template.
			assertEquals(n.getNetworkType().getNetworkAdministratorRole().getId(), np.getRole().getRoleDefault().getId());
			return null;
		});
		Fixtures.inSession(() -> {
			List del = new ArrayList();
			del.add(((PersonOperations) Fixtures.service("personOperations")).getOrganisationPerson(admin.getId()));
			// The reloaded network is passed so its name is kept; adds are null and the person is
			// in the delete list.
			ops.updateNetwork(ops.getNetwork(network.getId()), new ArrayList(), null, del);
			return null;
		});
		Fixtures.inSession(() -> {
			assertTrue(ops.getNetwork(network.getId()).getNetworkPersons().isEmpty());
			return null;
		});
	}

	@Test
	public void updateReturnsTheNetworkWithItsChangedAdministrators() throws Exception {
		Network network = Fixtures.network();
		OrganisationPerson admin = Fixtures.organisationPerson(Fixtures.organisation(null));
		NetworkOperations ops = Fixtures.service("networkOperations");

		Fixtures.inSession(() -> {
			List persons = new ArrayList();
			persons.add(((PersonOperations) Fixtures.service("personOperations")).getOrganisationPerson(admin.getId()));
			// The returned network already shows the added person without being reloaded.
			Network n = ops.updateNetwork(ops.getNetwork(network.getId()), new ArrayList(), persons, null);
			assertEquals(1, n.getNetworkPersons().size());
			assertEquals(admin.getId(), n.getNetworkPersons().values().iterator().next().getOrganisationPerson().getId());
			// Passing the same list as deletions empties the administrators again.
			assertTrue(ops.updateNetwork(n, new ArrayList(), null, persons).getNetworkPersons().isEmpty());
			return null;
		});
	}

	@Test
	public void deletedNetworkIsGoneWithItsRolesAndMasterData() throws Exception {
		// A second network whose action rules must still exist after the first is deleted.
		Network other = Fixtures.network();
		Network network = Fixtures.network();
		NetworkOperations ops = Fixtures.service("networkOperations");
		ops.deleteNetwork(network.getId());
		Fixtures.inSession(() -> {
			// Every remaining rule that points at a network still has a named network.
			List rules = ((ActionOperations) Fixtures.service("actionOperations")).getActionRulesWithNetworkReference(Locale.GERMAN);
			assertFalse(rules.isEmpty());
			for (Object r : rules)
				assertNotNull(((ActionRule) r).getNetwork().getName());
			assertFalse(((ActionOperations) Fixtures.service("actionOperations")).getActionRules(other.getId(), Locale.GERMAN).isEmpty());
			return null;
		});
		for (Object n : ops.getAllNetworks())
			assertFalse(((Network) n).getId().equals(network.getId()));
		// The deleted network keeps no master data sets and no roles.
		assertTrue(ops.getMasterDataSetsByNetwork(network.getId()).isEmpty());
		assertTrue(((RoleOperations) Fixtures.service("roleOperations")).getAll(network.getId()).isEmpty());
	}
}
