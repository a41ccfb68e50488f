package at.cdes.service;

import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkType;
import at.cdes.bo.data.object.AsBuiltObjectTO;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectListImpl;
import at.cdes.bo.data.object.ObjectPlannerDefinition;
import at.cdes.bo.data.object.ObjectPlannerDefinitionTemplate;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ObjectPlannerPositionDefinition;
import at.cdes.bo.data.object.ObjectPlannerPositionDefinitionTemplate;
import at.cdes.bo.data.object.ObjectPlannerPositionImpl;
import at.cdes.bo.data.object.ObjectType;
import at.cdes.bo.data.object.ObjectTypeDefault;
import at.cdes.bo.data.object.ReleasedCDESObject;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.SubProject;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;
import at.cdes.service.exception.DuplicateEntryException;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.MissingContractorRoleException;
import at.cdes.service.exception.WrongPasswordException;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * ObjectListImpl appears both fully qualified and by its imported name. Both refer to the same
 * class in at.cdes.bo.data.object.
 */
public interface ObjectOperations {

    public at.cdes.bo.data.object.ObjectListImpl getObjectList(Integer typeID);

    public ReleasedObjectList getActiveObjectList(Integer typeID);

    public at.cdes.bo.data.object.ObjectListImpl getUnreleasedObjectList(Integer typeID);

    public ReleasedObjectList getReleasedObjectList(Integer typeID);

    public ObjectListImpl updateObjectList(ObjectListImpl objectList, List<CDESObjectImpl> insertedObjects, List<CDESObjectImpl> deletedObjects, Integer networkId);

    public ReleasedObjectList createReleaseable(ObjectListImpl objectList);

    /**
     * Releasing is a signed step: it takes a certificate, a participant and a password. The
     * checked WrongPasswordException and FrontendException must be handled or declared by every
     * caller. The notifiers list is raw, so its elements are unchecked.
     */
    public void releaseObjectList(ReleasedObjectList releasedObjectList, List notifiers, CDESCertificate certificate, ProjectParticipant projectParticipant, String password) throws WrongPasswordException, FrontendException;

    public CDESObjectImpl getUnreleasedObject(Integer typeID);

    /**
     * The copy target is given as an object list id. DuplicateEntryException is checked, so
     * callers must handle or declare it.
     */
    public CDESObjectImpl saveCopyOfUnreleasedObject(CDESObjectImpl originalObject, Integer targetObjectListId) throws DuplicateEntryException;

    public ObjectPlannerImpl getUnreleasedObjectPlanner(Integer plannerID);

    /**
     * Returns all ReleasedObjectPlanner for the given planner or the last one valid.
     * Depending on selected flag
     * @param plannerID - ID of ObjectPlanner
     * @param allEntries - flag for returning all plannerEntries or only the last one valid
     * @return ReleasedObjectPlanner or PlannerReleases respectively
     */
    public ReleasedObjectPlanner getReleasedObjectPlanner(Integer plannerID, boolean allEntries);

    public ObjectPlannerImpl insertObjectPlanner(ObjectPlannerImpl objectPlanner);

    public ObjectPlannerImpl updateObjectPlanner(ObjectPlannerImpl objectPlanner);

    public ObjectPlannerImpl getObjectPlanner(Integer plannerID);

    /**
     * Deletes the given object planner and accompanying planner releases and planner definitions if existing.
     * @param objectPlanner planner to be deleted
     */
    public void deleteObjectPlanner(ObjectPlannerImpl objectPlanner);

    public ReleasedObjectPlanner getReleasedObjectPlannerFromList(Integer objectPlannerID, Integer listID);

    /**
     * Deleted positions are passed as entities, while the version is a plain Integer and may be
     * null. DuplicateEntryException is checked.
     */
    public CDESObjectImpl insertObject(Integer projectId, CDESObjectImpl object, Collection<ObjectPlannerImpl> objectPlanners, Integer version, Collection<ObjectPlannerPositionImpl> deletedPosition) throws DuplicateEntryException;

