/*
 * Data access for draft objects (CDESObjectImpl) and released objects through the inherited
 * Hibernate session. Alongside the basic get, save, update and delete, there are Criteria queries
 * that join on object list, object type, sub-project and as-built reference.
 * getLastReleasedObjectFromInvalidatedObject loads every released version of an object and picks
 * the one whose list signature is latest.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectList;
import at.cdes.bo.data.object.ObjectType;
import at.cdes.bo.data.object.ReleasedCDESObject;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.db.dao.ObjectDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class ObjectDAOHibernate extends HibernateDaoSupport implements
		ObjectDAO {
	// CDESObject
	public CDESObjectImpl getCDESObject(Integer id) {
		return (CDESObjectImpl) this.getSession().get(CDESObjectImpl.class, id);
	}

	public List getAllCDESObjects() {
		return loadAllHibernate(CDESObjectImpl.class);
	}

	public CDESObjectImpl save(CDESObjectImpl cons) {
		return getCDESObject((Integer) this.getSession().save(cons));
	}

	public CDESObjectImpl update(CDESObjectImpl cons) {
		// Unlike the released-object update below, this returns the managed copy produced by
		// merge.
		return (CDESObjectImpl)getSession().merge(cons);
	}

	public void delete(CDESObjectImpl cons) {
		this.getSession().delete(cons);
	}

	// ReleasedCDESObject
	public ReleasedCDESObject getReleasedCDESObject(Integer id) {
		return (ReleasedCDESObject) this.getSession().get(ReleasedCDESObject.class,
				id);
	}

	public List getAllReleasedCDESObjects() {
		return loadAllHibernate(ReleasedCDESObject.class);
	}

	public ReleasedCDESObject save(ReleasedCDESObject cons) {
		return getReleasedCDESObject((Integer) this.getSession().save(cons));
	}

	public ReleasedCDESObject update(ReleasedCDESObject cons) {
		this.getSession().merge(cons);
		return cons;
	}

	public void delete(ReleasedCDESObject cons) {
		this.getSession().delete(cons);
	}

	public boolean checkObjectCodeExists(ObjectList list, String code) {
		// Matches objects with the given code whose objectList has the given id. uniqueResult
		// gives null when nothing matches and throws when more than one row matches.
		Object result = this.getSession().createCriteria(CDESObjectImpl.class)
				.add(Restrictions.eq("code", code))
				.createCriteria("objectList").add(Restrictions.idEq(list.getId()))
				.uniqueResult();
		return result != null;
	}

	public List getUnreleasedByObjectType(ObjectType ot) {
		Criteria crit = this.getSession().createCriteria(CDESObjectImpl.class);
		// Joins to objectType and keeps the rows whose type id equals the given type's id.
		crit.createCriteria("objectType").add(Restrictions.idEq(ot.getId()));
		return crit.list();
	}
	
	public List getReleasedByObjectType(ObjectType ot) {
		Criteria crit = this.getSession().createCriteria(ReleasedCDESObject.class);
		crit.createCriteria("objectType").add(Restrictions.idEq(ot.getId()));
		return crit.list();
	}

	/**
	 * Selects every released object that points to the given draft id, then keeps the one whose
	 * released list has the latest signature time. If nothing is found, the result is null.
	 */
	public ReleasedCDESObject getLastReleasedObjectFromInvalidatedObject(Integer objectImplId) {
		Criteria crit = this.getSession().createCriteria(ReleasedCDESObject.class);
		crit.createCriteria("object").add(Restrictions.idEq(objectImplId));
		List objects = crit.list();
		
		ReleasedCDESObject mostRecent = null;
		for(Iterator oIt = objects.iterator(); oIt.hasNext();) {
			ReleasedCDESObject o = (ReleasedCDESObject)oIt.next();
			// The comparison uses after, so when two signature times are equal the first one found
			// is kept. For example, times 10, 30, 30 select the second element.
			if (mostRecent == null || ((ReleasedObjectList)o.getObjectList()).getSignature().getTime().after(((ReleasedObjectList)mostRecent.getObjectList()).getSignature().getTime()))
				mostRecent = o;
		}
		
		return mostRecent;
	}
	
	public List getAllAsBuiltReferences(Integer sourceSubProjectId, Integer destinationSubProjectId) {
		Criteria crit = this.getSession().createCriteria(CDESObjectImpl.class);
		// Keeps the rows whose inactive flag is not true. Under SQL comparison rules, a null flag
		// fails this test as well.
		crit.add(Restrictions.ne("inactive", true));
		// The source sub-project is matched through the referenced object's list, while the next
		// line matches the destination sub-project through the object's own list.
		crit.createCriteria("asBuiltReference").createCriteria("objectList").createCriteria("subProject").add(Restrictions.idEq(sourceSubProjectId));
		crit.createCriteria("objectList").createCriteria("subProject").add(Restrictions.idEq(destinationSubProjectId));
		return crit.list();
	}

	public CDESObjectImpl getForAsBuiltReference(Integer asBuiltReferenceId, Integer destinationSubProjectId) {
		Criteria crit = this.getSession().createCriteria(CDESObjectImpl.class);
		crit.add(Restrictions.ne("inactive", true));
		crit.createCriteria("asBuiltReference").add(Restrictions.idEq(asBuiltReferenceId));
		crit.createCriteria("objectList").createCriteria("subProject").add(Restrictions.idEq(destinationSubProjectId));
		// Any object that passes all three filters can be returned. More than one match makes
		// uniqueResult throw.
		return (CDESObjectImpl)crit.uniqueResult();
	}
}
