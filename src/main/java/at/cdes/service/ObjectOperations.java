/*
 * Declares the service contract for object lists, the objects in them, object planners with their
 * positions, planner definitions and definition templates, object types and their defaults, and
 * as-built references between sub-projects. Only signatures are shown, so all behaviour lives in
 * implementing classes. Lists exist in an unreleased form (ObjectListImpl) and a released form
 * (ReleasedObjectList). createReleaseable maps the first to the second, and releaseObjectList
 * takes the second. Signed steps take a certificate, a participant and a password.
 * WrongPasswordException, FrontendException, DuplicateEntryException and
 * MissingContractorRoleException are checked, so callers must handle or declare them.
 */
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

public interface ObjectOperations {

    /**
     * The fully qualified return type is the same class as the imported ObjectListImpl, so the
     * qualification changes nothing.
     */
    public at.cdes.bo.data.object.ObjectListImpl getObjectList(Integer objectListId);

    /**
     * Both this method and getUnreleasedObjectList look up by sub-project id, but they return
     * different types: a released list here and an editable ObjectListImpl there.
     */
    public ReleasedObjectList getActiveObjectList(Integer subProjectId);

    public at.cdes.bo.data.object.ObjectListImpl getUnreleasedObjectList(Integer subProjectId);

    public ReleasedObjectList getReleasedObjectList(Integer objectListId);

    /**
     * Changed and new objects arrive in two separate lists, and there is no list of removed
     * objects; single objects are removed through deleteObject.
     */
    public ObjectListImpl updateObjectList(ObjectListImpl objectList, List<CDESObjectImpl> updates, List<CDESObjectImpl> inserts, Integer organisationPersonId);

    /**
     * Its return type is the first parameter of releaseObjectList.
     */
    public ReleasedObjectList createReleaseable(ObjectListImpl objectList);

    /**
     * Releasing is a signed step: it takes a certificate, a participant and a password. The
     * checked WrongPasswordException and FrontendException must be handled or declared by every
     * caller. The reviewCycleInstances list is raw, so its elements are unchecked.
     */
    public void releaseObjectList(ReleasedObjectList releasedObjectList, List reviewCycleInstances, CDESCertificate certificate, ProjectParticipant projectParticipant, String password) throws WrongPasswordException, FrontendException;

    public CDESObjectImpl getUnreleasedObject(Integer typeID);

    public CDESObjectImpl saveCopyOfUnreleasedObject(CDESObjectImpl originalObject, Integer organisationPersonId) throws DuplicateEntryException;

    public ObjectPlannerImpl getUnreleasedObjectPlanner(Integer plannerID);

    /**
     * Returns the ReleasedObjectPlanner with the given id.
     * @param plannerID - ID of ObjectPlanner
     * @param checkProjectsAllowedFinalReviewCycleCell - flag for replacing the planner's review cycle
     *        instance by the release valid for the project's allowed final cell
     * @return ReleasedObjectPlanner
     */
    public ReleasedObjectPlanner getReleasedObjectPlanner(Integer plannerID, boolean checkProjectsAllowedFinalReviewCycleCell);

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
     * Deleted positions are passed as entities, while the organisation person is a plain Integer
     * id. DuplicateEntryException is checked.
     */
    public CDESObjectImpl insertObject(Integer unreleasedObjectListId, CDESObjectImpl object, Collection<ObjectPlannerImpl> updates, Integer organisationPersonId, Collection<ObjectPlannerPositionImpl> deletedPosition) throws DuplicateEntryException;

    /**
     * Unlike the typed collections beside it, deletedObjectPlanners is a raw List, so its element
     * type is not enforced.
     */
    public CDESObjectImpl updateObject(CDESObjectImpl object, Collection<ObjectPlannerImpl> updates, List deletedObjectPlanners, Integer organisationPersonId, Collection<ObjectPlannerPositionImpl> deletedPositions) throws DuplicateEntryException;