    /**
     * Inserted planners are typed, but deleted planners come as a raw List, so their element type
     * is unchecked.
     */
    public CDESObjectImpl updateObject(CDESObjectImpl object, Collection<ObjectPlannerImpl> insertedPlanners, List deletedObjectPlanners, Integer version, Collection<ObjectPlannerPositionImpl> deletedPositions) throws DuplicateEntryException;

    public void deleteObjectPlannerEntry(Integer objectPlannerID);

    /**
     * Deletes the object list and all its objects
     *
     * @param objectListId id of the object list to be deleted
    */
    public void deleteObjectListById(Integer objectListId);

    public ReleasedCDESObject getReleasedObject(Integer releasedObjectId);

    public void deleteObject(Integer objectId);

    public ObjectPlannerDefinitionTemplate getObjectPlannerDefinitionTemplate(Integer id);

    public ObjectPlannerDefinitionTemplate saveObjectPlannerDefinitionTemplate(ObjectPlannerDefinitionTemplate objectPlannerDefinitionTemplate, Collection<ObjectPlannerPositionDefinitionTemplate> insertedPositions, List<Integer> networkIDs);

    /**
     * Inserted positions are passed as objects, while deleted positions and network changes are
     * passed as Integer ids. Inserted and removed network ids arrive in separate lists.
     */
    public ObjectPlannerDefinitionTemplate updateObjectPlannerDefinitionTemplate(ObjectPlannerDefinitionTemplate objectPlannerDefinitionTemplate, Collection<ObjectPlannerPositionDefinitionTemplate> insertedPositions, Collection<Integer> deletedPositions, List<Integer> insertedNetworkIDs, List<Integer> removedNetworkIDs);

    public ObjectPlannerDefinition getObjectPlannerDefinition(Integer source);

    public ObjectPlannerDefinition saveObjectPlannerDefinition(ObjectPlannerDefinition objectPlannerDefinition, Collection<ObjectPlannerPositionDefinition> insertedPositions);

    /**
     * This uses the same split as the template variant: new positions as objects, deleted
     * positions as Integer ids.
     */
    public ObjectPlannerDefinition updateObjectPlannerDefinition(ObjectPlannerDefinition objectPlannerDefinition, Collection<ObjectPlannerPositionDefinition> insertedPositions, Collection<Integer> deletedPositions);

    public ObjectPlannerPositionDefinition getObjectPlannerPositionDefinition(Integer source);

    public void deleteObjectPlannerPositionDefinition(Integer source);

    public Collection<ObjectPlannerDefinitionTemplate> getObjectPlannerDefinitionTemplates();

    public void deleteObjectPlannerDefinitionTemplate(Integer source);

    public void deleteObjectPlannerDefinitionByProject(Integer projectId);

    public ObjectPlannerDefinition getObjectPlannerDefinitionByProject(Integer projectId);

    public void deleteObjectPlannerDefinition(Integer source);

    public ObjectPlannerDefinition createObjectPlannerDefinitionFromTemplate(Integer templateId, Project project, String numberPattern);

    public void deleteObjectPlannerPosition(ObjectPlannerPositionImpl opPosition);

    public void inactivateObject(CDESObjectImpl object);

    public void inactivateObjectPlanner(ObjectPlannerImpl object);

    /**
     * setAsReleased is a plain flag chosen by the caller. DuplicateEntryException is checked, so a
     * batch copy must handle or declare it.
     */
    public void saveCopiesOfObjects(List<CDESObjectImpl> objects, SubProject targetSubProject, Integer targetObjectListId, Locale locale, boolean setAsReleased) throws DuplicateEntryException;

    public ReleasedCDESObject getReleasedObjectFromActiveObjectList(Integer objectId, Integer objectListId);

