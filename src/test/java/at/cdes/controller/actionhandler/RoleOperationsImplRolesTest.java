/*
 * Edits roles of a fixture network through RoleOperations. One test selects the network's first
 * action rule for a role and deselects it again, checking the link both from the role and from the
 * rule. The other updates a role's name, description and project flag by id, then deletes it. Each
 * step runs in its own Fixtures.inSession call, so every check reads what an earlier session
 * stored.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.Role;
import at.cdes.service.ActionOperations;
import at.cdes.service.RoleOperations;
import at.cdes.test.Fixtures;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * A network's roles are edited and given the network's action rules.
 */
public class RoleOperationsImplRolesTest {

	@Test
	public void roleGetsAndLosesAnActionRuleOfItsNetwork() throws Exception {
		Network network = Fixtures.network();
		Role role = Fixtures.role(network, 4);
		RoleOperations roles = Fixtures.service("roleOperations");
		ActionOperations actions = Fixtures.service("actionOperations");

		// Three roles after the fixture setup; the second test relies on the same start and
		// expects two after one deletion.
		assertEquals(3, roles.getAll(network.getId()).size());
		List rules = actions.getActionRules(network.getId(), Locale.GERMAN);
		// The network offers as many action rules as there are defaults, both read in German.
		assertEquals(actions.getAllActionRuleDefaults(Locale.GERMAN).size(), rules.size());
		String actionName = Fixtures.inSession(() -> {
			ActionRule rule = (ActionRule) actions.getActionRules(network.getId(), Locale.GERMAN).get(0);
			// The selected flag drives updateRoleActionRules: true links the rule's action to the
			// role, and the same call with false in the next session removes it again.
			rule.setSelected(true);
			roles.updateRoleActionRules(role.getId(), Arrays.asList(rule));
			return rule.getAction().getName();
		});
		Fixtures.inSession(() -> {
			assertTrue(roles.get(role.getId()).hasAction(actionName));
			ActionRule rule = (ActionRule) actions.getActionRules(network.getId(), Locale.GERMAN).get(0);
			assertTrue(rule.hasRole(roles.get(role.getId())));
			rule.setSelected(false);
			roles.updateRoleActionRules(role.getId(), Arrays.asList(rule));
			return null;
		});
		Fixtures.inSession(() -> {
			assertFalse(roles.get(role.getId()).hasAction(actionName));
			return null;
		});
	}

	@Test
	public void updateTakesNameFlagAndDescriptionAndDeleteRemoves() throws Exception {
		Network network = Fixtures.network();
		Role role = Fixtures.role(network, 4);
		RoleOperations roles = Fixtures.service("roleOperations");
		// A detached role carrying only id, name, description and project flag; the stored role
		// still reports its network afterwards.
		Role edit = new Role();
		edit.setId(role.getId());
		edit.setName("Prüfer");
		edit.setDescription("prüft Pläne");
		edit.setProjectFlag(5);
		roles.updateRole(edit);
		Fixtures.inSession(() -> {
			Role stored = roles.get(role.getId());
			assertEquals("Prüfer", stored.getName());
			assertEquals(5, stored.getProjectFlag());
			assertEquals(network.getId(), stored.getNetwork().getId());
			roles.deleteRole(stored);
			return null;
		});
		// One fewer than the three roles counted after setup in the other test.
		assertEquals(2, roles.getAll(network.getId()).size());
	}
}
