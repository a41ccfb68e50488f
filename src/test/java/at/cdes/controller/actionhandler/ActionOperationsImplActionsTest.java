/*
 * Works against the wired services from Fixtures, each step inside its own session: it creates an
 * action with a rule for a network and destination context, grants the rule to a role and checks
 * who may use the action. One test follows the action through its deputies to its removal. The
 * others run action checks on a project and its sub-project, and show that global read-only mode
 * does not let a person without the role through.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkPerson;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.ActionRuleDefault;
import at.cdes.bo.data.role.CDESAction;
import at.cdes.bo.data.role.Context;
import at.cdes.bo.data.role.Role;
import at.cdes.controller.action.impl.ActionValidatorImpl;
import at.cdes.oldGwtDto.ActionCheckDTO;
import at.cdes.oldGwtDto.Destination;
import at.cdes.service.ActionOperations;
import at.cdes.service.NetworkOperations;
import at.cdes.service.PersonOperations;
import at.cdes.service.RoleOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A new action with its network rule and default, the network administrators who may act on
 * it as deputies, and its removal.
 */
public class ActionOperationsImplActionsTest {

	/**
	 * Looks up a destination context by id among all contexts the role service returns, and
	 * returns null when none matches.
	 */
	private static Context context(int id) throws Exception {
		for (Object c : ((RoleOperations) Fixtures.service("roleOperations")).getContexts())
			if (((Context) c).getId().intValue() == id)
				return (Context) c;
		return null;
	}

	@Test
	public void networkAdministratorsWithTheActionAreDeputies() throws Exception {
		Network network = Fixtures.network();
		OrganisationPerson admin = Fixtures.organisationPerson(Fixtures.organisation(null));
		NetworkOperations networks = Fixtures.service("networkOperations");
		ActionOperations ops = Fixtures.service("actionOperations");
		RoleOperations roles = Fixtures.service("roleOperations");
		// The administrator joins the network in a session of its own, before the action exists,
		// so the network has a network person whose role can receive the rule later.
		Fixtures.inSession(() -> {
			List add = new ArrayList();
			add.add(((PersonOperations) Fixtures.service("personOperations")).getOrganisationPerson(admin.getId()));
			networks.updateNetwork(networks.getNetwork(network.getId()), new ArrayList(), add, null);
			return null;
		});
		String name = Fixtures.unique("testAction");

		Integer actionId = Fixtures.inSession(() -> {
			CDESAction action = new CDESAction();
			action.setName(name);
			action.setDescription("Testaktion");
			ActionRule rule = new ActionRule();
			rule.setNetwork(networks.getNetwork(network.getId()));
			rule.setDestinationContext(context(2));
			rule.setSelected(true);
			ActionRuleDefault ruleDefault = new ActionRuleDefault();
			ruleDefault.setDestinationContext(context(2));
			ruleDefault.setSelected(true);
			// The action is saved with one rule, for this network and context 2, and with a
			// selected default for the same context; only the new id leaves the session.
			return ops.insertAction(action, Arrays.asList(rule), ruleDefault).getId();
		});
		Fixtures.inSession(() -> {
			ActionRule rule = ops.getActionRule(actionId, network.getId());
			assertNotNull(ops.getActionRuleDefaultByAction(actionId));
			// The role comes from whichever network person the map yields first; the test relies
			// on that being the administrator added above.
			Role adminRole = ((NetworkPerson) networks.getNetworkPersons(network.getId()).values().iterator().next()).getRole();
			rule.setSelected(true);
			// After this grant the administrator is expected as the only deputy for the action in
			// this network.
			roles.updateRoleActionRules(adminRole.getId(), Arrays.asList(rule));
			return null;
		});

		List<OrganisationPerson> deputies = Fixtures.inSession(() -> ops.getNetworkDeputies(name, network.getId()));
		assertEquals(1, deputies.size());
		assertEquals(admin.getId(), deputies.get(0).getId());

		// the default goes first (unselected in an update), then the action with its rules
		Fixtures.inSession(() -> {
			ActionRuleDefault ruleDefault = ops.getActionRuleDefaultByAction(actionId);
			ruleDefault.setSelected(false);
			// implementation: the last parameter is the read-only flag
			ops.updateAction(ops.getAction(actionId), new ArrayList(), ruleDefault, 0);
			return null;
		});
		assertNull(ops.getActionRuleDefaultByAction(actionId));
		// Deleting the action must also drop its rule, since the rule lookup afterwards has to
		// return null.
		ops.deleteAction(actionId);
		for (Object a : ops.getAllActions())
			assertFalse(((CDESAction) a).getId().equals(actionId));
		assertNull(ops.getActionRule(actionId, network.getId()));
	}