    public ReleasedObjectPlanner getReleasedObjectPlannerFromActiveObjectList(Integer objectId, Integer objectListId);

    public ReleasedObjectPlanner getActiveReleasedObjectPlanner(Integer objectListId);

    public List getReleasedObjectListsByProject(Integer projectId);

    /**
     * Interface methods are implicitly public, so leaving out the modifier here changes nothing.
     */
    ObjectPlannerPositionDefinitionTemplate getObjectPlannerPositionDefinitionTemplate(Integer positionTemplateId);

    void deleteObjectPlannerPositionDefinitionTemplate(Integer positionTemplateId);

    public ObjectTypeDefault getObjectTypeDefault(Integer objectTypeDefaultId);

    public ObjectTypeDefault insertObjectTypeDefault(ObjectTypeDefault objectTypeDefault);

    public ObjectTypeDefault updateObjectTypeDefault(ObjectTypeDefault objectTypeDefault);

    public void deleteObjectTypeDefault(ObjectTypeDefault objectTypeDefault);

    public ObjectType getObjectType(Integer objectTypeId);

    public ObjectType insertObjectType(ObjectType objectType);

    public ObjectType updateObjectType(ObjectType objectType);

    public void deleteObjectType(ObjectType objectType);

    /**
     * Takes both a network type id and a network id, together with the object types to insert.
     */
    public void updateNetworkObjectTypes(Integer networkTypeId, List<ObjectType> insertedNetworkTypeObjects, Integer networkId);

    public void updateObjectTypesDefault(List<ObjectTypeDefault> objectTypesDefault, NetworkType networkType);

    public boolean isObjectTypeDeletable(Integer objectTypeId);

    public ReleasedObjectPlanner getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(Integer objectPlannerID, Integer listID);

    public ReleasedCDESObject getLastReleasedObjectFromInvalidatedObject(Integer objectId);

    public List getObjectPlannerPositionsByObjectPlannerId(Integer objectPlannerId);

    public List getAllReleasedObjectPlannersFromUnreleased(Integer plannerId);

    public boolean isParticipationAssignedInObjectPlanners(Integer participationId, Integer projectId);

    public void updateObjectPlannerDefinitionTemplateNetworks(Integer objectPlannerDefinitionTemplateId, List<Network> networks);

    /**
     * Takes a SubProjectCopyContainer and returns one. Callers receive the result from the return
     * value.
     */
    public SubProjectCopyContainer insertCopyOfObjectListWithSubElements(Integer targetProjectId, Integer targetSubProjectId, SubProjectCopyContainer subProjectCopyContainer);

    public List<AsBuiltObjectTO> getAsBuiltReferences(Integer plannerId, Integer participantId);

    /**
     * MissingContractorRoleException is checked, so every caller must handle or declare it. The
     * user is passed as an Integer id, not an object.
     */
    public void insertAsBuiltReferences(List<AsBuiltObjectTO> asBuiltObjects, Integer objectID, Integer userId) throws MissingContractorRoleException;

    public List<AsBuiltObjectTO> getAsBuiltObjects(Integer objectId);

    public void updateAsBuiltReferences(List<AsBuiltObjectTO> asBuiltObjects, Integer objectID, Integer userId) throws MissingContractorRoleException;

    public List getAsBuiltObjectsWithDocuments(Integer objectId, Integer participationId);

    List getReleasedObjectPlannerPositionByParticipation(Integer plannerId, Integer releaseId);

    List getObjectPlannerReleasesForReviewCycleInstance(Integer reviewCycleInstanceId);

    

    /**
     * Changing the access mode is signed in the same way as releasing a list: a certificate, a
     * participant and a password, with the same two checked exceptions.
     */
    void updateObjectAccessMode(Integer objectId, boolean publicAccess, CDESCertificate certificate, ProjectParticipant projectParticipant, String password) throws WrongPasswordException, FrontendException;
}
