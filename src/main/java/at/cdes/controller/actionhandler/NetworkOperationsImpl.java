/*
 * Manages networks and the data copied into them from their network type. insertNetwork saves the
 * network, then builds its roles and action rules from the type's templates, adds the initial
 * members with the administrator role, creates a master data set and copies the default number
 * pattern groups. The other methods edit members, the per-type defaults, master data sets, number
 * patterns and support contacts, or tear a network down. Every collaborator arrives through a
 * setter and there is no other shared state. copyMasterDataForNetwork must run before
 * copyDocumentNumberPartGroupsForNetwork, because the copied groups attach to the first master
 * data set stored for the network.
 */
package at.cdes.controller.actionhandler;

import at.cdes.bo.data.document.DocumentType;
import at.cdes.bo.data.document.DocumentTypeDefault;
import at.cdes.bo.data.network.MasterDataSet;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkNameComparator;
import at.cdes.bo.data.network.NetworkPerson;
import at.cdes.bo.data.network.NetworkPersonSelectWrapper;
import at.cdes.bo.data.network.NetworkType;
import at.cdes.bo.data.network.Support;
import at.cdes.bo.data.number.DocumentNumberPart;
import at.cdes.bo.data.number.DocumentNumberPartDefault;
import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.bo.data.number.DocumentNumberPartGroupDefault;
import at.cdes.bo.data.number.DocumentNumberPartOption;
import at.cdes.bo.data.object.ObjectType;
import at.cdes.bo.data.object.ObjectTypeDefault;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.planningNotification.PersonInChargeType;
import at.cdes.bo.data.planningNotification.PersonInChargeTypeDefault;
import at.cdes.bo.data.planningNotification.StatutoryDutyType;
import at.cdes.bo.data.planningNotification.StatutoryDutyTypeDefault;
import at.cdes.bo.data.planningNotification.SubjectAreaType;
import at.cdes.bo.data.planningNotification.SubjectAreaTypeDefault;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.SubProjectType;
import at.cdes.bo.data.project.SubProjectTypeDefault;
import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.ActionRuleDefault;
import at.cdes.bo.data.role.Role;
import at.cdes.bo.data.role.RoleDefault;
import at.cdes.bo.data.sec.SignatureCalculatorType;
import at.cdes.db.dao.ActionDAO;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentNumberPartDAO;
import at.cdes.db.dao.DocumentTypeDAO;
import at.cdes.db.dao.DocumentTypeDefaultDAO;
import at.cdes.db.dao.MasterDataSetDAO;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.NetworkTypeDAO;
import at.cdes.db.dao.ObjectDAO;
import at.cdes.db.dao.ObjectTypeDAO;
import at.cdes.db.dao.OrganisationDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.PersonDAO;
import at.cdes.db.dao.PlanningNotificationMasterDataDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ReviewCycleDAO;
import at.cdes.db.dao.RoleDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.db.dao.SubProjectTypeDAO;
import at.cdes.db.dao.SubProjectTypeDefaultDAO;
import at.cdes.db.dao.SupportDAO;
import at.cdes.service.NetworkOperations;
import at.cdes.service.OrganisationOperations;
import at.cdes.service.RoleOperations;
import at.cdes.util.ImplContextHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Every field is a DAO or service injected through a setter, so a method whose collaborator was
 * never set fails with a NullPointerException when it reaches that collaborator.
 */
public class NetworkOperationsImpl implements NetworkOperations {

    private NetworkDAO networkDAO;
    private RoleDAO roleDAO;
    private ActionDAO actionDAO;
    private OrganisationDAO organisationDAO;
    private SubProjectDAO subProjectDAO;
    private SubProjectTypeDAO subProjectTypeDAO;
    private SubProjectTypeDefaultDAO subProjectTypeDefaultDAO;
    private DocumentNumberPartDAO documentNumberPartDAO;
    private DocumentTypeDefaultDAO documentTypeDefaultDAO;
    private DocumentTypeDAO documentTypeDAO;
    private ObjectTypeDAO objectTypeDAO;
    private SignatureDAO signatureDAO;
    private NetworkTypeDAO networkTypeDAO;
    private MasterDataSetDAO masterDataSetDAO;
    private ObjectDAO objectDAO;
    private DocumentDAO documentDAO;
    private ProjectDAO projectDAO;
    private SupportDAO supportDAO;
    private ReviewCycleDAO reviewCycleDAO;
    private PersonDAO personDAO;
    private PlanningNotificationMasterDataDAO planningNotificationMasterDataDAO;
    private OrganisationPersonDAO organisationPersonDAO;
    /**
     * Registers an organisation with a network, both when a network is created and when a person
     * from a new organisation joins one.
     */
    private OrganisationOperations organisationOperations;
    /**
     * Only deleteNetwork uses this, to remove each of the network's roles.
     */
    private RoleOperations roleOperations;

    public void setRoleOperations(RoleOperations roleOperations) {
        this.roleOperations = roleOperations;
    }

    public void setOrganisationOperations(OrganisationOperations organisationOperations) {
        this.organisationOperations = organisationOperations;
    }

    public void setOrganisationPersonDAO(OrganisationPersonDAO organisationPersonDAO) {
        this.organisationPersonDAO = organisationPersonDAO;
    }

    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    public void setObjectDAO(ObjectDAO objectDAO) {
        this.objectDAO = objectDAO;
    }

    public void setMasterDataSetDAO(MasterDataSetDAO masterDataSetDAO) {
        this.masterDataSetDAO = masterDataSetDAO;
    }

    public void setDocumentTypeDAO(DocumentTypeDAO documentTypeDAO) {
        this.documentTypeDAO = documentTypeDAO;
    }

    public void setObjectTypeDAO(ObjectTypeDAO objectTypeDAO) {
        this.objectTypeDAO = objectTypeDAO;
    }

    public void setDocumentTypeDefaultDAO(DocumentTypeDefaultDAO documentTypeDefaultDAO) {
        this.documentTypeDefaultDAO = documentTypeDefaultDAO;
    }

    public void setNetworkDAO(NetworkDAO networkDAO) {
        this.networkDAO = networkDAO;
    }

    public void setRoleDAO(RoleDAO roleDAO) {
        this.roleDAO = roleDAO;
    }

    public void setOrganisationDAO(OrganisationDAO organisationDAO) {
        this.organisationDAO = organisationDAO;
    }

    /**
     * The parameter is named projectDAO but fills the sub-project DAO, which
     * isMasterDataSetDeletable queries for sub-projects of each type.
     */
    public void setSubProjectDAO(SubProjectDAO projectDAO) {
        this.subProjectDAO = projectDAO;
    }

    public void setNetworkTypeDAO(NetworkTypeDAO networkTypeDAO) {
        this.networkTypeDAO = networkTypeDAO;
    }

    public void setSupportDAO(SupportDAO supportDAO) {
        this.supportDAO = supportDAO;
    }

    public void setPlanningNotificationMasterDataDAO(PlanningNotificationMasterDataDAO planningNotificationMasterDataDAO) {
        this.planningNotificationMasterDataDAO = planningNotificationMasterDataDAO;
    }

