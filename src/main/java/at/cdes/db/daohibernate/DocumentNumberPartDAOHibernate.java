/*
 * Stores and loads document number parts, their groups, and the default variants of both, each
 * kind through its own get, save, update and delete overloads on the current Hibernate session.
 * Each save method stores the object, takes the generated Integer id that save returns, and reads
 * the object back through the matching get method. Lists come from HQL queries: the parts of one
 * group sorted by position, and the groups of one network. Deleting a default group first deletes
 * each of its default parts.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.number.DocumentNumberPart;
import at.cdes.bo.data.number.DocumentNumberPartDefault;
import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.bo.data.number.DocumentNumberPartGroupDefault;
import at.cdes.db.dao.DocumentNumberPartDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.Collection;
import java.util.List;

public class DocumentNumberPartDAOHibernate extends HibernateDaoSupport implements DocumentNumberPartDAO {

	@Override
	public DocumentNumberPart get(Integer id) {
		// Session.get returns null when no row has this id, rather than a proxy.
		return (DocumentNumberPart) this.getSession().get(DocumentNumberPart.class, id);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getAll(Integer groupId) {
		// Ordering by position gives the parts in their sequence within the group; the positional
		// parameter is bound to groupId.
		return this.findHibernate("from DocumentNumberPart where group.id = ? order by position", groupId);
	}

	@Override
	public DocumentNumberPart save(DocumentNumberPart cons) {
		Integer id = (Integer) this.getSession().save(cons);
		return this.get(id);
	}

	@Override
	public void delete(DocumentNumberPart cons) {
		this.getSession().delete(cons);
	}

	@Override
	public DocumentNumberPart update(DocumentNumberPart cons) {
		this.getSession().merge(cons);
		return cons;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public List getAllGroups(Integer networkId){
		return this.findHibernate("from DocumentNumberPartGroup where network.id = ?", networkId);
	}
	
	@Override
	public DocumentNumberPartGroup getGroup(Integer id){
		return (DocumentNumberPartGroup) this.getSession().get(DocumentNumberPartGroup.class, id);
	}

	@Override
	public DocumentNumberPartGroup save(DocumentNumberPartGroup part) {
		Integer id = (Integer) this.getSession().save(part);
		return this.getGroup(id);
	}

	@Override
	public DocumentNumberPartGroup update(DocumentNumberPartGroup part) {
		this.getSession().merge(part);
		return part;
	}

	@Override
	public DocumentNumberPartGroupDefault getDefaultGroup(Integer id) {
		return (DocumentNumberPartGroupDefault) this.getSession().get(DocumentNumberPartGroupDefault.class, id);
	}

	@Override
	public DocumentNumberPartGroupDefault save(
			DocumentNumberPartGroupDefault group) {
		return this.getDefaultGroup((Integer) this.getSession().save(group));
	}

	@Override
	public DocumentNumberPartGroupDefault update(
			DocumentNumberPartGroupDefault group) {
		this.getSession().merge(group);
		return group;
	}

	@Override
	public void delete(DocumentNumberPartGroupDefault group) {
		// A null parts map is skipped, so a group without parts is deleted alone; otherwise each
		// part in the map's values goes through delete(DocumentNumberPartDefault) before the group
		// itself is deleted.
		if(group.getParts() != null) {
			Collection<DocumentNumberPartDefault> parts = group.getParts().values();
			for(DocumentNumberPartDefault part : parts) {
				this.delete(part);
			}
		}
		this.getSession().delete(group);
	}

	@Override
	public DocumentNumberPartDefault getDefault(Integer id) {
		return (DocumentNumberPartDefault) this.getSession().get(DocumentNumberPartDefault.class, id);
	}

	@Override
	public DocumentNumberPartDefault save(DocumentNumberPartDefault part) {
		return this.getDefault((Integer) this.getSession().save(part));
	}

	@Override
	public DocumentNumberPartDefault update(DocumentNumberPartDefault part) {
		this.getSession().merge(part);
		return part;
	}
	
	@Override
	public void delete(DocumentNumberPartDefault part)
	{
		this.getSession().delete(part);
	}

	@Override
	public void delete(DocumentNumberPartGroup group)
	{
		this.getSession().delete(group);		
	}
}