    /**
     * Removes a planner entry by Integer id, while deleteObjectPlanner takes the planner entity.
     */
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

    /**
     * Saving takes only inserted positions and network ids. The update variant adds deleted
     * position ids and deleted network ids, so new positions travel as entities and removed ones
     * as Integer ids.
     */
    public ObjectPlannerDefinitionTemplate saveObjectPlannerDefinitionTemplate(ObjectPlannerDefinitionTemplate objectPlannerDefinitionTemplate, Collection<ObjectPlannerPositionDefinitionTemplate> insertedPositions, List<Integer> networkIDs);

    public ObjectPlannerDefinitionTemplate updateObjectPlannerDefinitionTemplate(ObjectPlannerDefinitionTemplate objectPlannerDefinitionTemplate, Collection<ObjectPlannerPositionDefinitionTemplate> insertedPositions, Collection<Integer> deletedPositions, List<Integer> networks, List<Integer> deletedNetworks);

    public ObjectPlannerDefinition getObjectPlannerDefinition(Integer id);

    public ObjectPlannerDefinition saveObjectPlannerDefinition(ObjectPlannerDefinition objectPlannerDefinition, Collection<ObjectPlannerPositionDefinition> insertedPositions);

    /**
     * As with templates, inserted positions are entities and deleted positions are Integer ids.
     */
    public ObjectPlannerDefinition updateObjectPlannerDefinition(ObjectPlannerDefinition objectPlannerDefinition, Collection<ObjectPlannerPositionDefinition> insertedPositions, Collection<Integer> deletedPositions);

    public ObjectPlannerPositionDefinition getObjectPlannerPositionDefinition(Integer id);

    public void deleteObjectPlannerPositionDefinition(Integer oppdId);

    public Collection<ObjectPlannerDefinitionTemplate> getObjectPlannerDefinitionTemplates();

    public void deleteObjectPlannerDefinitionTemplate(Integer id);

    public void deleteObjectPlannerDefinitionByProject(Integer projectId);

    public ObjectPlannerDefinition getObjectPlannerDefinitionByProject(Integer projectId);

    public void deleteObjectPlannerDefinition(Integer id);

    /**
     * Builds a definition from a template id for the given project under the given name, and
     * returns the ObjectPlannerDefinition.
     */
    public ObjectPlannerDefinition createObjectPlannerDefinitionFromTemplate(Integer templateId, Project project, String name);

    public void deleteObjectPlannerPosition(ObjectPlannerPositionImpl opPosition);

    /**
     * Inactivation is offered next to deletion for objects and planners and, like the deletes,
     * returns void.
     */
    public void inactivateObject(CDESObjectImpl object);

    public void inactivateObjectPlanner(ObjectPlannerImpl planner);

    /**
     * fromOtherProject is a plain flag chosen by the caller. DuplicateEntryException is checked, so a
     * batch copy must handle or declare it.
     */
    public void saveCopiesOfObjects(List<CDESObjectImpl> objects, SubProject destinationSubProject, Integer organisationPersonId, Locale locale, boolean fromOtherProject) throws DuplicateEntryException;

    public ReleasedCDESObject getReleasedObjectFromActiveObjectList(Integer objectId, Integer subProjectId);

    public ReleasedObjectPlanner getReleasedObjectPlannerFromActiveObjectList(Integer objectPlannerId, Integer subProjectId);

    public ReleasedObjectPlanner getActiveReleasedObjectPlanner(Integer objectPlannerId);

    public List getReleasedObjectListsByProject(Integer projectId);

    /**
     * Declared without the public modifier, yet still public, because interface methods are
     * implicitly public; the same holds for the other methods here that lack it.
     */
    ObjectPlannerPositionDefinitionTemplate getObjectPlannerPositionDefinitionTemplate(Integer positionTemplateId);

    void deleteObjectPlannerPositionDefinitionTemplate(Integer objectPlannerPositionDefinitionTemplateId);