    /**
     * There is no null guard here, unlike getNetwork: the result of networkDAO.get is dereferenced
     * directly and its person map, keyed by person id, is returned.
     */
    @Override
    public Map getNetworkPersons(Integer networkId) {
        return networkDAO.get(networkId).getNetworkPersons();
    }

    /**
     * A null id returns null without reaching the DAO, so callers may pass an unset id.
     */
    @Override
    public Network getNetwork(Integer id) {
        return id != null ? networkDAO.get(id) : null;
    }

    @Override
    public List getAllNetworks() {
        return networkDAO.getAll();
    }

    /**
     * networkPersons supplies prepared NetworkPerson values, and otherNetworkPersonsInsert holds
     * OrganisationPerson entries to wrap as new members. Both groups get the administrator role.
     */
    @Override
    public Network insertNetwork(Network network, Map networkPersons, List otherNetworkPersonsInsert) {
        // The calculator type fetched with the fixed key 2 is attached before the first save, so
        // the stored row already carries it.
        SignatureCalculatorType sct = signatureDAO.getSignatureCalculatorType(2);
        network.setSignatureCalculatorType(sct);

        // The saved instance replaces the argument so the steps below work with an entity that has
        // an id; roles, members and organisations are all keyed by network.getId().
        network = networkDAO.save(network);

        // Update organisation
        organisationOperations.addOrganisationToNetwork(network.getMaintainer(), network);

        organisationDAO.getByName("ev-i Informationst");

        // Setup Networkstuff
        network.setRoles(new HashMap());
        // Each template role of the network type yields one Role owned by this network.
        // templateRoles and the iterator it are reused below for the member map.
        Collection templateRoles = network.getNetworkType().getRoles().values();
        Iterator it = templateRoles.iterator();
        // The administrator template is compared by id with each template. If no template matches,
        // administratorRole stays null and every member added here gets a null role.
        RoleDefault defaultRole = network.getNetworkType().getNetworkAdministratorRole();
        Role administratorRole = null;
        // Collects every ActionRuleDefault used by any template role, keyed by its id. The loop
        // after the roles uses it to find defaults that no role references.
        Map templateActionRules = new HashMap();
        // Maps a default's id to the ActionRule created for it, so a default shared by several
        // roles yields exactly one rule linked to all of them. Example: R1 holds default A, and R2
        // holds A and B. This gives two rules, and A's rule lists both R1 and R2.
        Map createdActionRules = new HashMap();
        while (it.hasNext()) {
            RoleDefault templateRole = (RoleDefault) it.next();
            Role role = new Role();
            role.setDescription(templateRole.getDescription());
            role.setName(templateRole.getName());
            role.setId(null);
            role.setNetwork(network);
            role.setRoleDefault(templateRole);
            role.setContextDefaultRole(templateRole.isContextDefaultRole());
            role.setProjectFlag(templateRole.getProjectFlag());
            role.setType(templateRole.getRoleType());

            // The role is saved before its rules are built because role.getId() is the key under
            // which each rule stores the role.
            role = roleDAO.save(role);
            // A new role may come back from the DAO without a rule map; an empty one is created so
            // the puts below don't fail.
            if (role.getActionRules() == null) {
                role.setActionRules(new HashMap());
            }

            // Hinzufuegen der ActionRules
            Collection templateRoleActionRules = templateRole.getActionRuleDefaults().values();
            Iterator templateRoleActionRuleIt = templateRoleActionRules.iterator();
            // Every default of this role is recorded, including defaults whose rule was already
            // created for an earlier role.
            templateActionRules.putAll(templateRole.getActionRuleDefaults());
            while (templateRoleActionRuleIt.hasNext()) {
                ActionRuleDefault templateActionRule = (ActionRuleDefault) templateRoleActionRuleIt.next();

                // First time this default is seen: a new rule copies its action, destination
                // context, selection flag and check-member flag, then it is linked to the current
                // role.
                if (!createdActionRules.containsKey(templateActionRule.getId())) {
                    ActionRule rule = new ActionRule();
                    rule.setNetwork(network);
                    rule.setAction(templateActionRule.getAction());
                    rule.setDestinationContext(templateActionRule.getDestinationContext());
                    rule.setSelected(templateActionRule.isSelected());
                    rule.setCheckMember(templateActionRule.isCheckMember());
                    if (rule.getRoles() == null) {
                        rule.setRoles(new HashMap());
                    }
                    rule.getRoles().put(role.getId(), role);

                    // The rule is saved before rule.getId() is used as the key in the role's rule
                    // map and in createdActionRules.
                    rule = actionDAO.save(rule);
                    role.getActionRules().put(rule.getId(), rule);
                    createdActionRules.put(templateActionRule.getId(), rule);
                } else {
                    // The default was already copied for an earlier role, so that rule gains this
                    // role as well and is updated rather than saved again.
                    ActionRule rule = (ActionRule) createdActionRules.get(templateActionRule.getId());
                    if (rule.getRoles() == null) {
                        rule.setRoles(new HashMap());
                    }
                    rule.getRoles().put(role.getId(), role);
                    rule = actionDAO.update(rule);
                    role.getActionRules().put(rule.getId(), rule);
                }
            }

            // The role is updated only after all its rules are attached, so one write stores the
            // complete rule map.
            role = roleDAO.update(role);
            // Matching is by template id, so the copy of the type's administrator template becomes
            // the role given to the initial members below.
            if (templateRole.getId().equals(defaultRole.getId())) {
                administratorRole = role;
            }

            // The in-memory role map is filled here and written by the final merge.
            network.getRoles().put(role.getId(), role);
        }
        // Defaults that no template role references still get a rule for this network. These rules
        // have no roles, and only action, destination context and check-member are copied; the
        // selection flag is left unset.
        List actionRules = actionDAO.getAllActionRuleDefaults();
        for (int i = 0; i < actionRules.size(); i++) {
            ActionRuleDefault actionRule = (ActionRuleDefault) actionRules.get(i);
            if (!templateActionRules.containsKey(actionRule.getId())) {
                ActionRule rule = new ActionRule();
                rule.setNetwork(network);
                rule.setAction(actionRule.getAction());
                rule.setDestinationContext(actionRule.getDestinationContext());
                rule.setCheckMember(actionRule.isCheckMember());
                rule = actionDAO.save(rule);
            }
        }
        // Each prepared member gets the administrator role and this network. The map's original
        // keys are ignored because newEntries uses the ids assigned on save.
        it = networkPersons.values().iterator();

        // newEntries collects the members saved in this method and later replaces the network's
        // person map.
        Map newEntries = new HashMap();
        while (it.hasNext()) {
            NetworkPerson np = (NetworkPerson) it.next();
            np.setRole(administratorRole);
            np.setNetwork(network);
            np = networkDAO.save(np);
            newEntries.put(np.getId(), np);
        }

        // Each organisation person becomes a member. Its organisation is first attached to the
        // network when its network map lacks this network's id, so the member never belongs to an
        // organisation outside the network.
        Iterator it2 = otherNetworkPersonsInsert.iterator();
        while (it2.hasNext()) {
            OrganisationPerson op = (OrganisationPerson) it2.next();
            Organisation org = op.getOrganisation();
            if (!org.getNetworks().containsKey(network.getId())) {
                organisationOperations.addOrganisationToNetwork(org, network);
            }
            NetworkPerson np = new NetworkPerson();
            np.setRole(administratorRole);
            np.setNetwork(network);
            np.setOrganisationPerson(op);
            np = networkDAO.save(np);
            newEntries.put(np.getId(), np);
            // The network's own organisation map gains the member's organisation only if it is
            // absent, so several members from one organisation add it once.
            if (!network.getOrganisations().containsKey(np.getOrganisationPerson().getOrganisation().getId())) {
                network.getOrganisations().put(np.getOrganisationPerson().getOrganisation().getId(), np.getOrganisationPerson().getOrganisation());
            }
        }
        // The person map now holds only the members saved here, keyed by their new ids.
        network.setNetworkPersons(newEntries);

        //create initial master-data for network
        network = copyMasterDataForNetwork(network);

        //create initial document/number pattern for network
        network = copyDocumentNumberPartGroupsForNetwork(network);

        // The roles, members and organisations built up in memory are written in one merge, and
        // the merged instance is returned.
        network = networkDAO.merge(network);
        return network;
    }


