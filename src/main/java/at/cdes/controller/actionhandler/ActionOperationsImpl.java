package at.cdes.controller.actionhandler;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkPerson;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.ActionRuleDefault;
import at.cdes.bo.data.role.CDESAction;
import at.cdes.bo.data.role.Role;
import at.cdes.controller.ActionValidator;
import at.cdes.db.dao.ActionDAO;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.PersonDAO;
import at.cdes.oldGwtDto.ActionCheckDTO;
import at.cdes.oldGwtDto.RoleMapGWT;
import at.cdes.service.ActionOperations;
import at.cdes.util.OgnlComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>
 * Provides management of available actions, deputies and roles
 * </p>
 *
 */

public class ActionOperationsImpl implements ActionOperations {
    /** Access to personinformation */
    private PersonDAO personDAO;

    /** Access to action informationi */
    private ActionDAO actionDAO;

    /** Access network information */
    private NetworkDAO networkDAO;

    /** Access to action validator information */
    private ActionValidator actionValidator;

    static Logger logger = Logger.getLogger(ActionOperationsImpl.class);

    /**
     * Listof all actions that might have to be checked - based on network-role-access
     * @param locale
     * 
     * @return a Listof all actions that are available within the current network context
     */
    @Override
    public List getActionRules(Integer networkId, Locale locale) {
        List ret = new ArrayList();

        // A null networkId passes a null network to the DAO instead of looking one up.
        ret.addAll(actionDAO.getActionRules(networkId != null ? networkDAO.get(networkId) : null, false));

        // The DAO result is copied into a new list before sorting, so the sort never reorders the
        // DAO's list. The sort is ascending by action name and uses the given locale.
        Collections.sort(ret, new OgnlComparator("action.name", true, locale));
        return ret;
    }

    /**
     * Listof all actions that might have to be checked - based on network-role-access
     * @param locale
     * @return a Listof all actions that are available within the current network context
     */
    @Override
    public List getActionRulesWithNetworkReference(Locale locale) {
        List ret = new ArrayList();

        ret.addAll(actionDAO.getActionRules(null, true));

        Collections.sort(ret, new OgnlComparator("action.name", true, locale));
        return ret;
    }

    /**
     * Returns a list of actions
     * 
     * @return actions.
     */
    @Override
    public List getAllActions() {
        return actionDAO.getAll();
    }

    /**
     * Updates / inserts the action rules
     * 
     * @see at.cdes.service.ActionOperations#insertActionRules(java.util.List)
     */
    @Override
    public void insertActionRules(List rules) {
        // Each rule is saved on its own, in list order. rules must not be null.
        for (int i = 0; i < rules.size(); i++) {
            insertActionRule((ActionRule) rules.get(i));
        }
    }

    /**
     * Updates / inserts the action rule
     */
    public ActionRule insertActionRule(ActionRule rule) {
        return actionDAO.save(rule);
    }

    /**
     * @param actionDAO
     *            the actionDAO to set
     */
    public void setActionDAO(ActionDAO actionDAO) {
        this.actionDAO = actionDAO;
    }

    public void setNetworkDAO(NetworkDAO networkDAO) {
        this.networkDAO = networkDAO;
    }

    /**
     * Method for adding a new Action
     * 
     * @param action
     * @param rules
     * @return CDESAction
     */
    @Override
    public CDESAction insertAction(CDESAction action, List rules, ActionRuleDefault ruleDefault) {

        // The action is saved first so the rules saved below can reference it. Its rules map is
        // then replaced by an empty one, so any rules already on the passed action are dropped
        // from the map.
        action = actionDAO.save(action);
        action.setActionRules(new HashMap());
        for (int i = 0; i < rules.size(); i++) {
            ActionRule rule = (ActionRule) rules.get(i);
            // Only selected rules are saved, and a rule whose id is already a key is skipped.
            // Unselected rules are ignored.
            if (!action.getActionRules().containsKey(rule.getId()) && rule.isSelected()) {
                rule.setAction(action);
                rule = actionDAO.save(rule);
                // Keyed by the id returned from save, not the id the rule came in with.
                action.getActionRules().put(rule.getId(), rule);
            }
        }

        // Merged after the loop so the filled rules map goes through the DAO with the action.
        action = actionDAO.merge(action);

        // An unselected default is neither saved nor deleted here.
        if (ruleDefault.isSelected()) {
            ruleDefault.setAction(action);
            // Ids greater than 0 are merged. A null id or an id of 0 or below is saved as a new
            // default.
            if (ruleDefault.getId() != null && ruleDefault.getId() > 0) {
                actionDAO.merge(ruleDefault);
            } else {
                actionDAO.save(ruleDefault);
            }
        }
        return action;
    }

    /**
     * Method for updating a Action
     * 
     * @param action
     * @param rules
     * @return CDESAction
     */
    @Override
    public CDESAction updateAction(CDESAction action, List rules, ActionRuleDefault ruleDefault, Integer isReadOnly) {
        // Each rule falls into one of four cases. In the map and unselected: removed and deleted.
        // Not in the map and selected: saved and added. In the map and selected: merged. Not in
        // the map and unselected: nothing happens.
        for (int i = 0; i < rules.size(); i++) {
            ActionRule rule = (ActionRule) rules.get(i);
            if (action.getActionRules().containsKey(rule.getId()) && !rule.isSelected()) {
                action.getActionRules().remove(rule.getId());
                actionDAO.delete(rule);
            } else if (!action.getActionRules().containsKey(rule.getId()) && rule.isSelected()) {
                rule.setAction(action);
                rule = actionDAO.save(rule);
                action.getActionRules().put(rule.getId(), rule);
            } else if (action.getActionRules().containsKey(rule.getId()) && rule.isSelected()) {
                rule.setAction(action);
                // The merged result is only assigned locally, and the map keeps the instance it
                // already held.
                rule = actionDAO.merge(rule);
            }
        }
        action.setReadOnly(isReadOnly);

        action = actionDAO.merge(action);
        // A selected default without a destination context is neither merged nor deleted.
        if (ruleDefault.isSelected() && ruleDefault.getDestinationContext() != null) {
            ruleDefault.setAction(action);
            actionDAO.merge(ruleDefault);
        } else if (!ruleDefault.isSelected()) {
            action.getActionRules().remove(ruleDefault.getId());
            actionDAO.delete(ruleDefault);
        }
        return action;
    }