    public ObjectTypeDefault getObjectTypeDefault(Integer objectTypeDefaultId);

    public ObjectTypeDefault insertObjectTypeDefault(ObjectTypeDefault objectTypeDefault);

    public ObjectTypeDefault updateObjectTypeDefault(ObjectTypeDefault objectTypeDefault);

    public void deleteObjectTypeDefault(ObjectTypeDefault objectTypeDefault);

    public ObjectType getObjectType(Integer objectTypeId);

    public ObjectType insertObjectType(ObjectType objectType);

    public ObjectType updateObjectType(ObjectType objectType);

    public void deleteObjectType(ObjectType objectType);

    /**
     * Takes the master data set as an Integer id, whereas
     * NetworkOperations.updateNetworkSubProjectTypes takes the MasterDataSet entity.
     */
    public void updateNetworkObjectTypes(Integer networkId, List<ObjectType> objectTypes, Integer masterDataSetId);

    /**
     * The argument order, with the list first and then the NetworkType, matches
     * NetworkOperations.updateSubProjectTypesDefault.
     */
    public void updateObjectTypesDefault(List<ObjectTypeDefault> objectTypesDefault, NetworkType networkType);

    public boolean isObjectTypeDeletable(Integer objectTypeId);

    public ReleasedObjectPlanner getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(Integer objectPlannerID, Integer subProjectId);

    public ReleasedCDESObject getLastReleasedObjectFromInvalidatedObject(Integer objectId);

    public List getObjectPlannerPositionsByObjectPlannerId(Integer objectPlannerId);

    public List getAllReleasedObjectPlannersFromUnreleased(Integer objectPlannerImplId);

    public boolean isParticipationAssignedInObjectPlanners(Integer subProjectId, Integer projectParticipationId);

    /**
     * Networks are passed here as Network entities, while the template save and update methods
     * take network ids.
     */
    public void updateObjectPlannerDefinitionTemplateNetworks(Integer objectPlannerDefinitionTemplateId, List<Network> networks);

    /**
     * Takes and returns a SubProjectCopyContainer, as
     * OrderOperations.insertCopiesOfOrdersForSubProject does, so the result of one copy step can
     * be passed into the next.
     */
    public SubProjectCopyContainer insertCopyOfObjectListWithSubElements(Integer sourceSubProjectId, Integer destinationSubProjectId, SubProjectCopyContainer subProjectCopyContainer);

    /**
     * Returns AsBuiltObjectTO items, the element type that insertAsBuiltReferences and
     * updateAsBuiltReferences take.
     */
    public List<AsBuiltObjectTO> getAsBuiltReferences(Integer sourceSubProjectId, Integer destSubProjectId);

    /**
     * MissingContractorRoleException is checked on both insert and update of as-built references.
     */
    public void insertAsBuiltReferences(List<AsBuiltObjectTO> sourceObjects, Integer destinationSubProjectId, Integer organisationPersonId) throws MissingContractorRoleException;

    public List<AsBuiltObjectTO> getAsBuiltObjects(Integer subProjectId);

    public void updateAsBuiltReferences(List<AsBuiltObjectTO> objectTOs, Integer destinationSubProjectId, Integer organisationPersonId) throws MissingContractorRoleException;

    public List getAsBuiltObjectsWithDocuments(Integer subProjectId, Integer organisationPersonId);

    List getReleasedObjectPlannerPositionByParticipation(Integer projectParticipationId, Integer releaseId);

    List getObjectPlannerReleasesForReviewCycleInstance(Integer reviewCycleInstanceReleaseId);

    

    /**
     * Changing the access mode is signed like releaseObjectList, with a certificate, a participant
     * and a password, and it throws the same two checked exceptions.
     */
    void updateObjectAccessMode(Integer objectId, boolean readOnly, CDESCertificate certificate, ProjectParticipant projectParticipant, String password) throws WrongPasswordException, FrontendException;
}
