/*
 * Declares persistence operations for object types in two forms: defaults tied to a NetworkType
 * and concrete types tied to a Network. Each has get, insert, update and delete, plus list queries
 * by network or network type.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkType;
import at.cdes.bo.data.object.ObjectType;
import at.cdes.bo.data.object.ObjectTypeDefault;

import java.util.List;

public interface ObjectTypeDAO {

    void deleteObjectTypeDefault(ObjectTypeDefault objectTypeDefault);

    ObjectTypeDefault updateObjectTypeDefault(ObjectTypeDefault objectTypeDefault);

    ObjectTypeDefault getObjectTypeDefault(Integer objectTypeDefaultId);

    ObjectTypeDefault insertObjectTypeDefault(ObjectTypeDefault objectTypeDefault);

    ObjectType getObjectType(Integer objectTypeId);

    ObjectType insertObjectType(ObjectType objectType);

    ObjectType updateObjectType(ObjectType objectType);

    void deleteObjectType(ObjectType objectType);

    /**
     * Results of the list queries are raw Lists, so callers cast each element.
     */
    List getAllFromRecentSet(Network network);

    List getObjectTypeDefaultsByNetworkType(NetworkType networkType);

    List getObjectTypesByNetwork(Network network);

    /**
     * Deletability is asked by id, while deleteObjectType takes the entity, so checking and
     * deleting are two separate calls.
     */
    boolean isObjectTypeDeletable(Integer objectTypeId);

}