    /**
     * Method for getting a Action
     * 
     * @param actionId
     * @return CDESAction
     */
    @Override
    public CDESAction getAction(Integer actionId) {
        return actionDAO.get(actionId);
    }

    /**
     * Method for getting a Action Rule
     * 
     * @param actionId
     * @param networkId
     * @return actionRule
     */
    @Override
    public ActionRule getActionRule(Integer actionId, Integer networkId) {
        List l = actionDAO.getActionRules(actionId, networkId);
        // Only the first match is returned. A null or empty result gives null.
        return l == null || l.isEmpty() ? null : (ActionRule) l.get(0);
    }

    /**
     * Method for removing a Action
     * 
     * @param actionId
     */
    @Override
    public void deleteAction(Integer actionId) {
        CDESAction action = actionDAO.get(actionId);
        // Rules are deleted before the action itself.
        if (action.getActionRules() != null && !action.getActionRules().isEmpty()) {
            // copy the rules, the map is modified while iterating
            Collection<ActionRule> as = new ArrayList<ActionRule>(action.getActionRules().values());
            for (ActionRule rule : as) {
                action.getActionRules().remove(rule.getId());
                actionDAO.delete(rule);
            }
        }
        actionDAO.delete(action);
    }

    /**
     * @see at.cdes.service.ActionOperations#getNetworkDeputies(String, Integer)
     */
    @Override
    public List<OrganisationPerson> getNetworkDeputies(String actionName, Integer networkId) {
        CDESAction action = actionDAO.get(actionName);
        Network network = null;
        if (networkId != null) {
            network = networkDAO.get(networkId);
        }
        // Keyed by organisation person id, so a person reached through several rules or roles
        // appears once.
        Map<Integer, OrganisationPerson> orgPersons = new HashMap<Integer, OrganisationPerson>();

        // A null network id is passed here. Only rules whose destination context id is 1 are used
        // below.
        List<ActionRule> rules = actionDAO.getActionRules(action.getId(), null);

        for (ActionRule rule : rules) {
            if (rule.getDestinationContext().getId() != 1) {
                continue;
            }
            Map<Integer, Role> roles = rule.getRoles();
            for (Role role : roles.values()) {
                List<Person> persons = personDAO.getByGlobalRole(role.getId());
                for (Person person : persons) {
                    boolean haveMaintainerOrgPerson = false; // ensure to return maximum one organisationperson per user
                    for (OrganisationPerson orgPerson : person.getOrganisationPersons().values()) {
                        // With a network, only the person's organisation person in the network's
                        // maintainer organisation is taken. Without a network, or without such a
                        // match, all of the person's organisation persons are added.
                        if (network != null && orgPerson.getOrganisation().getId().equals(network.getMaintainer().getId())) {
                            orgPersons.put(orgPerson.getId(), orgPerson);
                            haveMaintainerOrgPerson = true;
                            break;
                        }
                    }
                    if (!haveMaintainerOrgPerson) {
                        orgPersons.putAll(person.getOrganisationPersons());
                    }
                }
            }
        }

        if (network != null) {
            // This step runs only with a network. It adds the organisation persons behind each
            // role's network persons for rules whose destination context id is 2.
            rules = actionDAO.getActionRules(action.getId(), network.getId());
            for (ActionRule rule : rules) {
                if (rule.getDestinationContext().getId() != 2) {
                    continue;
                }
                Map<Integer, Role> roles = rule.getRoles();
                for (Role role : roles.values()) {
                    Map<Integer, NetworkPerson> networkPersons = role.getNetworkPersons();
                    for (NetworkPerson networkPerson : networkPersons.values()) {
                        OrganisationPerson orgPerson = networkPerson.getOrganisationPerson();
                        orgPersons.put(orgPerson.getId(), orgPerson);
                    }
                }
            }
        }

        // The order follows the HashMap iteration and is not sorted.
        List<OrganisationPerson> ret = new ArrayList<OrganisationPerson>(orgPersons.size());
        ret.addAll(orgPersons.values());
        return ret;
    }

    public void setPersonDAO(PersonDAO personDAO) {
        this.personDAO = personDAO;
    }

    /**
     * Method for getting all default Action Rules, sorted by action name
     * 
     * @param locale
     * @return default action rules
     */
    @Override
    public List getAllActionRuleDefaults(Locale locale) {

        List ret = new ArrayList();
        ret.addAll(actionDAO.getAllActionRuleDefaults());

        Collections.sort(ret, new OgnlComparator("action.name", true, locale));
        return ret;
    }

    @Override
    public ActionRuleDefault getActionRuleDefaultByAction(Integer actionId) {
        return actionDAO.getActionRuleDefaultByAction(actionId);
    }

    /**
     * @param actionValidator
     *            the actionValidator to set
     */
    public void setActionValidator(ActionValidator actionValidator) {
        this.actionValidator = actionValidator;
    }

    @Override
    public List<ActionCheckDTO> validateActionChecks(RoleMapGWT roleMapGWT, List<ActionCheckDTO> actionChecks) {
        return this.actionValidator.validateActionChecks(roleMapGWT, actionChecks);
    }

}
