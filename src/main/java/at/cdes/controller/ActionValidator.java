package at.cdes.controller;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.role.RoleMap;
import at.cdes.oldGwtDto.ActionCheckDTO;
import at.cdes.oldGwtDto.RoleMapGWT;

import java.util.List;

/**
 * Interface that describe the functions to validate actions for complex object types.
 */
public interface ActionValidator {

    /**
     * This function verifies that an action is possible on the given TARGET for our current user (role mapping). This function uses the parameter object.
     *
     * @param actionName Name of action
     * @param target     entry we try to access
     * @return true if we can do the action
     */
    boolean checkAction(String actionName, Object target);

    /**
     * This function verifies that an action (an arbitrary number of actions) is possible on the given TARGET for our current user (role mapping). This function uses the parameter id.
     *
     * @param actionNames List of action names
     * @param targetId    entry we try to access
     * @param targetClass class name of target object, used for sub-object selection
     * @param organisationPersonId ID of the user who wants to perform the action
     * @return true if we can do the action
     */
    boolean checkActionNamesId(List actionNames, Integer targetId, Class targetClass, Integer organisationPersonId);

    /**
     * Counterpart of checkActionNamesId for several targets at once. It takes a list of target
     * ids, all of the one targetClass, and applies one organisationPersonId to every id. A single boolean
     * covers the whole set of action names and ids, so the result does not say which id decided
     * it.
     */
    boolean checkActionNamesIdMultipleDestinations(List<String> actionNames, List<Integer> targetIds, Class targetClass, Integer organisationPersonId);

    /**
     * This function verifies that an action is possible on the given TARGET for our current user (role mapping). This function uses the parameter id.
     *
     * @param actionName  Name of action
     * @param targetId    entry we try to access
     * @param targetClass class name of target object, used for sub-object selection
     * @param organisationPersonId ID of the user who wants to perform the action
     * @return true if we can do the action
     */
    boolean checkActionId(String actionName, Integer targetId, Class targetClass, Integer organisationPersonId);

    /**
     * This function verifies that an action is possible on the given TARGET for our current user (role mapping). This function uses the parameter object.
     *
     * @param actionName Name of action
     * @param target     entry we try to access
     * @param roleMap    to check
     * @return true if we can do the action
     */
    boolean validate(String actionName, Object target, Integer organisationPersonId, RoleMap roleMap);

    /**
     * This function verifies that an action is possible on the given TARGET for our current user (role mapping). This function uses the parameter id.
     *
     * @param actionName  Name of action
     * @param targetId    entry we try to access
     * @param targetClass class name of target object, used for sub-object selection
     * @param organisationPersonId ID of the user who wants to perform the action
     * @param roleMap     to check
     * @return true if we can do the action
     */
    boolean validateId(String actionName, Integer targetId, Class targetClass, Integer organisationPersonId, RoleMap roleMap);

    /**
     * This function verifies that an action (an arbitrary number of actions) is possible on the given TARGET for our current user (role mapping). This function uses the parameter id.
     *
     * @param actionNames           List of action names
     * @param targetId              entry we try to access
     * @param targetClass           class name of target object, used for sub-object selection
     * @param organisationPersonId  ID of the user who wants to perform the action
     * @param roleMap to check
     * @return true if we can do the action
     */
    boolean validateActionNamesId(List actionNames, Integer targetId, Class targetClass, Integer organisationPersonId, RoleMap roleMap);

    /**
     * Validates the result for a part of the whole role map.
     *
     * @param actionName         Name of action
     * @param target             entry we try to access
     * @param organisationPerson entry we try to access
     * @param roleMap to use for check
     * @return true if we can do the action
     */
    boolean validatePart(String actionName, Object target, OrganisationPerson organisationPerson, RoleMap roleMap);


    /**
     * Counterpart of validateActionNamesId for several target ids of one targetClass, checked
     * against the role map passed in. organisationPersonId is the user as documented for the
     * single-id form. One boolean covers all names and ids together.
     */
    boolean validateActionNamesIdMultipleDestinations(List<String> actionNames, List<Integer> targetIds, Class targetClass, Integer organisationPersonId, RoleMap roleMap);

    /**
     * Batch check on the client-side DTO types. It takes a RoleMapGWT instead of a RoleMap and a
     * list of ActionCheckDTO, and returns a list of ActionCheckDTO, so many checks are answered in
     * one call.
     */
    List<ActionCheckDTO> validateActionChecks(RoleMapGWT roleMap, List<ActionCheckDTO> actionChecks);
}
