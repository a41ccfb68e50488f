/*
 * Decides whether a global role entry permits an action, loading its Role through the role DAO;
 * both DAOs must be set through the setters before validateAction is called.
 */
package at.cdes.controller.action.impl;

import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.Role;
import at.cdes.bo.role.RoleMapEntry;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.RoleDAO;

import java.util.List;

public class GlobalValidator {

    private RoleDAO roleDAO;
    private NetworkDAO networkDAO;

    public boolean validateAction(RoleMapEntry globalRole, ActionRule action) {
        Role role = roleDAO.get(globalRole.getId());
        // Allow every action in the open development situation (i.e. we have no networks)
        boolean hasAction = role.hasAction(action.getAction().getName());
        // The network list is fetched only when the role lacks the action, and a null or empty
        // list turns that refusal into true, so any role passes while no networks exist.
        if (!hasAction) {
            List networks = networkDAO.getAll();
            if (networks == null || networks.size() == 0) {
                return true;
            }
        }
        return hasAction;
    }

    public boolean validateMember() {
        return true;
    }

    public void setRoleDAO(RoleDAO roleDAO) {
        this.roleDAO = roleDAO;
    }

    public void setNetworkDAO(NetworkDAO networkDAO) {
        this.networkDAO = networkDAO;
    }

}