    /**
     * Only the name is taken from editNetwork; every other change works on the stored network, so
     * other edited fields are ignored.
     */
    @Override
    public Network updateNetwork(Network editNetwork, Collection networkPersons, List otherNetworkPersonsInserts, List otherNetworkPersonsDeletes) {
        // The stored network is loaded so that membership changes start from the persisted person
        // map and not from the caller's copy.
        Network network = networkDAO.get(editNetwork.getId());
        network.setName(editNetwork.getName());
        // The network's persons, with the ones added and deleted below; it becomes the network's
        // person map at the end.
        Map newEntries = new HashMap(network.getNetworkPersons());
        // Finds the role created from the type's administrator template. role is reset to null
        // after each miss, so it ends null when no role matches, and new members then get no role.
        Iterator roleIt = network.getRoles().values().iterator();
        Role role = null;
        while (roleIt.hasNext()) {
            role = (Role) roleIt.next();
            // Objects.equals tolerates a null id on either side. A role without a RoleDefault is
            // skipped before its id would be read.
            if (role.getRoleDefault() != null && Objects.equals(role.getRoleDefault().getId(), network.getNetworkType().getNetworkAdministratorRole().getId())) {
                break;
            }
            role = null;
        }

        // Organisation persons that are already members, matched by organisation-person id, are
        // skipped. Comparison is against a snapshot of the members as loaded, taken before any
        // insert.
        if (otherNetworkPersonsInserts != null) {
            List<NetworkPerson> nps = new ArrayList<NetworkPerson>(network.getNetworkPersons().values());
            for (OrganisationPerson op : (List<OrganisationPerson>) otherNetworkPersonsInserts) {
                boolean foundNetworkPerson = false;
                for (NetworkPerson np : nps) {
                    if (np.getOrganisationPerson().getId().equals(op.getId())) {
                        foundNetworkPerson = true;
                        break;
                    }
                }
                if (!foundNetworkPerson) {

                    // As in insertNetwork, the organisation is linked to the network first, so a
                    // member's organisation is always part of it.
                    Organisation org = op.getOrganisation();
                    if (!org.getNetworks().containsKey(network.getId())) {
                        organisationOperations.addOrganisationToNetwork(org, network);
                    }

                    NetworkPerson np = new NetworkPerson();
                    np.setNetwork(network);
                    np.setOrganisationPerson(op);
                    // New members get the administrator role found above.
                    np.setRole(role);

                    np = networkDAO.save(np);
                    newEntries.put(np.getId(), np);
                }
            }
        }

        // Each organisation person to delete is looked up in a fresh snapshot of the loaded
        // members. The first match is deleted and dropped from newEntries; a person with no
        // membership is ignored. Members inserted earlier in this call aren't in the snapshot, so
        // this step can't remove them.
        if (otherNetworkPersonsDeletes != null) {
            List<NetworkPerson> nps = new ArrayList<NetworkPerson>(network.getNetworkPersons().values());
            for (OrganisationPerson op : (List<OrganisationPerson>) otherNetworkPersonsDeletes) {
                for (NetworkPerson np : nps) {
                    if (np.getOrganisationPerson().getId().equals(op.getId())) {
                        newEntries.remove(np.getId());
                        networkDAO.delete(np);
                        break;
                    }
                }
            }
        }

        // Wrappers come from a selection list. An unselected wrapper with an id deletes that
        // member, and one without an id is ignored. A selected wrapper without an id is saved as a
        // new member with the administrator role. A selected existing member only has its network
        // set and is written by the merge below.
        Iterator it = networkPersons.iterator();
        while (it.hasNext()) {
            NetworkPersonSelectWrapper np = (NetworkPersonSelectWrapper) it.next();
            if (!np.isSelected()) {
                if (np.getId() != null) {
                    // The member is reloaded by the wrapper's id before deletion, so the delete
                    // works on the persisted entity rather than on the wrapped copy.
                    networkDAO.delete(networkDAO.getNetworkPerson(np.getId()));
                    newEntries.remove(np.getId());
                }
            } else {
                NetworkPerson selectedPerson = np.getNetworkPerson();
                selectedPerson.setNetwork(network);
                if (selectedPerson.getId() == null) {
                    //wrapped new entry -> adjust role settings
                    selectedPerson.setRole(role);
                    selectedPerson = networkDAO.save(selectedPerson);
                    newEntries.put(selectedPerson.getId(), selectedPerson);
                }
            }

        }
        // The computed map replaces the stored one, and the merge writes the name and membership
        // changes together.
        network.setNetworkPersons(newEntries);
        return networkDAO.merge(network);
    }

    /**
     * An entry with an id is always handled. A new entry is handled only when both name and code
     * are non-empty, so blank rows from a form are skipped.
     */
    @Override
    public void updateNetworkSubProjectTypes(Integer networkId, List<SubProjectType> subProjectTypes, MasterDataSet masterDataSet) {
        Network network = networkDAO.get(networkId);

        for (SubProjectType spt : subProjectTypes) {
            // Example: {id=null, name="", code="X"} is skipped, {id=null, name="N", code="X"} is
            // saved, and {id=5, name="", code="X"} passes this test and is deleted below.
            if (spt.getId() != null || (spt.getName() != null && spt.getName().length() != 0 && spt.getCode() != null && spt.getCode().length() != 0)) {
                spt.setNetwork(network);
                // Every handled entry is tied to this network and to the given master data set,
                // whichever set it had before.
                spt.setMasterDataSet(masterDataSet);
                if (spt.getId() == null) {
                    subProjectTypeDAO.save(spt);
                } else {
                    // Blanking the name or code of an existing type is how a caller removes it;
                    // otherwise the type is updated.
                    if (spt.getName() == null || spt.getName().length() == 0 || spt.getCode() == null || spt.getCode().length() == 0) {
                        subProjectTypeDAO.delete(spt);
                    } else {
                        subProjectTypeDAO.update(spt);
                    }

                }
            }
        }

    }

    /**
     * The group must be saved first so each part can reference a persisted group in
     * updateDocumentNumberParts.
     */
    @Override
    public DocumentNumberPartGroup insertDocumentNumberParts(List parts, DocumentNumberPartGroup g) {
        g = documentNumberPartDAO.save(g);
        return updateDocumentNumberParts(parts, g);
    }

