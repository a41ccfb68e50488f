package at.cdes.controller.action.impl;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.role.ActionRule;
import at.cdes.bo.data.role.CDESAction;
import at.cdes.bo.data.role.Context;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.role.RoleMap;
import at.cdes.controller.ActionValidator;
import at.cdes.db.dao.ActionDAO;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.db.dao.TaskDAO;
import at.cdes.oldGwtDto.ActionCheckDTO;
import at.cdes.oldGwtDto.RoleMapEntryGWT;
import at.cdes.oldGwtDto.RoleMapGWT;
import at.cdes.util.ImplContextHelper;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionValidatorImpl implements ActionValidator {

    private GlobalValidator globalValidator;
    private NetworkValidator networkValidator;
    private ProjectValidator projectValidator;
    private ObjectPlannerValidator objectPlannerValidator;
    private ReviewCycleNodeInstanceValidator reviewCycleNodeInstanceValidator;
    private TaskValidator taskValidator;

    private ActionDAO actionDAO;
    private OrganisationPersonDAO organisationPersonDAO;
    private ObjectPlannerDAO objectPlannerDAO;
    private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
    private SubProjectDAO subProjectDAO;
    private ProjectDAO projectDAO;
    private NetworkDAO networkDAO;
    private TaskDAO taskDAO;

    private boolean globalReadOnly;

    private static Logger log = LoggerFactory.getLogger(ActionValidatorImpl.class.getName());

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkAction(String actionName, Object destination) {
        RoleMap roleMap = ImplContextHelper.getRoleMap();

        if (destination == null) {
            // Is this action even without a destination allowed?
            if (ImplContextHelper.getDestinationFreeActions() != null && ImplContextHelper.getDestinationFreeActions().contains(actionName))
                return true;
            else {
                boolean result = validate(actionName, destination, ImplContextHelper.getContextOrganisationPersonId(), roleMap);
                if (result && ImplContextHelper.getDestinationFreeActions() != null) ImplContextHelper.getDestinationFreeActions().add(actionName);
                return result;
            }
        }

        if (destination instanceof Collection) {
            return validate(actionName, destination, ImplContextHelper.getContextOrganisationPersonId(), roleMap);
        } else {

            Class destinationClass = null;
            if (destination instanceof ObjectPlannerImpl)
                destinationClass = ObjectPlannerImpl.class;
            else if (destination instanceof ReleasedObjectPlanner)
                destinationClass = ReleasedObjectPlanner.class;
            else if (destination instanceof ReviewCycleNodeInstanceImpl)
                destinationClass = ReviewCycleNodeInstanceImpl.class;
            else if (destination instanceof ReviewCycleNodeInstanceRelease)
                destinationClass = ReviewCycleNodeInstanceRelease.class;
            else if (destination instanceof SubProject)
                destinationClass = SubProject.class;
            else if (destination instanceof Project)
                destinationClass = Project.class;
            else if (destination instanceof Network)
                destinationClass = Network.class;
            else if (destination instanceof DocumentVersionTask)
                destinationClass = DocumentVersionTask.class;

            Integer destinationId = ((CdesDataObject) destination).getId();
            if (destinationClass != null) {

                return validateId(actionName, destinationId, destinationClass, ImplContextHelper.getContextOrganisationPersonId(), roleMap);

            } else
                return validate(actionName, destination, ImplContextHelper.getContextOrganisationPersonId(), roleMap);

        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkActionNamesId(List actionNames, Integer destinationId, Class destinationClass, Integer organisationPersonId) {
        RoleMap roleMap = ImplContextHelper.getRoleMap();
        return validateActionNamesId(actionNames, destinationId, destinationClass, organisationPersonId, roleMap);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkActionNamesIdMultipleDestinations(List<String> actionNames, List<Integer> destinationIds, Class destinationClass, Integer organisationPersonId) {
        RoleMap roleMap = ImplContextHelper.getRoleMap();
        return validateActionNamesIdMultipleDestinations(actionNames, destinationIds, destinationClass, organisationPersonId, roleMap);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkActionId(String actionName, Integer destinationId, Class destinationClass, Integer organisationPersonId) {
        RoleMap roleMap = ImplContextHelper.getRoleMap();
        if (destinationId == null && destinationClass == null) {
            // Is this action even without a destination allowed?
            if (ImplContextHelper.getDestinationFreeActions() != null && ImplContextHelper.getDestinationFreeActions().contains(actionName))
                return true;
            else {
                boolean result = validateId(actionName, destinationId, destinationClass, organisationPersonId, roleMap);
                if (result && ImplContextHelper.getDestinationFreeActions() != null) ImplContextHelper.getDestinationFreeActions().add(actionName);
                return result;
            }
        }

        boolean result = validateId(actionName, destinationId, destinationClass, organisationPersonId, roleMap);
        return result;
    }


    // Access 2 is always allowed; access 1 and 0 only allow actions with a read-only level of at least 1
    private boolean checkProjectAccess(ActionRule rule, Project project) {
        if (project.getAccess() == Project.ACCESS_READ_WRITE) {
            return true;
        } else if (project.getAccess() == Project.ACCESS_READ_ONLY || project.getAccess() == Project.ACCESS_INVISIBLE) {
            return rule.getAction().getReadOnly().intValue() >= 1;
        }
        return false;
    }


    /**
     * Check if the given personId is associated with the given actionName in the
     * given destination object. This may be a member or role in a
     * user/group/network/project...
     *
     * @param actionName           name of the action
     * @param destination          destination object or a collection of destination objects
     * @param organisationPersonId User who wants to perform the action
     * @param roleMap              map of all the roles which are associated with this user
     * @return true if this person has the rights to do this action on the given destination (or on any
     * object of the given collection), false otherwise
     */
    @Override
    public boolean validate(String actionName, Object destination, Integer organisationPersonId, RoleMap roleMap) {

        OrganisationPerson organisationPerson = null;
        if (organisationPersonId != null)
            organisationPerson = organisationPersonDAO.get(organisationPersonId);

        if (destination instanceof Collection) {
            Collection destinationCollection = (Collection) destination;
            for (Object object : destinationCollection) {
                if (validatePart(actionName, object, organisationPerson, roleMap))
                    return true; // true if we found one.
            }
            return false; // false if none of the objects in the collection match.
        } else {
            return validatePart(actionName, destination, organisationPerson, roleMap);
        }

    }

    /**
     * Check if the given organisationPersonId is associated with the given actionName in the
     * given destination object. This may be a member or role in a
     * user/group/network/project...
     *
     * @param actionNames          names of the actions
     * @param destinationId        id of the destination object
     * @param destinationClass     class of the destination object
     * @param organisationPersonId ID of the user who wants to perform the action
     * @param roleMap              map of all the roles which are associated with this user
     * @return true if this person has the rights to do this action on the given destination object, false otherwise
     */
    @Override
    public boolean validateActionNamesId(List actionNames, Integer destinationId, Class destinationClass, Integer organisationPersonId, RoleMap roleMap) {

        Object destinationObject = null;
        if (destinationClass == ObjectPlannerImpl.class) {
            destinationObject = objectPlannerDAO.getObjectPlanner(destinationId);
        } else if (destinationClass == ReleasedObjectPlanner.class) {
            destinationObject = objectPlannerDAO.getReleasedObjectPlanner(destinationId);
        } else if (destinationClass == ReviewCycleNodeInstanceImpl.class) {
            destinationObject = reviewCycleNodeInstanceDAO.get(destinationId);
        } else if (destinationClass == ReviewCycleNodeInstanceRelease.class) {
            destinationObject = reviewCycleNodeInstanceDAO.getReleased(destinationId);
        } else if (destinationClass == SubProject.class) {
            destinationObject = subProjectDAO.get(destinationId);
        } else if (destinationClass == Project.class) {
            destinationObject = projectDAO.get(destinationId);
        } else if (destinationClass == Network.class) {
            destinationObject = networkDAO.get(destinationId);
        } else if (destinationClass == DocumentVersionTask.class) {
            destinationObject = taskDAO.get(destinationId);
        }

        OrganisationPerson orgPerson = null;
        if (organisationPersonId != null)
            orgPerson = organisationPersonDAO.get(organisationPersonId);

        for (int i = 0; i < actionNames.size(); i++) {
            if (validatePart((String) actionNames.get(i), destinationObject, orgPerson, roleMap))
                return true; // TODO check...this loop will return true if any of
            // the actions is true
        }
        return false;
    }

    /**
     * Checks if the given organisationPersonId is associated with the given actionName in the
     * given destination objects. This may be a member or role in a
     * user/group/network/project...
     *
     * @param actionNames          names of the actions
     * @param destinationIds       ids of the destination objects
     * @param destinationClass     class of the destination objects
     * @param organisationPersonId ID of the user who wants to perform the action
     * @param roleMap              map of all the roles which are associated with this user
     * @return true if this person has the rights to do this action on any of the given destination objects, false otherwise
     */
    @Override
    public boolean validateActionNamesIdMultipleDestinations(List<String> actionNames, List<Integer> destinationIds, Class destinationClass, Integer organisationPersonId, RoleMap roleMap) {

        for (Integer destId : destinationIds) {
            boolean first = validateActionNamesId(actionNames, destId, destinationClass, organisationPersonId, roleMap);
            if (first)
                return true;
        }
        return false;
    }

    /**
     * Check if the given organisationPersonId is associated with the given actionName in the
     * given destination object. This may be a member or role in a
     * user/group/network/project...
     *
     * @param actionName           name of the action
     * @param destinationId        id of the destination object
     * @param destinationClass     class of the destination object
     * @param organisationPersonId ID of the user who wants to perform the action
     * @param roleMap              map of all the roles which are associated with this user
     * @return true if this person has the rights to do this action on the given destination object, false otherwise
     */
    @Override
    public boolean validateId(String actionName, Integer destinationId, Class destinationClass, Integer organisationPersonId, RoleMap roleMap) {

        Object destinationObject = null;
        if (destinationId != null) {
            if (destinationClass == ObjectPlannerImpl.class) {
                destinationObject = objectPlannerDAO.getObjectPlanner(destinationId);
            } else if (destinationClass == ReleasedObjectPlanner.class) {
                destinationObject = objectPlannerDAO.getReleasedObjectPlanner(destinationId);
            } else if (destinationClass == ReviewCycleNodeInstanceImpl.class) {
                destinationObject = reviewCycleNodeInstanceDAO.get(destinationId);
            } else if (destinationClass == ReviewCycleNodeInstanceRelease.class) {
                destinationObject = reviewCycleNodeInstanceDAO.getReleased(destinationId);
            } else if (destinationClass == SubProject.class) {
                destinationObject = subProjectDAO.get(destinationId);
            } else if (destinationClass == Project.class) {
                destinationObject = projectDAO.get(destinationId);
            } else if (destinationClass == Network.class) {
                destinationObject = networkDAO.get(destinationId);
            } else if (destinationClass == DocumentVersionTask.class) {
                destinationObject = taskDAO.get(destinationId);
            }
        }

        OrganisationPerson orgPerson = null;
        if (organisationPersonId != null)
            orgPerson = organisationPersonDAO.get(organisationPersonId);

        return validatePart(actionName, destinationObject, orgPerson, roleMap);
    }

    /**
     * Return true if the given user is allowed to perform the given
     * action on the given destination object
     */
    @Override
    public boolean validatePart(String actionName, Object destination, OrganisationPerson organisationPerson, RoleMap roleMap) {
        if (log.isDebugEnabled())
            log.debug("Called validatePart: actionName = [" + actionName + "], globalReadOnly = " + globalReadOnly);

        Network network = null;
        Project project = null;
        ReviewCycleNodeInstance reviewCycleNodeInstance = null;
        DocumentVersionTask task = null;
        ObjectPlanner objectPlanner = null;
        Context destinationContext = null;

        CDESAction action = actionDAO.get(actionName);
        // Check if there is an action for this actionName
        if (action == null) {
            log.warn("!!! No action found for actionName '" + actionName + "' !!!");
            return false;
        }

        // First try to get the network directly from the destinationObjects
        if (destination instanceof ObjectPlanner) {
            objectPlanner = (ObjectPlanner) destination;
            project = objectPlanner.getObject().getObjectList().getSubProject().getProject();
            network = project.getNetwork();
            if (log.isDebugEnabled())
                log.debug("==> destination = O " + (destination == null ? "null" : objectPlanner.getId()) + "; P = [" + (project == null ? "null" : project.getId()) + "]; N = [" + (network == null ? "null" : network.getId()) + "]");
        } else if (destination instanceof ReviewCycleNodeInstance) {
            reviewCycleNodeInstance = (ReviewCycleNodeInstance) destination;
            project = reviewCycleNodeInstance.getReviewCycleCellInstance().getReviewCycleInstance().getSubProject().getProject();
            network = project.getNetwork();
            if (log.isDebugEnabled())
                log.debug("==> destination = R " + (destination == null ? "null" : reviewCycleNodeInstance.getId()) + "; P = [" + (project == null ? "null" : project.getId()) + "]; N = [" + (network == null ? "null" : network.getId()) + "]");
        } else if (destination instanceof SubProject) {
            project = ((SubProject) destination).getProject();
            network = project.getNetwork();
            if (log.isDebugEnabled())
                log.debug("==> destination = S " + (destination == null ? "null" : ((SubProject) destination).getId()) + "; P = [" + (project == null ? "null" : project.getId()) + "]; N = [" + (network == null ? "null" : network.getId()) + "]");
        } else if (destination instanceof Project) {
            project = (Project) destination;
            network = project.getNetwork();
            if (log.isDebugEnabled())
                log.debug("==> destination = P " + (destination == null ? "null" : project.getId()) + "; P = [" + (project == null ? "null" : project.getId()) + "]; N = [" + (network == null ? "null" : network.getId()) + "]");
        } else if (destination instanceof Network) {
            network = (Network) destination;
            if (log.isDebugEnabled())
                log.debug("==> destination = N " + (destination == null ? "null" : network.getId()) + "; N = [" + (network == null ? "null" : network.getId()) + "]");
        } else if (destination instanceof DocumentVersionTask) {
            task = (DocumentVersionTask) destination;
            project = ((DocumentVersionTask) destination).getDocumentVersion().getDocument().getDocumentList().getSubProject().getProject();
            network = project.getNetwork();
            if (log.isDebugEnabled())
                log.debug("==> destination = T " + (destination == null ? "null" : task.getId()) + "; P = [" + (project == null ? "null" : project.getId()) + "]; N = [" + (network == null ? "null" : network.getId()) + "]");
        } else if (destination == null)
            network = null;
        else {
            if (log.isDebugEnabled())
                log.debug("Network wasn't found from destination.");
        }

        // Next, decide which rules to use: global "generic" rules or network-specific rules
        List rules = actionDAO.getActionRules(action.getId(), network != null ? network.getId() : null);
        if (rules == null || rules.isEmpty())
            rules = actionDAO.getActionRules(action.getId(), null);

        if (roleMap == null)
            return false; // no role map available

        // Finally, go through the rules and find one that allows this action
        if (rules != null && !rules.isEmpty()) {

            ActionRule rule = (ActionRule) rules.get(0); // We expect only one rule, use the first one.

            // In global readonly mode only actions with a readonly value >= 1 are allowed; they
            // are checked like any other action below
            if (this.globalReadOnly && rule.getAction().getReadOnly().intValue() < 1) {
                return false;
            }

            destinationContext = rule.getDestinationContext();
            boolean result = false;
            if (log.isDebugEnabled())
                log.debug(".... destContext = " + destinationContext.getCode().intValue());

            if (destinationContext.getCode().intValue() == 1) { // global context
                result = globalValidator.validateAction(roleMap.getGlobalRole(), rule);
                if (log.isDebugEnabled())
                    log.debug("RESULT: globalValidator answered " + result + " for global role " + roleMap.getGlobalRole().getId());
                // TODO should we also check the actionRule.checkMember here?
                return result;

            } else if (destinationContext.getCode().intValue() == 2) { // network context
                if (network != null && organisationPerson != null) {
                    List roles = roleMap.getNetworkRoles(network.getId(), organisationPerson.getId());
                    result = networkValidator.validateAction(roles, rule);
                    if (result && log.isDebugEnabled())
                        log.debug("RESULT: networkValidator answered " + result + " for one of the network roles");
                }

                if (!result && organisationPerson != null) {
                    // check if the Global Role allows this; does this "escalate" the user to system ownership??
                    result = globalValidator.validateAction(roleMap.getGlobalRole(), rule);
                    if (result && log.isDebugEnabled())
                        log.debug("RESULT: globalValidator answered YES for global role " + roleMap.getGlobalRole().getId());
                    if (rule.isCheckMember()) {
                        result = result && network != null && networkValidator.validateMember(network, organisationPerson);
                        if (log.isDebugEnabled())
                            log.debug("RESULT: CheckMember true and networkValidator said " + result + " for network " + (network == null ? "null" : network.getId()));
                    }
                }

            } else if (destinationContext.getCode().intValue() == 3) { // project context
                if (project == null || project.getId() == null || organisationPerson == null) {
                    log.warn("Project was null when checking project context action rule " + actionName);
                    return false;
                }

                List roles = roleMap.getProjectRoles(project.getId(), organisationPerson.getId());

                if (!checkProjectAccess(rule, project)) {
                    if (log.isDebugEnabled())
                        log.debug("RESULT: NO, since no project access");
                    return false;
                }

                result = projectValidator.validateAction(roles, rule);
                if (result && log.isDebugEnabled())
                    log.debug("RESULT: projectValidator answered YES");
                if (rule.isCheckMember()) {
                    result = result && projectValidator.validateMember(project, organisationPerson);
                    if (log.isDebugEnabled())
                        log.debug("CheckMember is true, and result " + result + "according to projectValidator.validateMember");
                }

                if (!result) {

                    // check if the NetworkRole allows this; if this is true, access is allowed
                    roles = roleMap.getNetworkRoles(network.getId(), organisationPerson.getId());
                    result = networkValidator.validateAction(roles, rule);
                    if (result && log.isDebugEnabled())
                        log.debug("RESULT: networkValidator said YES");
                    if (rule.isCheckMember())
                        result = result && projectValidator.validateMember(project, organisationPerson);

                    // if the NetworkRole does not allow direct access, must be in
                    // the network
                    // check if a user is allowed to take this action via his
                    // GlobalRole
                    if (!result) {
                        result = globalValidator.validateAction(roleMap.getGlobalRole(), rule);
                        if (result && log.isDebugEnabled())
                            log.debug("RESULT: globalValidator said YES");
                        if (rule.isCheckMember())
                            result = result && projectValidator.validateMember(project, organisationPerson);
                    }
                }
            }

            else if (destinationContext.getCode().intValue() == 4) { // object planner context
                if (objectPlanner == null || objectPlanner.getId() == null || organisationPerson == null) {
                    log.warn("ObjectPlanner was null when checking project context action rule " + actionName);
                    return false;
                }

                if (!checkProjectAccess(rule, project)) {
                    if (log.isDebugEnabled())
                        log.debug("RESULT: NO, since no project access");
                    return false;
                }

                List roles = roleMap.getProjectRoles(project.getId(), organisationPerson.getId());
                result = projectValidator.validateAction(roles, rule);
                if (result && log.isDebugEnabled())
                    log.debug("RESULT: projectValidator answered YES");
                if (rule.isCheckMember()) {
                    result = result && objectPlannerValidator.validateMember(objectPlanner, organisationPerson, rule, network);
                    if (log.isDebugEnabled())
                        log.debug(".... checkMember is true, and objectPlannerValidator answered " + result + " for objectPlanner [" + objectPlanner.getId() + "]");
                }

                if (!result) {

                    // check if the NetworkRole allows this; if this is true,
                    // access is allowed
                    roles = roleMap.getNetworkRoles(network.getId(), organisationPerson.getId());
                    result = networkValidator.validateAction(roles, rule);
                    if (result && log.isDebugEnabled())
                        log.debug("RESULT: networkValidator answered YES");
                    if (rule.isCheckMember())
                        result = result && objectPlannerValidator.validateMember(objectPlanner, organisationPerson, rule, network);

                    // if the NetworkRole does not allow direct access, must be in
                    // the network
                    // check if a user is allowed to take this action via his
                    // GlobalRole
                    if (!result) {
                        result = globalValidator.validateAction(roleMap.getGlobalRole(), rule);
                        if (result && log.isDebugEnabled())
                            log.debug("RESULT: globalValidator answered YES for global role " + roleMap.getGlobalRole().getId());
                        if (rule.isCheckMember())
                            result = result && objectPlannerValidator.validateMember(objectPlanner, organisationPerson, rule, network);
                    }
                }
            } else if (destinationContext.getCode().intValue() == 5) { // review cycle node instance context
                if (reviewCycleNodeInstance == null || reviewCycleNodeInstance.getId() == null || organisationPerson == null) {
                    log.warn("ReviewCycleNodeInstance was null when checking project context action rule " + actionName);
                    return false;
                }

                if (!checkProjectAccess(rule, project))
                    return false;

                List roles = roleMap.getProjectRoles(project.getId(), organisationPerson.getId());
                result = reviewCycleNodeInstanceValidator.validateAction(roles, rule);
                if (rule.isCheckMember())
                    result = result && reviewCycleNodeInstanceValidator.validateMember(reviewCycleNodeInstance, organisationPerson);

                if (!result) {

                    // check if the NetworkRole allows this; if this is true,
                    // access is allowed
                    roles = roleMap.getNetworkRoles(network.getId(), organisationPerson.getId());
                    result = networkValidator.validateAction(roles, rule);
                    if (rule.isCheckMember())
                        result = result && reviewCycleNodeInstanceValidator.validateMember(reviewCycleNodeInstance, organisationPerson);

                    // if the NetworkRole does not allow direct access, must be in
                    // the network
                    // check if a user is allowed to take this action via his
                    // GlobalRole
                    if (!result) {
                        result = globalValidator.validateAction(roleMap.getGlobalRole(), rule);
                        if (rule.isCheckMember())
                            result = result && reviewCycleNodeInstanceValidator.validateMember(reviewCycleNodeInstance, organisationPerson);
                    }
                }
            } else if (destinationContext.getCode().intValue() == 6) { // task context
                if (task == null || task.getId() == null || organisationPerson == null) {
                    log.warn("Task was null when checking task context action rule " + actionName);
                    return false;
                }

                if (!checkProjectAccess(rule, project))
                    return false;

                List roles = roleMap.getProjectRoles(project.getId(), organisationPerson.getId());
                result = taskValidator.validateAction(roles, rule);
                if (rule.isCheckMember())
                    result = result && taskValidator.validateMember(task, organisationPerson, rule);

                if (!result) {
                    // check if the NetworkRole allows this; if this is true,
                    // access is allowed
                    roles = roleMap.getNetworkRoles(network.getId(), organisationPerson.getId());
                    result = networkValidator.validateAction(roles, rule);
                    if (rule.isCheckMember())
                        result = result && taskValidator.validateMember(task, organisationPerson, rule);

                    // if the NetworkRole does not allow direct access, must be in
                    // the network
                    // check if a user is allowed to take this action via his
                    // GlobalRole
                    if (!result) {
                        result = globalValidator.validateAction(roleMap.getGlobalRole(), rule);
                        if (rule.isCheckMember())
                            result = result && taskValidator.validateMember(task, organisationPerson, rule);
                    }
                }
            } else {
                log.warn("ActionRule for Context is not yet implemented");
            }
            if (log.isDebugEnabled())
                log.debug("FINAL RESULT: " + result);
            return result;
        }
        return false;
    }

    public void setActionDAO(ActionDAO actionDAO) {
        this.actionDAO = actionDAO;
    }

    public void setGlobalValidator(GlobalValidator globalValidator) {
        this.globalValidator = globalValidator;
    }

    public void setNetworkValidator(NetworkValidator networkValidator) {
        this.networkValidator = networkValidator;
    }

    public void setProjectValidator(ProjectValidator projectValidator) {
        this.projectValidator = projectValidator;
    }

    public void setObjectPlannerValidator(ObjectPlannerValidator objectPlannerValidator) {
        this.objectPlannerValidator = objectPlannerValidator;
    }

    public void setReviewCycleNodeInstanceValidator(ReviewCycleNodeInstanceValidator reviewCycleNodeInstanceValidator) {
        this.reviewCycleNodeInstanceValidator = reviewCycleNodeInstanceValidator;
    }

    public void setTaskValidator(TaskValidator taskValidator) {
        this.taskValidator = taskValidator;
    }


    public void setGlobalReadOnly(boolean globalReadOnly) {
        this.globalReadOnly = globalReadOnly;
    }

    public void setOrganisationPersonDAO(OrganisationPersonDAO organisationPersonDAO) {
        this.organisationPersonDAO = organisationPersonDAO;
    }

    public void setObjectPlannerDAO(ObjectPlannerDAO objectPlannerDAO) {
        this.objectPlannerDAO = objectPlannerDAO;
    }

    public void setReviewCycleNodeInstanceDAO(ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO) {
        this.reviewCycleNodeInstanceDAO = reviewCycleNodeInstanceDAO;
    }

    public void setSubProjectDAO(SubProjectDAO subProjectDAO) {
        this.subProjectDAO = subProjectDAO;
    }

    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    public void setNetworkDAO(NetworkDAO networkDAO) {
        this.networkDAO = networkDAO;
    }


    public void setTaskDAO(TaskDAO taskDAO) {
        this.taskDAO = taskDAO;
    }


    @Override
    public List<ActionCheckDTO> validateActionChecks(RoleMapGWT roleMapGWT, List<ActionCheckDTO> actionChecks) {
        RoleMap roleMap = createRoleMap(roleMapGWT);

        // 30 minutes valid time
        Calendar validUntil = Calendar.getInstance();
        validUntil.add(Calendar.MINUTE, 30); // FIXME Configure this valid
        // time in a saner way..

        for (ActionCheckDTO actionCheck : actionChecks) {
            Class destinationClass = null;
            switch (actionCheck.getDestination()) {
                case DocumentVersionTask:
                    destinationClass = DocumentVersionTask.class;
                    break;
                case Network:
                    destinationClass = Network.class;
                    break;
                case ObjectPlannerImpl:
                    destinationClass = ObjectPlannerImpl.class;
                    break;
                case Project:
                    destinationClass = Project.class;
                    break;
                case ReleasedObjectPlanner:
                    destinationClass = ReleasedObjectPlanner.class;
                    break;
                case ReviewCycleNodeInstanceImpl:
                    destinationClass = ReviewCycleNodeInstanceImpl.class;
                    break;
                case ReviewCycleNodeInstanceRelease:
                    destinationClass = ReviewCycleNodeInstanceRelease.class;
                    break;
                case SubProject:
                    destinationClass = SubProject.class;
                    break;
                default:
                    break;
            }

            if (log.isDebugEnabled()) {
                Integer destinationId = actionCheck.getDestinationId();
                String destinationIdString = destinationId != null ? String.valueOf(destinationId) : "null";
                String destinationClassString = destinationClass != null ? destinationClass.getName() : "null";
                log.debug("validating action " + actionCheck.getActionName() + ", destId=" + destinationIdString + ", destClass=" + destinationClassString + ", destination=" + actionCheck.getDestination() + ", opId=" + actionCheck.getOrganisationPersonId());
            }

            boolean isValid = validateId(actionCheck.getActionName(), actionCheck.getDestinationId(), destinationClass, actionCheck.getOrganisationPersonId(), roleMap);
            actionCheck.setValid(isValid);

            if (isValid) {
                actionCheck.setValidToDate(validUntil.getTime());
            }
        }

        return actionChecks;
    }

    private RoleMap createRoleMap(RoleMapGWT roleMapGWT) {
        RoleMap roleMap = new RoleMap();

        List<RoleMapEntryGWT> allRoleMapEntryGWTs = roleMapGWT.getAllRoles();
        for (RoleMapEntryGWT roleMapEntryGWT : allRoleMapEntryGWTs) {
            roleMap.add(roleMapEntryGWT.getId(), roleMapEntryGWT.getNetworkId(), roleMapEntryGWT.getProjectId(), roleMapEntryGWT.getProjectParticipantId(), roleMapEntryGWT.getOrganisationPersonId());
        }
        return roleMap;
    }
}
