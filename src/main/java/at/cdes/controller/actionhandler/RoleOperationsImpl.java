/*
 * Passes role and default-role reads and writes to injected DAOs, and adds logic only where a
 * role's fields or its links to action rules change. updateRole loads the stored role and copies
 * the edited fields onto it before saving. The two action-rule update methods load a role or
 * default role, bring its rule map in line with a list of rules flagged as selected, merge each
 * rule and then update the owner. checkRoleDefaultDeletable scans every role for a reference to
 * the given default role. Each of the four DAOs is set through its own setter, and the no-arg
 * constructor leaves them unset.
 */
package at.cdes.controller.actionhandler;

import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.ActionRuleDefault;
import at.cdes.bo.data.role.Role;
import at.cdes.bo.data.role.RoleDefault;
import at.cdes.bo.data.role.RoleType;
import at.cdes.db.dao.ActionDAO;
import at.cdes.db.dao.ContextDAO;
import at.cdes.db.dao.RoleDAO;
import at.cdes.db.dao.RoleDefaultDAO;
import at.cdes.service.RoleOperations;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * CRUD operations and filters for role operations and context operations
 */
public class RoleOperationsImpl implements RoleOperations {
	// Initialize log4j
	static Logger logger = Logger.getLogger(RoleOperationsImpl.class);

	// common CRUD operation
	private RoleDAO roleDAO;
	private ActionDAO actionDAO;
	private ContextDAO contextDAO;
	private RoleDefaultDAO roleDefaultDAO;

	public RoleOperationsImpl() {
	}

	public List getAll(Integer networkId) {
		return roleDAO.getAll(networkId);
	}

	public Role get(Integer roleId) {
		return roleDAO.get(roleId);
	}

	public Role insertRole(Role role) {
		return roleDAO.save(role);
	}

	public Role updateRole(Role erole) {
		// The stored copy is loaded by id and only name, project flag, description, type and the
		// context-default flag are copied from the edited object, so fields such as the
		// action-rule map keep their stored values.
		Role role = get(erole.getId());
		role.setName(erole.getName());
		role.setProjectFlag(erole.getProjectFlag());
		role.setDescription(erole.getDescription());
		role.setType(erole.getType());
		role.setContextDefaultRole(erole.isContextDefaultRole());

		return roleDAO.update(role);
	}

	public void deleteRole(Role role) {
		// Emptying the map before deletion drops the role's links to action rules; a role with no
		// map skips this step.
		if (role.getActionRules() != null) {
			role.getActionRules().clear();
		}

		roleDAO.delete(role);
	}

	public void setRoleDAO(RoleDAO roleDAO) {
		this.roleDAO = roleDAO;
	}

	public void setActionDAO(ActionDAO acatDAO) {
		this.actionDAO = acatDAO;
	}

	/**
	 * The list holds ActionRule objects whose isSelected flag gives the wanted link state. For
	 * example, selected rule 5 not yet linked is put under key 5, and linked rule 7 that is no
	 * longer selected is removed; rules already in the wanted state are left as they are.
	 */
	public Role updateRoleActionRules(Integer roleId, List all) {
		
		Role role = roleDAO.get(roleId);
		if (role.getActionRules() == null) {
			role.setActionRules(new HashMap());
		}

		for (int i = 0; i < all.size(); i++) {
			ActionRule rule = (ActionRule) all.get(i);
			// A rule without a roles map gets an empty one before hasRole is consulted.
			if (rule.getRoles() == null) {
				rule.setRoles(new HashMap());
			}

			// if rule aktive
			if (!rule.hasRole(role) && rule.isSelected()) {
				role.getActionRules().put(rule.getId(), rule);
			} else if (rule.hasRole(role) && !rule.isSelected()) {
				role.getActionRules().remove(rule.getId());
			}
			// Every rule in the list is merged through actionDAO, whether or not its link changed.
			rule = actionDAO.merge(rule);
		}

		// The role is updated only after the loop, so all map changes are saved in one update.
		return roleDAO.update(role);
	}

	public List getContexts() {
		return contextDAO.getAll();
	}

	public void setContextDAO(ContextDAO contextDAO) {
		this.contextDAO = contextDAO;
	}

	public List getRoleTypes() {
		return roleDAO.getAllTypes();
	}

	
	public List getReviewRoleTypes() {
		// all role types except type 10
		return roleDAO.getAllTypesExclusiveType(10);
	}
	
	public RoleType getRoleType(Integer typeId) {
		return roleDAO.getType(typeId);
	}

	public void setRoleDefaultDAO(RoleDefaultDAO roleDefaultDAO) {
		this.roleDefaultDAO = roleDefaultDAO;
	}

	public List getDefaultRoles(Integer networkTypeId) {
		return roleDefaultDAO.getAll(networkTypeId);
	}

	public RoleDefault getRoleDefault(Integer roleId) {
		return roleDefaultDAO.get(roleId);
	}

	public RoleDefault updateRoleDefault(RoleDefault erole) {
		return roleDefaultDAO.update(erole);
	}

	public RoleDefault insertRoleDefault(RoleDefault roleDefault) {
		return roleDefaultDAO.save(roleDefault);
	}

	public void deleteRoleDefault(RoleDefault roleDefault) {
		roleDefaultDAO.delete(roleDefault);
	}

	/**
	 * Applies the same reconciliation as updateRoleActionRules to a default role and its
	 * ActionRuleDefault entries; the rules are still merged through actionDAO.
	 */
	public RoleDefault updateRoleDefaultActionRules(Integer roleDefaultId, List all) {

		RoleDefault roleDefault = roleDefaultDAO.get(roleDefaultId);
		if (roleDefault.getActionRuleDefaults() == null) {
			roleDefault.setActionRuleDefaults(new HashMap());
		}

		for (int i = 0; i < all.size(); i++) {
			ActionRuleDefault rule = (ActionRuleDefault) all.get(i);
			if (rule.getDefaultRoles() == null) {
				rule.setDefaultRoles(new HashMap());
			}

			// if rule aktive
			if (!rule.hasDefaultRole(roleDefault) && rule.isSelected()) {
				roleDefault.getActionRuleDefaults().put(rule.getId(), rule);
			} else if (rule.hasDefaultRole(roleDefault) && !rule.isSelected()) {
				roleDefault.getActionRuleDefaults().remove(rule.getId());
			}
			actionDAO.merge(rule);
		}

		return roleDefaultDAO.update(roleDefault);
	}

	public boolean checkRoleDefaultDeletable(Integer roleDefaultId) {
		
		boolean deleteable = true;
		
		// check, if default role is yet in use by some roles
		// => roleDefault not-deletable
		
		List<Role> roles = roleDAO.getAllRoles();
		// Stops at the first role whose default role has an id equal to roleDefaultId; roles
		// without a default role are skipped, and with no matching role, or no roles at all, the
		// result stays true.
		for (Role role : roles) {
			if (role.getRoleDefault() != null && role.getRoleDefault().getId().equals(roleDefaultId)) {
				deleteable = false;
				break;
			}
		}
	
		return deleteable;
		
	}
}