    /**
     * Parts with an empty or null name are skipped. A part with a positive id is updated and any
     * other part is saved. The group is updated once per part, so an empty list leaves it
     * unwritten. The argument g is returned, not a DAO result.
     */
    @Override
    public DocumentNumberPartGroup updateDocumentNumberParts(List parts, DocumentNumberPartGroup g) {
        for (int i = 0; i < parts.size(); i++) {
            DocumentNumberPart part = (DocumentNumberPart) parts.get(i);
            // The group is set before the name check, so even skipped parts end up pointing at g
            // in memory.
            part.setGroup(g);
            if (part.getName() != null && part.getName().length() > 0) {
                if (part.getId() != null && part.getId().intValue() > 0) {
                    documentNumberPartDAO.update(part);
                } else {
                    documentNumberPartDAO.save(part);
                }
            }
            documentNumberPartDAO.update(g);
        }
        return g;
    }

    @Override
    public List getNetworkTypes() {
        return networkDAO.getNetworkTypes();
    }

    @Override
    public NetworkType getNetworkType(Integer id) {
        return networkDAO.getNetworkType(id);
    }

    /**
     * Combines the networks of each active organisation person of the person. Inactive ones are
     * skipped. Duplicates are removed through Network.equals, and the result is sorted by name.
     */
    @Override
    public List getNetworksByPersonId(Integer personId) {
        List networks = new ArrayList();
        Person person = personDAO.get(personId);

        Iterator iterOrganisationPersons = person.getOrganisationPersons().values().iterator();

        while (iterOrganisationPersons.hasNext()) {
            OrganisationPerson orgPerson = (OrganisationPerson) iterOrganisationPersons.next();

            if (orgPerson.isInActive()) {
                continue;
            }

            // The helper reloads the organisation person and returns its own sorted list; a copy
            // is iterated here.
            List<Network> orgPersonNetworks = new ArrayList<Network>(getNetworksByOrgPersonId(orgPerson.getId()));

            for (Network network : orgPersonNetworks) {
                if (!networks.contains(network)) {
                    networks.add(network);
                }
            }
        }

        Collections.sort(networks, new NetworkNameComparator());

        return networks;
    }

    /**
     * An inactive organisation person gets an empty list. Otherwise the result joins the networks
     * of its organisation with those where it is a member, drops duplicates through contains and
     * sorts by name.
     */
    @Override
    public List getNetworksByOrgPersonId(Integer orgPersonId) {
        List networks = new ArrayList();
        OrganisationPerson orgPerson = organisationPersonDAO.get(orgPersonId);

        if (orgPerson.isInActive()) {
            return networks;
        }

        // Networks reached through the organisation come first, and member networks are added only
        // if not already present.
        networks.addAll(orgPerson.getOrganisation().getNetworks().values());
        List<Network> networkPersonsNetworks = networkDAO.getNetworksByNetworkPersonsOrgPersonId(orgPersonId);

        for (Network network : networkPersonsNetworks) {
            if (!networks.contains(network)) {
                networks.add(network);
            }
        }

        //sort networks by name
        Collections.sort(networks, new NetworkNameComparator());

        return networks;
    }

    /**
     * Same as getNetworksByOrgPersonId for the organisation person that ImplContextHelper reports
     * for the current context.
     */
    @Override
    public List getPersonalNetworks() {
        return getNetworksByOrgPersonId(ImplContextHelper.getContextOrganisationPersonId());
    }

    @Override
    public List getNumberPatternGroups(Integer activeNetworkId) {
        return documentNumberPartDAO.getAllGroups(activeNetworkId);
    }

    /**
     * Returns the same DAO result as getDocumentNumberParts; both list the parts of a group.
     */
    @Override
    public List getNumberPatterns(Integer groupId) {
        return documentNumberPartDAO.getAll(groupId);
    }

    public void setDocumentNumberPartDAO(DocumentNumberPartDAO documentNumberPartDAO) {
        this.documentNumberPartDAO = documentNumberPartDAO;
    }

    @Override
    public DocumentNumberPartGroup getNumberPatternGroup(Integer numberPatternGroupId) {
        return documentNumberPartDAO.getGroup(numberPatternGroupId);
    }

    @Override
    public List getDocumentNumberParts(Integer groupId) {
        return documentNumberPartDAO.getAll(groupId);
    }

    /**
     * Builds a new list on each call with eight options. Each option pairs a label with a dotted
     * property path, and the order here is the order returned.
     */
    @Override
    public List getPossibleDocumentPartsOption() {
        List parts = new ArrayList();
        parts.add(new DocumentNumberPartOption("Objektblattcode", "objectPlanner.code"));
        parts.add(new DocumentNumberPartOption("Objektcode", "objectPlanner.object.code"));
        parts.add(new DocumentNumberPartOption("Subprojektcode", "documentList.subProject.code"));
        parts.add(new DocumentNumberPartOption("Projektcode", "documentList.subProject.project.code"));
        parts.add(new DocumentNumberPartOption("Dokumenttypcode", "documentType.code"));
        parts.add(new DocumentNumberPartOption("Dokumenttypgruppe", "documentType.group.code"));
        parts.add(new DocumentNumberPartOption("Dokumentnummer", "number"));
        parts.add(new DocumentNumberPartOption("Auftragnehmercode", "objectPlanner.planner.customerId"));

        return parts;
    }

    public void setActionDAO(ActionDAO actionDAO) {
        this.actionDAO = actionDAO;
    }

    public void setSubProjectTypeDAO(SubProjectTypeDAO subProjectTypeDAO) {
        this.subProjectTypeDAO = subProjectTypeDAO;
    }

    public void setSignatureDAO(SignatureDAO signatureDAO) {
        this.signatureDAO = signatureDAO;
    }

    @Override
    public List<DocumentTypeDefault> getDocumentTypesDefault() {
        return this.documentTypeDefaultDAO.getAll();
    }

    @Override
    public DocumentTypeDefault getDocumentTypeDefault(Integer id) {
        return documentTypeDefaultDAO.get(id);
    }

    public void setSubProjectTypeDefaultDAO(SubProjectTypeDefaultDAO subProjectTypeDefaultDAO) {
        this.subProjectTypeDefaultDAO = subProjectTypeDefaultDAO;
    }

    /**
     * Rows with an empty code or name are skipped, whether new or existing, so this method never
     * deletes. An id that is null or negative marks a new row: it is tied to networkType, saved
     * and registered in the type's map. Existing rows are only updated. Example: id=-1, code="A",
     * name="B" is saved and added under its new id.
     */
    @Override
    public void updateSubProjectTypesDefault(List<SubProjectTypeDefault> sptList, NetworkType networkType) {
        for (SubProjectTypeDefault spt : sptList) {

            if ((spt.getCode() == null || spt.getCode().length() == 0) || (spt.getName() == null
                    || spt.getName().length() == 0)) {
                continue;
            }

            if (spt.getId() == null || spt.getId() < 0) {
                spt.setNetworkType(networkType);
                spt = subProjectTypeDefaultDAO.save(spt);
                networkType.getSubProjectTypeDefaults().put(spt.getId(), spt);
            } else {
                subProjectTypeDefaultDAO.update(spt);
            }

        }
    }

