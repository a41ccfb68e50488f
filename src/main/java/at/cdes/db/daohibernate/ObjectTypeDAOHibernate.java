/*
 * Hibernate data access for object types and their defaults per network type: load, save, merge
 * and delete for single rows, Criteria lookups by network or network type, and a check whether any
 * object still uses a type. Saves read the new row back by its generated Integer key.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkType;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectType;
import at.cdes.bo.data.object.ObjectTypeDefault;
import at.cdes.bo.data.object.ReleasedCDESObject;
import at.cdes.db.dao.ObjectTypeDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ObjectTypeDAOHibernate extends HibernateDaoSupport implements ObjectTypeDAO {


    public void deleteObjectTypeDefault(ObjectTypeDefault objectTypeDefault) {
        getSession().delete(objectTypeDefault);
    }

    public ObjectTypeDefault getObjectTypeDefault(Integer objectTypeDefaultId) {
        // load returns a proxy without querying, so an unknown id surfaces as an exception on
        // first access, not as null.
        return (ObjectTypeDefault) getSession().load(ObjectTypeDefault.class, objectTypeDefaultId);
    }

    public ObjectTypeDefault updateObjectTypeDefault(ObjectTypeDefault objectTypeDefault) {
        // Unlike updateObjectType, this returns the instance produced by merge, not the argument.
        objectTypeDefault = (ObjectTypeDefault) getSession().merge(objectTypeDefault);
        return objectTypeDefault;
    }

    public ObjectTypeDefault insertObjectTypeDefault(ObjectTypeDefault objectTypeDefault) {
        return getObjectTypeDefault((Integer) getSession().save(objectTypeDefault));
    }

    public ObjectType getObjectType(Integer id) {
        return (ObjectType) getSession().load(ObjectType.class, id);
    }


    public ObjectType insertObjectType(ObjectType objectType) {
        return getObjectType((Integer) getSession().save(objectType));
    }

    public ObjectType updateObjectType(ObjectType objectType) {
        getSession().merge(objectType);
        return objectType;
    }

    public void deleteObjectType(ObjectType objectType) {
        getSession().delete(objectType);
    }

    @SuppressWarnings("unchecked")
    public List getAllFromRecentSet(Network network) {
        Criteria crit = getSession().createCriteria(ObjectType.class);
        // network must be non-null because its id is read; only types whose validToDate is null
        // are kept.
        crit.createCriteria("network").add(Restrictions.idEq(network.getId()));
        crit.add(Restrictions.isNull("validToDate"));
        return crit.list();
    }

    @SuppressWarnings("unchecked")
    public List getObjectTypeDefaultsByNetworkType(NetworkType networkType) {
        Criteria crit = getSession().createCriteria(ObjectTypeDefault.class);
        crit.createCriteria("networkType").add(Restrictions.idEq(networkType.getId()));
        return crit.list();
    }


    @SuppressWarnings("unchecked")
    public List getObjectTypesByNetwork(Network network) {
        Criteria crit = getSession().createCriteria(ObjectType.class);
        // Unlike getAllFromRecentSet, this applies no validToDate filter, so types with and
        // without an end date are both returned.
        crit.createCriteria("network").add(Restrictions.idEq(network.getId()));
        return crit.list();
    }


    public boolean isObjectTypeDeletable(Integer objectTypeId) {
        // A type is deletable only when no unreleased object and no released object refer to it;
        // the released query runs only if the first finds nothing.
        Criteria crit = getSession().createCriteria(CDESObjectImpl.class);
        crit.createCriteria("objectType").add(Restrictions.idEq(objectTypeId));
        List objectImpls = crit.list();
        if (objectImpls != null && objectImpls.size() > 0) {
            return false;
        }

        Criteria crit2 = getSession().createCriteria(ReleasedCDESObject.class);
        crit2.createCriteria("objectType").add(Restrictions.idEq(objectTypeId));
        List relObjects = crit2.list();
        if (relObjects != null && relObjects.size() > 0) {
            return false;
        }

        return true;
    }


}
