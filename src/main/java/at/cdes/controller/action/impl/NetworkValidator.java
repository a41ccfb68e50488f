/*
 * Checks network-level permissions: the list form of validateAction walks role map entries and
 * hands each to the single-entry form, which loads the Role via the role DAO and asks whether it
 * has the action by name. validateMember separately tests whether a person's organisation belongs
 * to a network. The role DAO must be set before any validateAction call.
 */
package at.cdes.controller.action.impl;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.Role;
import at.cdes.bo.role.RoleMapEntry;
import at.cdes.db.dao.RoleDAO;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkValidator {

    private RoleDAO roleDAO;
    static Logger log = LoggerFactory.getLogger(NetworkValidator.class.getName());

    /**
     * Returns true on the first entry whose role has the action, so later entries are never
     * loaded; an empty list yields false. Each element must be a RoleMapEntry or the cast fails.
     */
    public boolean validateAction(List networkRoles, ActionRule action) {
        Iterator it = networkRoles.iterator();

        while (it.hasNext()) {
            RoleMapEntry roleMapEntry = (RoleMapEntry) it.next();
            // The debug text is built only when debug logging is on, which saves the string work
            // and getter calls for each entry otherwise.
            if (log.isDebugEnabled()) {
                log.debug("............ Checking RoleMapEntry: R [" + roleMapEntry.getId() +
                        "]; N [" + roleMapEntry.getNetworkId() +
                        "]; P [" + roleMapEntry.getProjectId() +
                        "]; PP [" + roleMapEntry.getProjectParticipantId() +
                        "]; C [" + roleMapEntry.getContextId() +
                        "]; OP [" + roleMapEntry.getOrganisationPersonId() + "]");

                log.debug("............ Desired action is: [" + action.getAction().getName() + "]");

            }

            if (validateAction(roleMapEntry, action)) {
                return true;
            }

        }

        return false;
    }

    public boolean validateAction(RoleMapEntry networkRole, ActionRule action) {
        Role role = roleDAO.get(networkRole.getId());
        if (role.hasAction(action.getAction().getName())) {
            if (log.isDebugEnabled()) {
                log.debug("........ NetworkValidator.validateAction returns YES for role " + networkRole.getId() + ", action " + action.getAction().getName());
            }
            return true;
        }

        if (log.isDebugEnabled()) {
            log.debug("............ NetworkValidator.validateAction returns NO since no check passed.");
        }

        return false;
    }

    /**
     * Membership means the person's organisation id is a key in the network's organisation map; a
     * null network is never a member.
     */
    public boolean validateMember(Network network, OrganisationPerson organisationPerson) {

        if (network == null) {
            return false;
        }

        // simple check: is the organisation a member of this network
        if (network.getOrganisations().containsKey(organisationPerson.getOrganisation().getId())) {
            return true;
        }

        return false;
    }

    public void setRoleDAO(RoleDAO roleDAO) {
        this.roleDAO = roleDAO;
    }
}