    @Override
    public SubProjectTypeDefault getSubProjectTypeDefault(Integer sptId) {
        return subProjectTypeDefaultDAO.get(sptId);
    }

    @Override
    public void deleteSubProjectTypeDefault(SubProjectTypeDefault spt) {
        subProjectTypeDefaultDAO.delete(spt);

    }

    /**
     * An existing group is updated, and a new group is saved only if it has a name. A new unnamed
     * group therefore keeps a null id, and the method returns null for it.
     */
    @Override
    public DocumentTypeDefault updateDocumentTypesDefault(DocumentTypeDefault group, List<DocumentTypeDefault> documentTypes) {
        if (group.getId() != null) {
            group = documentTypeDefaultDAO.update(group);
        } else if (group.getName() != null && group.getName().length() > 0) {
            group = documentTypeDefaultDAO.save(group);
        }

        // Each type inherits the group's network type when the group has one. Types with a
        // positive id are updated. New types need both name and code, and they join the group only
        // if the group has an id. Example: an unsaved unnamed group with one new type named "N",
        // code "C" saves that type without a group and returns null.
        if (documentTypes != null) {
            for (DocumentTypeDefault dtype : documentTypes) {
                if (group.getNetworkType() != null) {
                    dtype.setNetworkType(group.getNetworkType());
                }
                if (dtype.getId() != null && dtype.getId().intValue() > 0) {
                    documentTypeDefaultDAO.update(dtype);
                } else if (dtype.getName() != null && dtype.getName().length() != 0) {
                    if (dtype.getCode() != null && dtype.getCode().length() != 0) {
                        if (group.getId() != null) {
                            dtype.setDocumentTypeGroup(group);
                        }
                        dtype = documentTypeDefaultDAO.save(dtype);
                        if (group.getId() != null) {
                            // A group loaded without its type map gets an empty one, so the new
                            // type can be registered in memory.
                            if (group.getDocumentTypesDefault() == null) {
                                group.setDocumentTypesDefault(new HashMap());
                            }
                            group.getDocumentTypesDefault().put(dtype.getId(), dtype);
                        }
                    }
                }
            }
        }

        return ((group.getId() != null) ? group : null);
    }

    /**
     * The group's types are deleted before the group itself, so none is left pointing at a removed
     * group.
     */
    @Override
    public void deleteDocumentTypeDefaultGroup(Integer documentTypeGroupId) {
        //Get Group
        DocumentTypeDefault group = documentTypeDefaultDAO.get(documentTypeGroupId);

        //Get Types
        List documentTypes = documentTypeDefaultDAO.getDocumentTypesDefaultByGroup(group);
        if (documentTypes != null) {
            for (int i = 0; i < documentTypes.size(); i++) {
                DocumentTypeDefault docType = (DocumentTypeDefault) documentTypes.get(i);
                documentTypeDefaultDAO.delete(docType);
            }
        }

        //Delete Group
        documentTypeDefaultDAO.delete(group);
    }

    @Override
    public List<DocumentTypeDefault> getDocumentTypeDefaultGroupsByNetworkType(Integer networkTypeId) {
        return documentTypeDefaultDAO.getAllGroupsByNetworkType(networkTypeId);
    }

    @Override
    public void deleteDocumentTypeDefault(Integer documentTypeDefaultId) {
        DocumentTypeDefault document = this.documentTypeDefaultDAO.get(documentTypeDefaultId);
        this.documentTypeDefaultDAO.delete(document);
    }

    @Override
    public SubProjectType getSubProjectType(Integer id) {
        return subProjectTypeDAO.get(id);
    }

    @Override
    public void deleteSubProjectType(SubProjectType type) {
        subProjectTypeDAO.delete(type);
    }

    @Override
    public void updateNetworkType(NetworkType networkType) {
        networkTypeDAO.update(networkType);
    }

    @Override
    public MasterDataSet getMasterDataSet(Integer id) {
        return masterDataSetDAO.getMasterDataSet(id);
    }

    @Override
    public void deleteMasterDataSet(MasterDataSet set) {
        masterDataSetDAO.delete(set);
    }

    @Override
    public MasterDataSet insertMasterDataSet(MasterDataSet set) {
        return masterDataSetDAO.save(set);
    }

    @Override
    public MasterDataSet updateMasterDataSet(MasterDataSet set) {
        return masterDataSetDAO.update(set);
    }

    /**
     * The set is saved first so the copied types can reference it. It then receives fresh copies
     * of the network type's document type groups with their subtypes, its sub-project types and
     * its object types. A final update stores the filled maps.
     */
    @Override
    public MasterDataSet insertNewDefaultMasterDataSet(Integer networkId, MasterDataSet set) {
        Network net = getNetwork(networkId);
        set.setNetwork(net);

        // The creation stamp is the current time at the moment of insertion.
        set.setCreated(new Date(System.currentTimeMillis()));

        set = insertMasterDataSet(set);

        NetworkType networkType = net.getNetworkType();

        set.setDocumentTypes(new HashMap());
        set.setSubProjectTypes(new HashMap());
        set.setObjectTypes(new HashMap());
        // Only top-level defaults are walked here; their subtypes are copied in the inner loop
        // with the new group as parent.
        Collection<DocumentTypeDefault> docTypeDefParents = networkType.getDocumentTypeDefaultsParentOnly();

        //Document-Types
        for (DocumentTypeDefault docTypeDef : docTypeDefParents) {
            DocumentType type = new DocumentType();
            type.setCode(docTypeDef.getCode());
            type.setDescription(docTypeDef.getDescription());
            type.setMasterDataSet(set);
            type.setName(docTypeDef.getName());
            type.setNetwork(net);
            // The group is saved before its subtypes so each subtype can reference the persisted
            // group and the map can use its id.
            type = this.documentTypeDAO.save(type);
            type.setDocumentTypes(new HashMap());
            Collection<DocumentTypeDefault> subTypes = docTypeDef.getDocumentTypesDefault().values();
            for (DocumentTypeDefault subType : subTypes) {
                DocumentType st = new DocumentType();
                st.setCode(subType.getCode());
                st.setDescription(subType.getDescription());
                st.setMasterDataSet(set);
                st.setName(subType.getName());
                st.setNetwork(net);
                st.setDocumentTypeGroup(type);
                st = this.documentTypeDAO.save(st);
                type.getDocumentTypes().put(st.getId(), st);
                set.getDocumentTypes().put(type.getId(), type);
            }
            set.getDocumentTypes().put(type.getId(), type);
        }

        //Subproject-Types
        Collection<SubProjectTypeDefault> subProjectTypeDefs = networkType.getSubProjectTypeDefaults().values();
        for (SubProjectTypeDefault sptDef : subProjectTypeDefs) {
            // getAsSubProjectType produces the copy. Its link to the default is kept, as with
            // object types below.
            SubProjectType spt = sptDef.getAsSubProjectType();
            spt.setNetwork(net);
            spt.setMasterDataSet(set);
            spt.setSubProjectTypeDefault(sptDef);
            spt = this.subProjectTypeDAO.save(spt);
            set.getSubProjectTypes().put(spt.getId(), spt);
        }

        //Object-Types
        Collection<ObjectTypeDefault> objectTypeDefs = networkType.getObjectTypeDefaults().values();
        for (ObjectTypeDefault otd : objectTypeDefs) {
            ObjectType ot = new ObjectType();
            ot.setName(otd.getName());
            ot.setComment(otd.getComment());
            ot.setCode(otd.getCode());
            ot.setNetwork(net);
            ot.setMasterDataSet(set);
            ot.setObjectTypeDefault(otd);
            ot = this.objectTypeDAO.insertObjectType(ot);
            set.getObjectTypes().put(ot.getId(), ot);
        }

        // The maps filled above are in memory only until this update, and the updated instance is
        // returned.
        set = updateMasterDataSet(set);

        return set;
    }

