package at.cdes.db.dao;

import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectList;
import at.cdes.bo.data.object.ObjectType;
import at.cdes.bo.data.object.ReleasedCDESObject;

import java.util.List;

public interface 
	ObjectDAO 
{    
    public CDESObjectImpl
        getCDESObject(Integer id);

    public List
        getAllCDESObjects();

    /**
     * save, update and delete are overloaded for CDESObjectImpl and ReleasedCDESObject, and the
     * declared argument type picks which entity is written. The lookups use distinct names instead
     * (getCDESObject, getReleasedCDESObject).
     */
    public CDESObjectImpl
        save(CDESObjectImpl o);

    public CDESObjectImpl
        update(CDESObjectImpl o);


    public void
        delete(CDESObjectImpl o);

    public ReleasedCDESObject
        getReleasedCDESObject(Integer id);

    /**
     * Takes no filter. getReleasedByObjectType narrows released objects by ObjectType.
     */
    public List
        getAllReleasedCDESObjects();

    public ReleasedCDESObject
        save(ReleasedCDESObject rO);

    public ReleasedCDESObject
        update(ReleasedCDESObject rO);


    /**
     * For an invalidated object, getLastReleasedObjectFromInvalidatedObject returns its released
     * counterpart. getForAsBuiltReference returns the unreleased CDESObjectImpl type.
     */
    public void
        delete(ReleasedCDESObject rO);
    
    /**
     * Is an object with the same number existing in a building of the subproject (same objectlist). <br/>
     * It is checked <b>only</b> the code of given object within the same objectlist against
     * all other released objects + unreleased objects (all object from all
     * revisions only the latest version is regarded). <br>
     * Not removed (realizedeleted undnot planerruntimedeleted) <br>
     * mit dieser nummer
     * 
     * Special Consideration: invalidated and passed(not really deleted - revise old and reactivate old)
     * 
     */
    public boolean
        checkObjectCodeExists(ObjectList objectList, String objectCode);
    
    /**
     * Method takes all unreleased document versions,
     *
     * @param objectType - object type which is wanted
     * @return list of objects
     */
    public List
        getUnreleasedByObjectType(ObjectType objectType);

    /**
     * Method takes all released object versions
     * 
     * @param objectType - object type which is wanted
     * @return list of objects
     */
    public List
        getReleasedByObjectType(ObjectType objectType);

    /**
     * For deleting:
     * returns the released version if any of the unreleased
     * this object will get invalidated
     * @param scrapObjectId
     * @return
     */
    public ReleasedCDESObject getLastReleasedObjectFromInvalidatedObject(Integer scrapObjectId);
    
    /**
     * There are all AsBuilt References are given in the object tree.<br/>
     * <b>Note:</b><br/>
     * For invalidated objects sometimes there is no reference.
     */
    public List getAllAsBuiltReferences(Integer sourceSubProjectId, Integer destinationSubProjectId);
    
    /**
     * @param asBuiltReferenceId - object id
     * @param destinationSubProjectId - sub project of the object which references the former one
     * @return
     */
    public CDESObjectImpl getForAsBuiltReference(
        Integer asBuiltReferenceId,
        Integer destinationSubProjectId);
}