	@Test
	public void projectActionIsAllowedOnlyToTheRoleWithTheRule() throws Exception {
		// The world supplies an organisation, a network, a project with a sub-project, an
		// organisation person and a project admin role; the outsider is a second person of the
		// same organisation who never gets the role.
		Fixtures.World w = Fixtures.world();
		OrganisationPerson outsider = Fixtures.organisationPerson(w.organisation);
		NetworkOperations networks = Fixtures.service("networkOperations");
		ActionOperations ops = Fixtures.service("actionOperations");
		String name = Fixtures.unique("projectAction");
		Fixtures.inSession(() -> {
			CDESAction action = new CDESAction();
			action.setName(name);
			action.setReadOnly(0);
			ActionRule rule = new ActionRule();
			rule.setNetwork(networks.getNetwork(w.network.getId()));
			rule.setDestinationContext(context(3));
			rule.setSelected(true);
			// The returned action is not used here; the next session finds the action again by its
			// unique name.
			ops.insertAction(action, Arrays.asList(rule), new ActionRuleDefault());
			return null;
		});
		Fixtures.inSession(() -> {
			Integer actionId = null;
			for (Object a : ops.getAllActions())
				if (name.equals(((CDESAction) a).getName()))
					actionId = ((CDESAction) a).getId();
			// The rule created above for context 3 is granted to the project admin role.
			ActionRule rule = ops.getActionRule(actionId, w.network.getId());
			rule.setSelected(true);
			((RoleOperations) Fixtures.service("roleOperations")).updateRoleActionRules(w.projectAdminRole.getId(), Arrays.asList(rule));
			return null;
		});
		PersonOperations persons = Fixtures.service("personOperations");

		// The world's organisation person is checked for the action on the project and on its
		// sub-project; both checks pass, and the project check also carries a valid-to date.
		List<ActionCheckDTO> checks = ops.validateActionChecks(persons.createRoleMapGWT(w.organisationPerson.getId()),
				Arrays.asList(new ActionCheckDTO(name, Destination.Project, w.project.getId(), w.organisationPerson.getId()),
						new ActionCheckDTO(name, Destination.SubProject, w.subProject.getId(), w.organisationPerson.getId())));
		assertTrue(checks.get(0).isValid());
		assertNotNull(checks.get(0).getValidToDate());
		assertTrue(checks.get(1).isValid());
		// The outsider, from the same organisation but without the role, is refused the same
		// project check.
		assertFalse(ops.validateActionChecks(persons.createRoleMapGWT(outsider.getId()),
				Arrays.asList(new ActionCheckDTO(name, Destination.Project, w.project.getId(), outsider.getId()))).get(0).isValid());
	}

	@Test
	public void inGlobalReadOnlyModeAReadActionStillNeedsTheRole() throws Exception {
		Fixtures.World w = Fixtures.world();
		OrganisationPerson outsider = Fixtures.organisationPerson(w.organisation);
		NetworkOperations networks = Fixtures.service("networkOperations");
		ActionOperations ops = Fixtures.service("actionOperations");
		String name = Fixtures.unique("readAction");
		Fixtures.inSession(() -> {
			CDESAction action = new CDESAction();
			action.setName(name);
			// The read-only flag is 1 here, where the test above uses 0.
			action.setReadOnly(1);
			ActionRule rule = new ActionRule();
			rule.setNetwork(networks.getNetwork(w.network.getId()));
			rule.setDestinationContext(context(3));
			rule.setSelected(true);
			ops.insertAction(action, Arrays.asList(rule), new ActionRuleDefault());
			return null;
		});
		ActionValidatorImpl validator = Fixtures.service("actionValidatorImpl");
		// The flag is set on the validator taken from Fixtures and cleared in finally, even when
		// the assertion fails, so it does not stay set for later checks.
		validator.setGlobalReadOnly(true);
		try {
			// Even for a read-only action in global read-only mode, the outsider without the role
			// is refused.
			assertFalse(ops.validateActionChecks(((PersonOperations) Fixtures.service("personOperations")).createRoleMapGWT(outsider.getId()),
					Arrays.asList(new ActionCheckDTO(name, Destination.Project, w.project.getId(), outsider.getId()))).get(0).isValid());
		} finally {
			validator.setGlobalReadOnly(false);
		}
	}
}