    /* (non-Javadoc)
     * @see NetworkOperations#isMasterDataSetDeletable(java.lang.Integer)
     */
    @Override
    public boolean isMasterDataSetDeletable(Integer masterDataSetId) {
        MasterDataSet set = this.getMasterDataSet(masterDataSetId);

        //check if document-number-group exists
        if (set.getDocumentNumberPartGroups() == null || set.getDocumentNumberPartGroups().size() <= 0) {
            //checkDocumentTypes
            List<DocumentType> docTypeGroups = set.getDocumentTypesParentOnly();
            // getDocumentTypesParentOnly is iterated without a null check, so it must return a
            // list, possibly empty.
            for (DocumentType docTypeGroup : docTypeGroups) {
                if (docTypeGroup.getLabelContents() != null && docTypeGroup.getLabelContents().size() > 0) {
                    return false;
                }

                List docImpls = documentDAO.getDocumentsByDocumentType(docTypeGroup);
                if (docImpls != null && docImpls.size() > 0) {
                    return false;
                }

                List releasedDocImpls = documentDAO.getReleasedDocumentsByDocumentType(docTypeGroup);
                if (releasedDocImpls != null && releasedDocImpls.size() > 0) {
                    return false;
                }

                //check subtypes
                if (docTypeGroup.getDocumentTypes() != null) {
                    Collection<DocumentType> docTypes = docTypeGroup.getDocumentTypes().values();
                    for (DocumentType docType : docTypes) {
                        if (docType.getLabelContents() != null && docType.getLabelContents().size() > 0) {
                            return false;
                        }
                        List subDocImpls = documentDAO.getDocumentsByDocumentType(docType);
                        if (subDocImpls != null && subDocImpls.size() > 0) {
                            return false;
                        }

                        List subReleasedDocImpls = documentDAO.getReleasedDocumentsByDocumentType(docType);
                        if (subReleasedDocImpls != null && subReleasedDocImpls.size() > 0) {
                            return false;
                        }
                    }
                }
            }

            // A sub-project type blocks deletion as soon as one sub-project uses it.
            if (set.getSubProjectTypes() != null) {
                Collection<SubProjectType> spts = set.getSubProjectTypes().values();
                for (SubProjectType spt : spts) {
                    List sps = subProjectDAO.getByType(spt.getId());
                    if (sps != null && sps.size() > 0) {
                        return false;
                    }
                }
            }

            if (set.getObjectTypes() != null) {
                Collection<ObjectType> ots = set.getObjectTypes().values();
                for (ObjectType ot : ots) {
                    List objects = objectDAO.getUnreleasedByObjectType(ot);
                    if (objects != null && objects.size() > 0) {
                        return false;
                    }

                    List releasedObjects = objectDAO.getReleasedByObjectType(ot);
                    if (releasedObjects != null && releasedObjects.size() > 0) {
                        return false;
                    }
                }
            }


            return true;
        } else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see NetworkOperations#deleteMasterDataSetAndTypes(java.lang.Integer)
     */
    @Override
    public void deleteMasterDataSetAndTypes(Integer masterDataSetId) {
        MasterDataSet set = this.masterDataSetDAO.getMasterDataSet(masterDataSetId);

        //delete subproject-types
        if (set.getSubProjectTypes() != null) {
            Collection<SubProjectType> spts = set.getSubProjectTypes().values();
            for (SubProjectType spt : spts) {
                this.subProjectTypeDAO.delete(spt);
            }
        }

        //delete object-types
        if (set.getObjectTypes() != null) {
            Collection<ObjectType> ots = set.getObjectTypes().values();
            for (ObjectType ot : ots) {
                this.objectTypeDAO.deleteObjectType(ot);
            }
        }

        //delete document-types
        if (set.getDocumentTypes() != null) {
            // The null check is on the full type map, but the iteration uses the parent-only list.
            // Children are removed through each group's own map.
            List<DocumentType> docTypeGroups = set.getDocumentTypesParentOnly();
            for (DocumentType docTypeGroup : docTypeGroups) {
                if (docTypeGroup.getDocumentTypes() != null) {
                    Collection<DocumentType> docTypes = docTypeGroup.getDocumentTypes().values();
                    for (DocumentType docType : docTypes) {
                        this.documentTypeDAO.delete(docType);
                    }
                }
                this.documentTypeDAO.delete(docTypeGroup);
            }
        }

        //delete master-dataSet
        deleteMasterDataSet(set);
    }

    /**
     * Copies master data for given network
     *
     * @param Network network
     * @return Network network
     */
    public Network copyMasterDataForNetwork(Network network) {
        MasterDataSet set = new MasterDataSet();
        set.setCreated(new Date(System.currentTimeMillis()));
        set.setName("Standardsatz");
        set.setDescription("Vorkonfigurierte Stammdaten");
        set.setNetwork(network);
        // The set is saved first so every copied type can reference a persisted set, and so
        // copyDocumentNumberPartGroupsForNetwork later finds it through getAllFromNetwork.
        set = this.insertMasterDataSet(set);

        //create new Object-Types for this network
        Iterator otDefaultIt = network.getNetworkType().getObjectTypeDefaults().values().iterator();
        while (otDefaultIt.hasNext()) {
            ObjectTypeDefault otDefault = (ObjectTypeDefault) otDefaultIt.next();

            ObjectType ot = new ObjectType();
            ot.setCode(otDefault.getCode());
            ot.setName(otDefault.getName());
            ot.setComment(otDefault.getComment());
            ot.setNetwork(network);
            ot.setMasterDataSet(set);
            // Unlike insertNewDefaultMasterDataSet, these copies don't keep a link to their
            // default; the same holds for the sub-project types below.
            ot = objectTypeDAO.insertObjectType(ot);
        }


        //subprojekt types
        Iterator it = network.getNetworkType().getSubProjectTypeDefaults().values().iterator();
        while (it.hasNext()) {
            SubProjectType spt = ((SubProjectTypeDefault) it.next()).getAsSubProjectType();
            spt.setNetwork(network);
            spt.setMasterDataSet(set);
            spt = subProjectTypeDAO.save(spt);
        }

        //document type group
        List<DocumentTypeDefault> docTypesDefaultGroups = getDocumentTypeDefaultGroupsByNetworkType(network.getNetworkType().getId());
        for (DocumentTypeDefault docTypeDefaultGroup : docTypesDefaultGroups) {

            DocumentType docTypeGroup = new DocumentType();
            docTypeGroup.setCode(docTypeDefaultGroup.getCode());
            docTypeGroup.setName(docTypeDefaultGroup.getName());
            docTypeGroup.setDescription(docTypeDefaultGroup.getDescription());
            docTypeGroup.setNetwork(network);
            docTypeGroup.setDocumentTypes(new HashMap());
            docTypeGroup.setMasterDataSet(set);
            // The group is saved before its subtypes, because each subtype stores it as its parent
            // and is then keyed in its map by the subtype's id.
            docTypeGroup = documentTypeDAO.save(docTypeGroup);

            List<DocumentTypeDefault> docTypesDefault = docTypeDefaultGroup.getDocumentTypesDefaultSortedByCode();
            for (DocumentTypeDefault docTypeDefault : docTypesDefault) {
                DocumentType docType = new DocumentType();
                docType.setCode(docTypeDefault.getCode());
                docType.setName(docTypeDefault.getName());
                docType.setDescription(docTypeDefault.getDescription());
                docType.setDocumentTypeGroup(docTypeGroup);
                docType.setNetwork(network);
                docType.setMasterDataSet(set);
                docType = documentTypeDAO.save(docType);
                docTypeGroup.getDocumentTypes().put(docType.getId(), docType);
            }
        }

        //statutory Duty Types
        Iterator statDefaultIt = network.getNetworkType().getStatutoryDutyTypeDefaults().values().iterator();
        while (statDefaultIt.hasNext()) {
            StatutoryDutyTypeDefault statDefault = (StatutoryDutyTypeDefault) statDefaultIt.next();
            StatutoryDutyType stat = new StatutoryDutyType();
            stat.setName(statDefault.getName());
            stat.setDescription(statDefault.getDescription());
            stat.setNetwork(network);

            stat = planningNotificationMasterDataDAO.insertStatutoryDutyType(stat);
        }
        //PersonInCharge
        Iterator perDefaultIt = network.getNetworkType().getPersonInChargeTypeDefaults().values().iterator();
        while (perDefaultIt.hasNext()) {
            PersonInChargeTypeDefault perDefault = (PersonInChargeTypeDefault) perDefaultIt.next();
            PersonInChargeType per = new PersonInChargeType();
            per.setName(perDefault.getName());
            per.setDescription(perDefault.getDescription());
            per.setNetwork(network);

            per = planningNotificationMasterDataDAO.insertPersonInChargeType(per);
        }
        //subjectArea
        Iterator subDefaultIt = network.getNetworkType().getSubjectAreaTypeDefaults().values().iterator();
        while (subDefaultIt.hasNext()) {
            SubjectAreaTypeDefault subDefault = (SubjectAreaTypeDefault) subDefaultIt.next();
            SubjectAreaType sub = new SubjectAreaType();
            sub.setName(subDefault.getName());
            sub.setDescription(subDefault.getDescription());
            sub.setNetwork(network);

            sub = planningNotificationMasterDataDAO.insertSubjectAreaType(sub);
        }


        return network;
    }

    public void setDocumentDAO(DocumentDAO documentDAO) {
        this.documentDAO = documentDAO;
    }

    @Override
    public List getMasterDataSetsByNetwork(Integer networkId) {
        return masterDataSetDAO.getAllFromNetwork(networkId);
    }

    @Override
    public DocumentNumberPart getDocumentNumberPart(Integer documentNumberPartId) {
        return documentNumberPartDAO.get(documentNumberPartId);
    }

    @Override
    public void deleteDocumentNumberPart(Integer documentNumberPartId) {
        DocumentNumberPart dnp = documentNumberPartDAO.get(documentNumberPartId);
        documentNumberPartDAO.delete(dnp);
    }

    @Override
    public DocumentNumberPartGroupDefault getNumberPatternGroupDefault(Integer groupId) {
        return documentNumberPartDAO.getDefaultGroup(groupId);
    }

    @Override
    public void deleteDocumentNumberPartGroupDefault(Integer documentNumberPartGroupId) {
        DocumentNumberPartGroupDefault group = getNumberPatternGroupDefault(documentNumberPartGroupId);
        documentNumberPartDAO.delete(group);
    }

    @Override
    public DocumentNumberPartDefault getDocumentNumberPartDefault(Integer id) {
        return documentNumberPartDAO.getDefault(id);
    }

    @Override
    public void deleteDocumentNumberPartDefault(Integer documentNumberPartId) {
        DocumentNumberPartDefault dnp = getDocumentNumberPartDefault(documentNumberPartId);
        documentNumberPartDAO.delete(dnp);
    }

    /**
     * The group is updated before and after the parts. Parts lacking a rule or a name are skipped.
     * A part with a null or non-positive id gets the group and is saved; any other part is updated
     * without changing its group. The result of the final update is returned.
     */
    @Override
    public DocumentNumberPartGroupDefault updateNumberPatternDefault(DocumentNumberPartGroupDefault group, List<DocumentNumberPartDefault> parts) {
        //update group
        documentNumberPartDAO.update(group);

        for (DocumentNumberPartDefault part : parts) {
            if (part.getRule() == null || part.getRule().length() == 0) {
                continue;
            }

            if ((part.getName() == null) || (part.getName().length() == 0)) {
                continue;
            }

            if (part.getId() == null || part.getId() <= 0) {
                part.setGroup(group);
                documentNumberPartDAO.save(part);
            } else {
                documentNumberPartDAO.update(part);
            }
        }

        return documentNumberPartDAO.update(group);
    }

    /**
     * Every part gets the group, but only those with both a name and a rule are saved. No part is
     * updated, so all are treated as new.
     */
    @Override
    public DocumentNumberPartGroupDefault insertNumberPatternDefault(DocumentNumberPartGroupDefault group, List<DocumentNumberPartDefault> parts) {
        documentNumberPartDAO.save(group);
        for (DocumentNumberPartDefault part : parts) {
            part.setGroup(group);
            if (part.getName() != null && part.getName().length() > 0) {
                if (part.getRule() != null && part.getRule().length() > 0) {
                    documentNumberPartDAO.save(part);
                }
            }
        }

        return documentNumberPartDAO.update(group);
    }

    /**
     * Copies the default document number part groups of the network type into the given network
     *
     * @param Network network
     * @return Network network
     */
    private Network copyDocumentNumberPartGroupsForNetwork(Network network) {
        NetworkType networkType = network.getNetworkType();

        if (networkType.getDocumentNumberPartGroupDefaults() != null) {
            Collection<DocumentNumberPartGroupDefault> defaultGroups = networkType.getDocumentNumberPartGroupDefaults().values();
            for (DocumentNumberPartGroupDefault defaultGroup : defaultGroups) {
                DocumentNumberPartGroup group = new DocumentNumberPartGroup();
                // The network's sets are queried again for every default group. This is why
                // insertNetwork creates the master data set before calling this.
                List networkMasterDataSets = masterDataSetDAO.getAllFromNetwork(network.getId());
                if (networkMasterDataSets != null && networkMasterDataSets.size() > 0) {
                    MasterDataSet mds = (MasterDataSet) networkMasterDataSets.get(0);
                    group.setMasterDataSet(mds);
                }
                group.setName(defaultGroup.getName());
                group.setNetwork(network);
                group.setRendererName(defaultGroup.getRendererName());

                //save group
                group = documentNumberPartDAO.save(group);

                if (defaultGroup.getParts() != null) {
                    Collection<DocumentNumberPartDefault> defaultParts = defaultGroup.getParts().values();
                    for (DocumentNumberPartDefault defaultPart : defaultParts) {
                        DocumentNumberPart part = new DocumentNumberPart();
                        part.setName(defaultPart.getName());
                        part.setFormat(defaultPart.getFormat());
                        part.setLength(defaultPart.getLength());
                        part.setPosition(defaultPart.getPosition());
                        part.setRule(defaultPart.getRule());
                        part.setSeperator(defaultPart.getSeperator());
                        part.setUniqueKey(defaultPart.isUniqueKey());
                        part.setGroup(group);
                        part.setFieldType(defaultPart.getFieldType());

                        part = documentNumberPartDAO.save(part);
                    }
                }

                // The group is updated after its parts are saved.
                group = documentNumberPartDAO.update(group);
            }

            //merge data to db
            network = networkDAO.merge(network);
        }

        return network;
    }

    /**
     * Parts are deleted before their group, so none refers to a removed group. A group without a
     * part map is deleted directly.
     */
    @Override
    public void deleteDocumentNumberPartGroup(Integer documentNumberPartGroupId) {
        DocumentNumberPartGroup group = documentNumberPartDAO.getGroup(documentNumberPartGroupId);
        if (group.getParts() != null) {
            Collection<DocumentNumberPart> parts = group.getParts().values();
            for (DocumentNumberPart part : parts) {
                documentNumberPartDAO.delete(part);
            }
        }
        documentNumberPartDAO.delete(group);
    }

    /**
     * A group is deletable only when no project of the network refers to it by id. Projects of
     * other networks aren't checked.
     */
    @Override
    public boolean getIsNumberPatternDeletable(DocumentNumberPartGroup group, Network network) {
        List<Project> projects = projectDAO.getAllFromNetwork(network.getId());
        for (Project project : projects) {
            // Projects without a group are skipped before the id comparison.
            if (project.getDocumentNumberPartGroup() != null && project.getDocumentNumberPartGroup().getId().equals(group.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Repeats the copy done in copyDocumentNumberPartGroupsForNetwork for each chosen default
     * group id. Every copy is attached to the first master data set of the network, if any. The
     * merged network is not returned to the caller.
     */
    @Override
    public void insertCopiesOfDefaultNumberPatternsIntoNetwork(List<Integer> numberPatternIds, Network network) {
        for (Integer nextId : numberPatternIds) {
            DocumentNumberPartGroupDefault defaultGroup = documentNumberPartDAO.getDefaultGroup(nextId);

            DocumentNumberPartGroup group = new DocumentNumberPartGroup();
            List networkMasterDataSets = masterDataSetDAO.getAllFromNetwork(network.getId());
            if (networkMasterDataSets != null && networkMasterDataSets.size() > 0) {
                MasterDataSet mds = (MasterDataSet) networkMasterDataSets.get(0);
                group.setMasterDataSet(mds);
            }
            group.setName(defaultGroup.getName());
            group.setNetwork(network);
            group.setRendererName(defaultGroup.getRendererName());

            //save group
            group = documentNumberPartDAO.save(group);

            if (defaultGroup.getParts() != null) {
                Collection<DocumentNumberPartDefault> defaultParts = defaultGroup.getParts().values();
                for (DocumentNumberPartDefault defaultPart : defaultParts) {
                    DocumentNumberPart part = new DocumentNumberPart();
                    part.setName(defaultPart.getName());
                    part.setFormat(defaultPart.getFormat());
                    part.setLength(defaultPart.getLength());
                    part.setPosition(defaultPart.getPosition());
                    part.setRule(defaultPart.getRule());
                    part.setSeperator(defaultPart.getSeperator());
                    part.setUniqueKey(defaultPart.isUniqueKey());
                    part.setGroup(group);
                    part.setFieldType(defaultPart.getFieldType());

                    part = documentNumberPartDAO.save(part);
                }
            }

            group = documentNumberPartDAO.update(group);
        }

        //merge data to db
        network = networkDAO.merge(network);
    }

    /**
     * The support-contact methods pass straight through to supportDAO with no checks of their own.
     */
    @Override
    public List getAllSupportContacts() {
        return supportDAO.getAll();
    }

    @Override
    public void deleteSupportContact(Integer supportId) {
        Support sup = supportDAO.get(supportId);
        supportDAO.delete(sup);
    }

    @Override
    public Support updateSupportContact(Support support) {
        return supportDAO.update(support);
    }

    @Override
    public Support getSupportContact(Integer id) {
        return supportDAO.get(id);
    }

    @Override
    public Support insertSupportContact(Support support) {
        return supportDAO.save(support);
    }

    public void setPersonDAO(PersonDAO personDAO) {
        this.personDAO = personDAO;
    }

    public void setReviewCycleDAO(ReviewCycleDAO reviewCycleDAO) {
        this.reviewCycleDAO = reviewCycleDAO;
    }

    /**
     * The network is dismantled in a fixed order. Members are deleted, organisations unlinked,
     * number part groups removed, then master data sets with their types, roles, the network's
     * action rules and finally the network. Each cleared collection is followed by an update, so
     * the stored network stops listing entries already removed.
     */
    @Override
    public void deleteNetwork(Integer networkId) {
        Network network = networkDAO.get(networkId);
        Collection<NetworkPerson> networkPersons = network.getNetworkPersons().values();
        for (NetworkPerson networkPerson : networkPersons) {
            networkDAO.delete(networkPerson);
        }
        // Clearing the map after the deletes, and not during the loop, avoids changing the
        // collection being iterated.
        network.getNetworkPersons().clear();
        networkDAO.update(network);
        Collection<Organisation> organisations = network.getOrganisations().values();
        for (Organisation organisation : organisations) {
            // Only this network is removed from both maps, so the organisation keeps its links to
            // other networks.
            organisation.getOwnNetworks().remove(network.getId());
            organisation.getNetworks().remove(network.getId());
            organisationDAO.update(organisation);
        }
        network.getOrganisations().clear();
        networkDAO.update(network);
        // Number part groups are removed before the master data sets, because
        // deleteMasterDataSetAndTypes leaves a set's groups in place.
        List<DocumentNumberPartGroup> documentNumberPartGroups = getNumberPatternGroups(networkId);
        for (DocumentNumberPartGroup documentNumberPartGroup : documentNumberPartGroups) {
            deleteDocumentNumberPartGroup(documentNumberPartGroup.getId());
        }
        Collection<MasterDataSet> masterDataSets = network.getMasterDataSets().values();
        for (MasterDataSet masterDataSet : masterDataSets) {
            deleteMasterDataSetAndTypes(masterDataSet.getId());
        }
        network.getMasterDataSets().clear();
        networkDAO.update(network);
        Collection<Role> roles = network.getRoles().values();
        for (Role role : roles) {
            // Role removal is delegated to roleOperations, which handles whatever a role owns; the
            // map is cleared afterwards.
            roleOperations.deleteRole(role);
        }
        network.getRoles().clear();
        networkDAO.update(network);
        // the action rules insertNetwork made for the network
        for (ActionRule rule : actionDAO.getActionRules(network, false)) {
            actionDAO.delete(rule);
        }
        networkDAO.delete(network);
    }
}
